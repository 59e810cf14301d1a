/*
 * Loads a catalog of building plans from a JSON file in the config directory, caches it, and lets
 * players list, preview and buy plans with their village's coins. Displayed and charged prices
 * both pass each plan's base cost through RegistryState.buildingCost. A purchase runs a chain of
 * RegistryState.check calls and then gives the player a single-use worn_blueprint item whose tags
 * point at the matching blueprint name. Coins are deducted and the state is flushed only after the
 * item has gone into the inventory.
 */
package fr.galvino.core;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.registries.ForgeRegistries;

public final class Buildings {
    /**
     * Stays null until the first catalog() call; after that the same list is returned, even when
     * it is empty or only partly read.
     */
    private static List<Plan> catalog;

    /**
     * Holds one catalog entry; sizeX, sizeY and sizeZ are taken from the first three numbers of
     * the JSON "size" array.
     */
    public record Plan(String id, String name, String template, long cost, String type, String requiresLicense,
                       int sizeX, int sizeY, int sizeZ, String description) {
        /**
         * Same as the full constructor, but with an empty description.
         */
        public Plan(String id, String name, String template, long cost, String type, String requiresLicense, int sizeX, int sizeY, int sizeZ) {
            this(id, name, template, cost, type, requiresLicense, sizeX, sizeY, sizeZ, "");
        }
    }

    /**
     * Reads the file only once; a missing file leaves an empty list that stays cached.
     */
    public static List<Plan> catalog() {
        if (catalog != null) return catalog;
        catalog = new ArrayList<>();
        Path path = FMLPaths.CONFIGDIR.get().resolve("little_village_life/buildings.json");
        try {
            if (Files.exists(path)) {
                JsonObject root = JsonParser.parseString(Files.readString(path)).getAsJsonObject();
                for (JsonElement item : root.getAsJsonArray("buildings")) {
                    JsonObject o = item.getAsJsonObject();
                    // A missing "size" array, or one with fewer than three entries, throws inside
                    // the try block, so that entry and every later one are lost.
                    JsonArray size = o.getAsJsonArray("size");
                    // Missing text or number fields fall back to the defaults passed to
                    // Objectives.str and Objectives.num, so an entry with no "id" gets an empty
                    // id.
                    catalog.add(new Plan(
                            Objectives.str(o, "id", ""), Objectives.str(o, "name", "Plan"), Objectives.str(o, "template", ""),
                            Objectives.num(o, "cost", 0L), Objectives.str(o, "type", "decoration"), Objectives.str(o, "requiresLicense", ""),
                            size.get(0).getAsInt(), size.get(1).getAsInt(), size.get(2).getAsInt(), Objectives.str(o, "description", "")));
                }
            }
        } catch (Exception e) {
            // Any parse or read failure is only logged; plans added before the failure stay in the
            // cached list.
            BoubousCore.LOG.error("Invalid building catalog", e);
        }
        return catalog;
    }

    /**
     * If ids repeat, the first matching plan wins; an unknown id throws IllegalArgumentException.
     */
    public static Plan find(String id) {
        return catalog().stream().filter(p -> p.id.equals(id)).findFirst()
                .orElseThrow(() -> new IllegalArgumentException(VillageText.source("text.little_village_life.server.0ee21fa97592")));
    }

    /**
     * For example, id "forge" gives "little_village_life_forge", and blueprintFile resolves this
     * to little_village_life_forge.bp under the portable_blueprints folder.
     */
    public static String blueprintName(Plan p) {
        return "little_village_life_" + p.id;
    }

    public static Path blueprintFile(Plan p) {
        return FMLPaths.CONFIGDIR.get().resolve("portable_blueprints/world_injection_worn_blueprints/" + blueprintName(p) + ".bp");
    }

    /**
     * Lists every plan with the price charged to this player's village, plus a licence note when
     * one is needed, and a button that runs the buy command.
     */
    public static void show(ServerPlayer p) {
        RegistryState.Village v = BoubousCore.data(p).state.require(BoubousCore.owner(p));
        BoubousCore.tell(p, VillageText.source("text.little_village_life.server.ed1b3efa514a") + v.coins + VillageText.source("text.little_village_life.server.f37f47239153"));
        BoubousCore.tell(p, VillageText.source("text.little_village_life.server.e2a89305fdf4"));
        if (catalog().isEmpty()) BoubousCore.tell(p, VillageText.source("text.little_village_life.server.27c7d4218443"));
        for (Plan plan : catalog()) {
            long price = RegistryState.buildingCost(v, plan.cost);
            BoubousCore.tell(p, plan.name + " — " + price + VillageText.source("text.little_village_life.server.f37f47239153") + (plan.requiresLicense.isBlank() ? "" : VillageText.source("text.little_village_life.server.a88632fbca15") + VillageText.licenseLabel(plan.requiresLicense)));
            BoubousCore.button(p, VillageText.source("text.little_village_life.server.e75c85de700f") + plan.name, "/boubous batiment acheter " + plan.id);
        }
    }

