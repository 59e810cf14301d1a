/*
 * Builds, per licence, the list of registered items that licence unlocks, grouped by mod, and
 * serves it as JSON summaries and paged detail views. groups scans the item registry with
 * LicenseGuard.requiredItem, then the block registry with LicenseGuard.required, mapping each
 * matching block to its item form. It sorts each mod list and stores a JSON summary in CACHE and
 * the full lists in FULL, both keyed by licence id. detailPage calls groups first so FULL is
 * filled, then slices each mod list into 128-entry rows and returns one row as a page, together
 * with the player's village price, ownership and research state. Both public methods are
 * synchronized because they share the two static maps.
 */
package fr.galvino.core;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.registries.ForgeRegistries;

public final class LicenseCatalog {
    private LicenseCatalog() {}

    /**
     * Summary JSON per licence id. It is stored and handed out as deep copies, so a caller that
     * edits a returned array cannot alter the cached tree. Nothing here ever removes entries, so
     * the registries are scanned at most once per licence id.
     */
    private static final Map<String, JsonArray> CACHE = new HashMap<>();
    /**
     * Full sorted id lists per licence, keyed by mod in first-seen order; written by groups and
     * read by detailPage.
     */
    private static final Map<String, Map<String, List<String>>> FULL = new HashMap<>();

    /**
     * Returns one object per mod with modId, display name, total count and at most eight ids. An
     * id matches when its required licence equals the argument, or when it is
     * gaia_ii_or_manufactures and the argument is gaia_ii or manufactures. A licence that nothing
     * maps to is still cached, as an empty array.
     */
    public static synchronized JsonArray groups(String license) {
        JsonArray cached = CACHE.get(license);
        if (cached != null) return cached.deepCopy();
        Map<String, List<String>> byMod = new LinkedHashMap<>();
        List<Map.Entry<ResourceKey<Item>, Item>> items = new ArrayList<>(ForgeRegistries.ITEMS.getEntries());
        // Sorting by id fixes the order of the LinkedHashMap groups, since each mod appears where
        // its first sorted item does, whatever the registry order.
        items.sort(Comparator.comparing(e -> e.getKey().m_135782_().toString()));
        for (Map.Entry<ResourceKey<Item>, Item> entry : items) {
            // Air is never listed in the catalogue.
            if (entry.getValue() == Items.f_41852_) continue;
            String id = entry.getKey().m_135782_().toString();
            String required = LicenseGuard.requiredItem(id);
            // Example: a projectexpansion item that needs gaia_ii_or_manufactures is listed for
            // gaia_ii and for manufactures, but skipped for chaos.
            if (!license.equals(required) && (!required.equals("gaia_ii_or_manufactures")
                    || (!license.equals("gaia_ii") && !license.equals("manufactures")))) continue;
            byMod.computeIfAbsent(entry.getKey().m_135782_().m_135827_(), ignored -> new ArrayList<>()).add(id);
        }
        // Blocks use the block rule, which can differ from the item rule for the same id, so this
        // pass can add items that the item pass skipped.
        for (Map.Entry<ResourceKey<Block>, Block> entry : ForgeRegistries.BLOCKS.getEntries()) {
            String block = entry.getKey().m_135782_().toString();
            String required = LicenseGuard.required(block);
            if (!license.equals(required) && (!required.equals("gaia_ii_or_manufactures")
                    || (!license.equals("gaia_ii") && !license.equals("manufactures")))) continue;
            Item item = entry.getValue().m_5456_();
            // Blocks without an item form are not listed; only their item form is shown.
            if (item == Items.f_41852_) continue;
            ResourceLocation key = ForgeRegistries.ITEMS.getKey(item);
            if (key == null) continue;
            // The group comes from the block's key, not the item's. The contains check drops ids
            // already added by the item pass; it is linear in the group size.
            List<String> group = byMod.computeIfAbsent(entry.getKey().m_135782_().m_135827_(), ignored -> new ArrayList<>());
            if (!group.contains(key.toString())) group.add(key.toString());
        }
        // Within a mod, ids are ordered by priority bucket 0 to 4 and then alphabetically. For
        // example, a quarry (bucket 0) comes before a generator (bucket 2).
        byMod.values().forEach(list -> list.sort(Comparator.comparingInt(LicenseCatalog::priority).thenComparing(s -> s)));
        FULL.put(license, byMod);
        JsonArray groups = new JsonArray();
        for (Map.Entry<String, List<String>> mod : byMod.entrySet()) {
            JsonObject group = new JsonObject();
            group.addProperty("modId", mod.getKey());
            group.addProperty("mod", displayName(mod.getKey()));
            group.addProperty("count", mod.getValue().size());
            JsonArray examples = new JsonArray();
            // Only the first eight sorted ids are sent as examples, while count still reports the
            // full size.
            for (String id : mod.getValue().stream().limit(8).toList()) examples.add(id);
            group.add("items", examples);
            groups.add(group);
        }
        CACHE.put(license, groups.deepCopy());
        return groups;
    }

