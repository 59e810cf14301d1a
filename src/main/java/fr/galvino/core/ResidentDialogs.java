/*
 * Runs resident conversations. A dialog opens when the player stands near a resident or holds a
 * phone session, and is sent to the client through the dialog library's NetworkHandler. The action
 * the player then picks is carried out. Phone sessions live in PHONES keyed by player UUID and are
 * checked again on every use. Choice tokens are issued and consumed through the shared
 * ResidentSessions instance, so a choice only counts for a session that open created. close and
 * clear drop both kinds of state, for one player or for all.
 */
package fr.galvino.core;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.registries.ForgeRegistries;

import top.yourzi.dialog.network.NetworkHandler;

public final class ResidentDialogs {
    private record Phone(String dimension, BlockPos pos, long expires) {}
    private static final Map<UUID, Phone> PHONES = new HashMap<>();
    private static final ResidentSessions SESSIONS = new ResidentSessions();
    private static final Set<String> PHONES_IDS = Set.of("whimsy_deco:phone","whimsy_deco:blue_phone","whimsy_deco:black_phone","whimsy_deco:red_phone","tanukidecor:antique_phone");
    private static final Gson GSON = new Gson();
    /**
     * Requires the player-side checks, including a distance measure of at most 36, and a block at
     * pos listed in PHONES_IDS. It then records a session ending 2400 game-time units from now; a
     * new call replaces any earlier session for that player.
     */
    public static void openPhoneSession(ServerPlayer p,BlockPos pos){ RegistryState.check(!p.m_5833_()&&pos.m_203193_(p.m_20182_())<=36&&p.m_284548_().m_46805_(pos),VillageText.source("text.little_village_life.server.5ed2012ef33c")); RegistryState.check(PHONES_IDS.contains(Objects.toString(ForgeRegistries.BLOCKS.getKey(p.m_9236_().m_8055_(pos).m_60734_()))),VillageText.source("text.little_village_life.server.8f4260b96591")); PHONES.put(p.m_20148_(),new Phone(p.m_9236_().m_46472_().m_135782_().toString(),pos.m_7949_(),p.f_8924_.m_129783_().m_46467_()+2400)); }
    /**
     * Re-runs every opening check against the stored position, plus expiry and dimension. Any
     * failure deletes the entry, so stale sessions are removed when next queried rather than by a
     * timer.
     */
    public static boolean hasPhoneSession(ServerPlayer p){ Phone s=PHONES.get(p.m_20148_()); if(s==null) return false; boolean ok=p.f_8924_.m_129783_().m_46467_()<=s.expires&&s.dimension.equals(p.m_9236_().m_46472_().m_135782_().toString())&&s.pos.m_203193_(p.m_20182_())<=36&&p.m_284548_().m_46805_(s.pos)&&PHONES_IDS.contains(Objects.toString(ForgeRegistries.BLOCKS.getKey(p.m_9236_().m_8055_(s.pos).m_60734_()))); if(!ok) PHONES.remove(p.m_20148_()); return ok; }
    public static void dial(ServerPlayer p,String role){ RegistryState.check(hasPhoneSession(p),VillageText.source("text.little_village_life.server.db26a28806cd")); Residents.open(p,role,true); }
    public static void close(ServerPlayer p){ SESSIONS.close(p.m_20148_()); PHONES.remove(p.m_20148_()); }
    public static void clear(){ SESSIONS.clear(); PHONES.clear(); }

    /**
     * Remote talks need a live phone session; in-person talks need a present speaker within 36 by
     * the same measure. The first talk uses every intro line and marks the resident introduced.
     * Later talks pick the pool by friendship (400+ close, 200+ friendly, otherwise daily; 250
     * gives friendly). They keep one line chosen by hashing role and day, so it repeats all day.
     * texts never returns an empty list, so the modulo index is always valid.
     */
    public static void open(ServerPlayer p, String role, boolean remote){ var v=BoubousCore.data(p).state.require(BoubousCore.owner(p)); var r=v.residents.get(role); RegistryState.check(r!=null,VillageText.source("text.little_village_life.server.505646238284")); Entity speaker=Residents.present(p,role); RegistryState.check(remote?hasPhoneSession(p):speaker!=null&&speaker.m_20280_(p)<=36,VillageText.source("text.little_village_life.server.feb82d0fee7f")); long day=Math.floorDiv(p.f_8924_.m_129783_().m_46468_(),24000L); JsonObject tree=load(p,role); List<String> lines; if(!r.introduced){ lines=texts(tree,"intro",Residents.role(role).greeting()); r.introduced=true; } else { lines=texts(tree,r.friendship>=400?"close":r.friendship>=200?"friendly":"daily",ResidentStories.greeting(role,day,v.rank,r.friendship,SeasonalSeedCatalog.currentSeason(p.m_9236_()))); lines=List.of(lines.get(Math.floorMod(Objects.hash(role,day),lines.size()))); }
        // Actions keep the insertion order shop, gift, goodbye, and gift is left out on phone
        // calls. The session is opened with exactly these keys and then passed to build.
        VillageAffinity.chat(r,day); boolean heartGift=VillageAffinity.claimFiveHearts(v,r); LinkedHashMap<String,String> actions=new LinkedHashMap<>(); actions.put("shop",VillageText.source("text.little_village_life.server.75e941a1e97e")); if(!remote) actions.put("gift",VillageText.source("text.little_village_life.server.c15db6911709")); actions.put("goodbye",VillageText.source("text.little_village_life.server.a5f5637aacbe")); ResidentSessions.Session link=SESSIONS.open(p.m_20148_(),role,p.f_8924_.m_129783_().m_46467_(),actions.keySet(),remote);
        // The serialized dialog must stay under 30000 characters. The chat, introduction and heart
        // changes made above are flushed before the dialog is sent, and a present speaker gets the
        // dialog attached to its entity.
        JsonObject dialog=ResidentDialogueJson.build(role,r.name,lines,link,actions); ResidentDialogueJson.localize(dialog,p.getLanguage()); String key=dialog.get("id").getAsString(); String json=GSON.toJson(dialog); RegistryState.check(json.length()<30000,VillageText.source("text.little_village_life.server.d7e1b756b803")); BoubousCore.data(p).flush(p.f_8924_); JournalNetwork.sendSnapshot(p); if(heartGift) BoubousCore.tell(p,VillageText.source("text.little_village_life.server.bed714465064")+r.name+VillageText.source("text.little_village_life.server.b9dfd810b9ed")); if(speaker!=null) NetworkHandler.sendShowDialogToPlayerWithEntity(p,key,json,speaker); else NetworkHandler.sendShowDialogToPlayer(p,key,json); }