    public static void preview(ServerPlayer p, String id) {
        Plan plan = find(id);
        // Shows the adjusted price for one plan and offers the same buy command that show uses.
        BoubousCore.tell(p, "§6" + plan.name + VillageText.source("text.little_village_life.server.fa74f4e9406d") + RegistryState.buildingCost(BoubousCore.data(p).state.require(BoubousCore.owner(p)), plan.cost) + VillageText.source("text.little_village_life.server.e6b9b06f0e4d"));
        BoubousCore.tell(p, VillageText.source("text.little_village_life.server.2b978e54cdac"));
        BoubousCore.tell(p, VillageText.source("text.little_village_life.server.36f1a94724d6"));
        BoubousCore.button(p, VillageText.source("text.little_village_life.server.9b525a7f38d5"), "/boubous batiment acheter " + plan.id);
    }

    /**
     * ColonyAdapter runs its checks first; this method then requires the position to pass the
     * level checks, with y at or above the lower limit and strictly below the upper one.
     */
    public static void validateSite(ServerPlayer p, BlockPos pos) {
        ColonyAdapter.validateSite(p, pos);
        RegistryState.check(p.m_284548_().m_6857_().m_61937_(pos) && pos.m_123342_() >= p.m_284548_().m_141937_() && pos.m_123342_() < p.m_284548_().m_151558_(), VillageText.source("text.little_village_life.server.0298558d1145"));
        RegistryState.Village v = BoubousCore.data(p).state.villages.get(BoubousCore.owner(p));
        // A player with no village skips the dimension check; otherwise the current dimension id
        // must match the village's stored dimension string.
        if (v != null) RegistryState.check(v.dimension.equals(p.m_9236_().m_46472_().m_135782_().toString()), VillageText.source("text.little_village_life.server.3de6f5c51a80"));
    }

    /**
     * Every check runs before any state changes, so a failed check leaves the coins and the
     * inventory as they were.
     */
    public static void buy(ServerPlayer p, String id) {
        Plan plan = find(id);
        RegistryState.check(BlueprintGuard.enabled(), VillageText.source("text.little_village_life.server.491750a95b0c"));
        VillageData d = BoubousCore.data(p);
        RegistryState.Village v = d.state.require(BoubousCore.owner(p));
        long price = RegistryState.buildingCost(v, plan.cost);
        // Prices above 1,000,000,000 or below zero are refused even when the village could pay
        // them.
        RegistryState.check(price >= 0 && price <= 1_000_000_000L && v.coins >= price, VillageText.source("text.little_village_life.server.a2d674abb4d5"));
        RegistryState.check(plan.requiresLicense.isBlank() || v.licenses.contains(plan.requiresLicense), VillageText.source("text.little_village_life.server.8632101700d3") + VillageText.licenseLabel(plan.requiresLicense) + ".");
        // The village must already own a building whose stored value is "comptoir".
        RegistryState.check(v.buildings.containsValue("comptoir"), VillageText.source("text.little_village_life.server.ee2c00d816b1"));
        BlueprintGuard.requireInstalled(p, plan);
        RegistryState.check(p.m_150109_().m_36062_() >= 0, VillageText.source("text.little_village_life.server.25a68d426307"));
        Item worn = ForgeRegistries.ITEMS.getValue(new ResourceLocation("portable_blueprints", "worn_blueprint"));
        // A missing registration can come back as the registry's default item, so both null and
        // that item are refused.
        RegistryState.check(worn != null && worn != Items.f_41852_, VillageText.source("text.little_village_life.server.adaca2bdc74b"));
        ItemStack stack = new ItemStack(worn);
        // The blueprint allows one use and is tied to the plan's blueprint name and to the owner
        // key of the village.
        stack.m_41784_().m_128405_("remaining_uses", 1);
        stack.m_41784_().m_128359_("blueprint_name", blueprintName(plan));
        stack.m_41784_().m_128379_("free_build", false);
        stack.m_41784_().m_128379_("allow_nbt", false);
        stack.m_41784_().m_128359_("little_village_life_owner", v.owner);
        stack.m_41714_(VillageText.component(VillageText.source("text.little_village_life.server.35342a91ec97") + plan.name));
        RegistryState.check(p.m_150109_().m_36054_(stack), VillageText.source("text.little_village_life.server.a7a0d139ee99"));
        // The deduction follows a successful insertion, so a full inventory never costs coins.
        v.coins -= price;
        d.state.log(VillageText.source("text.little_village_life.server.20e916399b47") + plan.id + VillageText.source("text.little_village_life.server.683ffdb8965d") + v.name + " : " + price + VillageText.source("text.little_village_life.server.f37f47239153"));
        d.flush(p.f_8924_);
        BoubousCore.tell(p, VillageText.source("text.little_village_life.server.41f52215db10") + plan.name + VillageText.source("text.little_village_life.server.97939429813a"));
    }
}
