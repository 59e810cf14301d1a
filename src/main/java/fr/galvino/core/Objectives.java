/*
 * Loads village objective definitions once from a JSON config file and checks them against a
 * village's recorded state. refresh adds each objective whose condition now matches to the
 * completed set. progress counts required, optional and unclaimed entries. show lists one page
 * with claim buttons, and claim pays an objective's coin reward and marks it claimed. show and
 * claim both call refresh first, so they also see completions earned since the last check.
 */
package fr.galvino.core;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.fml.loading.FMLPaths;

/** Objectives are data; rewards are small and can only be claimed once. */
public final class Objectives {
    private static JsonArray objectives;
    /**
     * The file is read only on the first call. After that the cached array is returned, even when
     * the file was missing or failed to parse, so later edits to the file are not re-read here.
     */
    static JsonArray load() { if (objectives != null) return objectives;
        objectives = new JsonArray(); Path source = FMLPaths.CONFIGDIR.get().resolve("little_village_life/objectives.json");
        // The file may hold a bare array or an object with an "objectives" array. A missing file,
        // or an object without that member, leaves an empty array. If parsing throws, the error is
        // logged and the empty array assigned before the try stays cached.
        try { if (Files.isRegularFile(source)) { var el = JsonParser.parseString(Files.readString(source)); objectives = el.isJsonArray() ? el.getAsJsonArray() : el.getAsJsonObject().getAsJsonArray("objectives"); if (objectives == null) objectives = new JsonArray(); } }
        catch (Exception e) { BoubousCore.LOG.error("Village objectives not loaded", e); } return objectives; }
    /**
     * The display keys name, title, description and label go through VillageText.configured. Any
     * other key is read as a plain string, or d when absent.
     */
    static String str(JsonObject o, String k, String d) { return Set.of("name","title","description","label").contains(k) ? VillageText.configured(o,k,d) : (o.has(k)?o.get(k).getAsString():d); }
    static long num(JsonObject o, String k, long d) { return o.has(k)?o.get(k).getAsLong():d; }

    /**
     * key defaults to empty and target to 1, so a count condition without a target passes once the
     * count reaches 1. Unknown types evaluate to false.
     */
    static boolean matches(JsonObject c, RegistryState.Village v) { String type = str(c,"type","unknown"), key = str(c,"key",""); long target = num(c,"target",1);
        return switch(type) {
            case "orientation" -> v.orientation.equals(key);
            case "license" -> v.licenses.contains(key);
            case "shipment_count" -> v.shipmentsDelivered >= target;
            case "sale_count" -> v.salesSettled >= target;
            case "bank_balance" -> v.coins >= target;
            // Counts building entries whose value equals key. With target 2, three matching
            // entries pass.
            case "building" -> v.buildings.values().stream().filter(key::equals).count() >= target;
            // An empty key means the entire population rather than one villager.
            case "resident" -> key.isBlank() ? v.residents.size() >= target : v.residents.containsKey(key);
            case "friendship" -> v.residents.containsKey(key) && v.residents.get(key).friendship >= target;
            case "resident_housed" -> v.residents.containsKey(key) && v.residents.get(key).housed;
            case "harvest_festival_count" -> v.harvestFestivals >= target;
            case "village_registered" -> true;
            // Colony checks only count once the colony link is verified.
            case "colony_warehouse" -> v.colonyVerified && v.colonyLinked && v.colonyWarehouse;
            case "colony_town_hall" -> v.colonyVerified && v.colonyLinked && v.colonyTownHall;
            case "colony_citizens" -> v.colonyVerified && v.colonyLinked && v.colonyCitizens >= target;
            // Recurses into each nested condition. A missing conditions array fails, while an
            // empty one passes because allMatch over nothing is true.
            case "all" -> c.has("conditions") && c.getAsJsonArray("conditions").asList().stream().allMatch(e -> matches(e.getAsJsonObject(), v));
            default -> false; }; }