    /**
     * When consume returns null, the player only gets a message. Resident and presence are checked
     * again, since either can change between showing and choosing. Gift is refused on remote
     * sessions even with a matching token. Any IllegalArgumentException is reported to the player
     * in chat instead of propagating.
     */
    public static void executeChoice(ServerPlayer p, String token){ ResidentSessions.Session link=SESSIONS.consume(p.m_20148_(),token,p.f_8924_.m_129783_().m_46467_()); if(link==null){BoubousCore.tell(p,VillageText.source("text.little_village_life.server.0a3cda4368ae"));return;} try{ var r=BoubousCore.data(p).state.require(BoubousCore.owner(p)).residents.get(link.role()); RegistryState.check(r!=null,VillageText.source("text.little_village_life.server.05a38eeab0d3")); Entity speaker=Residents.present(p,link.role()); RegistryState.check(link.remote()?hasPhoneSession(p):speaker!=null&&speaker.m_20280_(p)<=36,VillageText.source("text.little_village_life.server.28b54d916f5e")); switch(ResidentSessions.action(token)){case "shop"->SunlitCommerce.openShop(p,link.role());case "gift"->{RegistryState.check(!link.remote(),VillageText.source("text.little_village_life.server.e28323025d28"));Residents.previewGift(p,link.role());}case "goodbye"->farewell(p,link.role(),speaker);default->throw new IllegalArgumentException(VillageText.source("text.little_village_life.server.3b4fc01f5b41"));}}catch(IllegalArgumentException ex){BoubousCore.tell(p,ex.getMessage());} }

    private static void farewell(ServerPlayer p,String role,Entity speaker){
        // One of four lines is picked by hashing role and day, so the farewell stays fixed for
        // that day.
        var lines=List.of(VillageText.source("text.little_village_life.server.21496b0f450a"),VillageText.source("text.little_village_life.server.df77dd533343"),VillageText.source("text.little_village_life.server.e66e86c02595"),VillageText.source("text.little_village_life.server.08c78a3486c7")); long day=Math.floorDiv(p.f_8924_.m_129783_().m_46468_(),24000L);
        var dialog=new JsonObject(); dialog.addProperty("id","little_village_life_farewell_"+role); dialog.addProperty("start","start"); dialog.addProperty("allowClose",true);
        var e=new JsonObject(); e.addProperty("id","start"); e.addProperty("speaker",Residents.role(role).name()); e.addProperty("text",lines.get(Math.floorMod(Objects.hash(role,day),lines.size())));
        var portrait=new JsonObject(); portrait.addProperty("path","little_village_life/"+role+".png"); portrait.addProperty("position","INLINE"); var portraits=new JsonArray(); portraits.add(portrait); e.add("portraits",portraits); var entries=new JsonArray(); entries.add(e); dialog.add("entries",entries);
        ResidentDialogueJson.localize(dialog,p.getLanguage()); String key=dialog.get("id").getAsString(); String json=GSON.toJson(dialog); if(speaker!=null)NetworkHandler.sendShowDialogToPlayerWithEntity(p,key,json,speaker); else NetworkHandler.sendShowDialogToPlayer(p,key,json);
    }
    /**
     * Any failure, including a missing file or a non-object root, yields an empty object so texts
     * falls back.
     */
    private static JsonObject load(ServerPlayer p,String role){ ResourceLocation id=new ResourceLocation("little_village_life","resident_dialogues/"+role+".json"); try(InputStream in=p.f_8924_.m_177941_().m_215595_(id); var reader=new InputStreamReader(in,StandardCharsets.UTF_8)){return JsonParser.parseReader(reader).getAsJsonObject();}catch(Exception ignored){return new JsonObject();} }
    /**
     * Keeps non-blank string entries, each cut to 1400 characters. A missing or non-array key, or
     * no usable entry, returns just the fallback line.
     */
    private static List<String> texts(JsonObject o,String key,String fallback){ List<String>out=new ArrayList<>(); if(!o.has(key)||!o.get(key).isJsonArray())return List.of(fallback); for(JsonElement e:o.getAsJsonArray(key)) if(e.isJsonPrimitive()){String t=e.getAsString(); if(!t.isBlank())out.add(t.substring(0,Math.min(t.length(),1400)));} return out.isEmpty()?List.of(fallback):out; }
}