    /**
     * Throws IllegalArgumentException when licenseId is not in RegistryState.LICENSES. A mod list
     * of n ids becomes ceil(n/128) rows, and each row is one page, so requested is a row index
     * across all mods.
     */
    public static synchronized JsonObject detailPage(ServerPlayer player, String licenseId, int requested) {
        RegistryState.License license = RegistryState.LICENSES.stream().filter(l -> l.id().equals(licenseId)).findFirst()
            .orElseThrow(() -> new IllegalArgumentException(VillageText.source("text.little_village_life.server.94db90250387")));
        groups(licenseId); // Ensures the full per-mod lists exist.
        List<JsonObject> rows = new ArrayList<>();
        int total = 0;
        for (Map.Entry<String, List<String>> entry : FULL.get(licenseId).entrySet()) {
            List<String> values = entry.getValue();
            total += values.size();
            // Example: 300 ids give (300+127)/128 = 3 parts of 128, 128 and 44 ids, numbered 1 to
            // 3 by start/128+1.
            int parts = Math.max(1, (values.size() + 127) / 128);
            for (int start = 0; start < values.size(); start += 128) {
                JsonObject row = new JsonObject();
                row.addProperty("modId", entry.getKey());
                row.addProperty("mod", displayName(entry.getKey()));
                row.addProperty("count", values.size());
                row.addProperty("part", start / 128 + 1);
                row.addProperty("parts", parts);
                JsonArray batch = new JsonArray();
                for (int i = start; i < Math.min(start + 128, values.size()); i++) batch.add(values.get(i));
                row.add("items", batch);
                rows.add(row);
            }
        }
        // With no rows, pages is 1 and page 0 carries an empty groups array. Example: with 5 rows,
        // requested 9 gives page 4 and requested -2 gives page 0.
        int pages = Math.max(1, rows.size());
        int page = Math.max(0, Math.min(requested, pages - 1));
        JsonArray visible = new JsonArray();
        if (!rows.isEmpty()) visible.add(rows.get(page));
        RegistryState s = BoubousCore.data(player).state;
        // v is null when the player's owner key has no village; the page then shows the list price
        // and held false.
        RegistryState.Village v = s.villages.get(BoubousCore.owner(player));
        JsonObject out = new JsonObject();
        out.addProperty("kind", "license:" + licenseId);
        out.addProperty("title", license.label());
        out.addProperty("id", licenseId);
        out.addProperty("page", page);
        out.addProperty("pages", pages);
        out.addProperty("totalItems", total);
        out.addProperty("price", v == null ? license.price() : RegistryState.licenseCost(v, license));
        out.addProperty("held", v != null && v.licenses.contains(licenseId));
        out.addProperty("researchOpen", s.research.getOrDefault(LeagueAdapter.resolve(player), Set.of()).contains(license.research()));
        out.addProperty("boss", bosses(licenseId));
        out.add("groups", visible);
        return out;
    }

    /**
     * Boss label per licence id; any id not listed gets a default text.
     */
    private static String bosses(String id) {
        return switch (id) {
            case "gaia" -> VillageText.source("text.little_village_life.server.69996e32c20e");
            case "concessions" -> "Wither";
            case "routes" -> VillageText.source("text.little_village_life.server.f397be8fd4fa");
            case "energie" -> "The Harbinger";
            case "matiere" -> "Void Blossom";
            case "chaos" -> "Draconic Guardian";
            case "archives" -> VillageText.source("text.little_village_life.server.3c6993a1a711");
            case "forges" -> VillageText.source("text.little_village_life.server.94e4004a3bac");
            case "agriculture" -> "Naga (Twilight Forest)";
            case "wyvern" -> VillageText.source("text.little_village_life.server.cc7c5c7a8f23");
            case "draconique" -> VillageText.source("text.little_village_life.server.5b4f9f57db63");
            case "gaia_ii" -> VillageText.source("text.little_village_life.server.f079ab087e25");
            case "manufactures" -> VillageText.source("text.little_village_life.server.ac9d29b0d94c");
            default -> VillageText.source("text.little_village_life.server.59a310076887");
        };
    }

    /**
     * Takes the path after the first colon (the whole id if there is none) and returns the bucket
     * of the first matching word group. Earlier groups win: x:storage_controller contains both
     * storage (3) and controller (1) and gets 1, and mekanism:digital_miner gets 0.
     */
    private static int priority(String id) {
        String path = id.substring(id.indexOf(':') + 1);
        if (path.contains("harvest") || path.contains("planter") || path.contains("quarry") || path.contains("miner") || path.contains("drill")) return 0;
        if (path.contains("controller") || path.contains("terminal") || path.contains("condenser") || path.contains("reactor")) return 1;
        if (path.contains("machine") || path.contains("generator") || path.contains("injector") || path.contains("chamber")) return 2;
        if (path.contains("drive") || path.contains("storage") || path.contains("bridge") || path.contains("centrifuge")) return 3;
        return 4;
    }

    /**
     * Known mod ids map to readable names; any other id is returned unchanged.
     */
    private static String displayName(String mod) {
        return switch (mod) {
            case "industrialforegoing" -> "Industrial Foregoing";
            case "ae2" -> "Applied Energistics 2";
            case "refinedstorage" -> "Refined Storage";
            case "mekanism" -> "Mekanism";
            case "mekanismgenerators" -> "Mekanism Generators";
            case "rftoolsbuilder" -> "RFTools Builder";
            case "quarryplus" -> "QuarryPlus";
            case "projecte" -> "ProjectE";
            case "projectexpansion" -> "Project Expansion";
            case "draconicevolution" -> "Draconic Evolution";
            case "productivebees" -> "Productive Bees";
            case "gendustry" -> "Gendustry";
            case "pneumaticcraft" -> "PneumaticCraft";
            case "immersiveengineering" -> "Immersive Engineering";
            case "tconstruct" -> "Tinkers' Construct";
            case "thermal" -> "Thermal Series";
            default -> mod;
        };
    }
}
