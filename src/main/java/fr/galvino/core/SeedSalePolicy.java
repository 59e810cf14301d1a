/*
 * Decides whether an item counts as a seed for sale, using its namespaced id, whether it can be
 * planted, and its tags. A bundled JSON catalog of ids is read once during class initialisation.
 * isSeed first rejects malformed ids and seed accessories, then accepts catalog hits, recognised
 * seed tags, or plantable items whose path names a seed. If the catalog cannot be loaded, the
 * class fails to initialise.
 */
package fr.galvino.core;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Pattern;

public final class SeedSalePolicy {

    /**
     * Ids take the form namespace:path in lowercase letters, digits and a few separators, and only
     * the path may contain slashes.
     */
    private static final Pattern ITEM_ID = Pattern.compile("[a-z0-9_.-]+:[a-z0-9_./-]+");
    private static final String RESOURCE = "/data/little_village_life/shipping_seeds.json";
    /**
     * Filled by load() during static initialisation, so it is ready before any call to isSeed.
     */
    private static final Set<String> KNOWN_SEEDS = load();

    private SeedSalePolicy() {}

    public static boolean isSeed(String id, boolean plantable, Set<String> tags) {
        // The accessory check runs before the catalog and tag checks, so "mod:seed_pouch" is
        // refused even if it carries a forge:seeds tag.
        if (id == null || id.length() > 256 || !ITEM_ID.matcher(id).matches()) return false;
        // The path is everything after the first colon, so "farm:wheat_seeds" gives "wheat_seeds".
        String path = id.substring(id.indexOf(':') + 1);
        if (seedAccessory(path)) return false;
        if (KNOWN_SEEDS.contains(id)) return true;
        if (tags != null && tags.stream().anyMatch(SeedSalePolicy::seedTag)) return true;
        // The name match applies only to plantable items: "wheat_seeds" passes, while "seedling"
        // neither equals nor ends with a seed suffix.
        return plantable
            && (path.equals("seed") || path.equals("seeds") || path.endsWith("_seed") || path.endsWith("_seeds"));
    }

    public static Set<String> knownSeeds() {
        // The set comes from Set.copyOf and is unmodifiable, so callers cannot alter the catalog.
        return KNOWN_SEEDS;
    }

    /**
     * Accepts the exact seed tags and their sub-tags, such as "c:seeds/wheat". Null entries are
     * skipped.
     */
    private static boolean seedTag(String tag) {
        return tag != null && (
            tag.equals("forge:seeds") || tag.startsWith("forge:seeds/")
                || tag.equals("c:seeds") || tag.startsWith("c:seeds/")
                || tag.equals("minecraft:villager_plantable_seeds")
        );
    }

    // Items whose names mention seeds but which are tools, containers or blocks rather than seeds.
    private static boolean seedAccessory(String path) {
        return path.equals("seed_pouch") || path.startsWith("seed_pouch_")
            || path.endsWith("_seed_pouch") || path.equals("bag_of_seeds")
            || path.contains("seed_oil") || path.contains("seed_analyzer")
            || path.contains("seed_analyser") || path.endsWith("_seed_base")
            || path.equals("seed_base") || path.startsWith("cloud_seed");
    }

    private static Set<String> load() {
        try (InputStream stream = SeedSalePolicy.class.getResourceAsStream(RESOURCE)) {
            if (stream == null) throw new IllegalStateException("Missing shipping seed catalog");
            JsonObject root = JsonParser.parseReader(new InputStreamReader(stream, StandardCharsets.UTF_8))
                .getAsJsonObject();
            // A missing format field throws here and is wrapped below like any other failure.
            if (root.get("format").getAsInt() != 1) {
                throw new IllegalStateException("Unsupported shipping seed catalog format");
            }
            JsonArray entries = root.getAsJsonArray("seeds");
            if (entries == null || entries.size() == 0 || entries.size() > 10000) {
                throw new IllegalStateException("Invalid shipping seed catalog size");
            }
            HashSet<String> seeds = new HashSet<>();
            for (JsonElement entry : entries) {
                String id = entry.getAsString();
                if (id.length() > 256 || !ITEM_ID.matcher(id).matches()
                    || seedAccessory(id.substring(id.indexOf(':') + 1)) || !seeds.add(id)) {
                    throw new IllegalStateException("Invalid shipping seed: " + id);
                }
            }
            return Set.copyOf(seeds);
        } catch (Exception failure) {
            // Parse errors and failed checks alike become a single IllegalStateException that
            // keeps the original cause.
            throw new IllegalStateException("Cannot load shipping seed catalog", failure);
        }
    }
}