    /**
     * Only entries with a non-blank id and a condition object are tested. Ids are only added here,
     * never removed, so an objective stays complete even if the village later stops meeting it.
     * Returns true when at least one id was newly added.
     */
    static boolean refresh(RegistryState.Village v) { boolean changed=false; for (var e: load()) { var o=e.getAsJsonObject(); String id=str(o,"id",""); if(!id.isBlank() && o.has("condition") && matches(o.getAsJsonObject("condition"), v)) changed |= v.completedObjectives.add(id); } return changed; }
    static boolean reached(RegistryState.Village v, String id) { return v.completedObjectives.contains(id) || v.claimedObjectives.contains(id); }
    public record Progress(int requiredDone,int requiredTotal,int optionalDone,int optionalTotal,int rewardsWaiting){}
    /**
     * An entry is optional only when its optional flag is true, and required otherwise.
     * rewardsWaiting counts reached but unclaimed entries of either kind.
     */
    static Progress progress(RegistryState.Village v) { int rd=0,rt=0,od=0,ot=0,rewards=0; for(var e:load()){ var o=e.getAsJsonObject(); String id=str(o,"id",""); boolean optional=o.has("optional")&&o.get("optional").getAsBoolean(); if(optional){ot++; if(reached(v,id)) od++; } else { rt++; if(reached(v,id)) rd++; } if(reached(v,id)&&!v.claimedObjectives.contains(id)) rewards++; } return new Progress(rd,rt,od,ot,rewards); }

    /**
     * Pages hold eight entries and page is zero-based, but the header shows page+1. With 20
     * objectives and page 2, start is 16 and end is 20, so four entries are shown and no next
     * button follows. A page past the end is clamped and lists nothing. m_77762_ is called only
     * when refresh added a completion.
     */
    public static void show(ServerPlayer p,int page) { VillageData d=BoubousCore.data(p); var v=d.state.require(BoubousCore.owner(p)); if(refresh(v)) d.m_77762_(); var load=load(); var prog=progress(v); BoubousCore.tell(p,VillageText.source("text.little_village_life.server.63b3821a28db")+v.name+" · "+prog.requiredDone()+"/"+prog.requiredTotal()+VillageText.source("text.little_village_life.server.9117d43bbd40")+(page+1)); BoubousCore.tell(p,VillageText.source("text.little_village_life.server.33cba166cb5d")); if(load.isEmpty()) { BoubousCore.tell(p,VillageText.source("text.little_village_life.server.6945fa5c5464")); return; } int start=Math.min(load.size(),page*8); int end=Math.min(load.size(),start+8); for(int i=start;i<end;i++){ var o=load.get(i).getAsJsonObject(); String id=str(o,"id",""); String title=str(o,"title",id); boolean claimed=v.claimedObjectives.contains(id); boolean ready=reached(v,id); BoubousCore.tell(p,(claimed?"§a✓ ":ready?"§e◆ ":"§7• ")+title+(ready&&!claimed?VillageText.source("text.little_village_life.server.52781d6b16f1"):"")); BoubousCore.tell(p,str(o,"description","")); if(ready&&!claimed) BoubousCore.button(p,VillageText.source("text.little_village_life.server.61602518d80f"),"/boubous objectif valider "+id); }
        if(end<load.size()) BoubousCore.button(p,VillageText.source("text.little_village_life.server.86b1be4080ba"),"/boubous objectifs "+(page+1)); }
    /**
     * An already claimed id is refused before the search, then the matching entry must be reached.
     * The reward is rewards.coins (default 0) and must be 0 to 100. The limit test is written as
     * coins <= MAX_COINS - c so the sum is never formed past the limit: at 40 below MAX_COINS, a
     * 60-coin reward is refused. An id with no matching entry ends in an IllegalArgumentException.
     */
    public static void claim(ServerPlayer p,String id) { var d=BoubousCore.data(p); var v=d.state.require(BoubousCore.owner(p)); if(refresh(v)) d.m_77762_(); RegistryState.check(!v.claimedObjectives.contains(id),VillageText.source("text.little_village_life.server.762b09cbd988")); for(var e:load()){ var o=e.getAsJsonObject(); if(id.equals(str(o,"id",""))) { RegistryState.check(reached(v,id),VillageText.source("text.little_village_life.server.2cf8ff3be87b")); long c=o.has("rewards")?num(o.getAsJsonObject("rewards"),"coins",0):0; RegistryState.check(c>=0&&c<=100&&v.coins<=RegistryState.MAX_COINS-c,VillageText.source("text.little_village_life.server.704e0fa49007")); v.claimedObjectives.add(id); v.coins+=c; d.m_77762_(); BoubousCore.tell(p,VillageText.source("text.little_village_life.server.5f83fda9f730")+str(o,"title",id)+(c>0?" (+"+c+VillageText.source("text.little_village_life.server.e29223352a48"):"")); return; } } throw new IllegalArgumentException(VillageText.source("text.little_village_life.server.bf710c25500d")); }
}
