/*
 * Loads per-plan material previews once, when the class initializes, from a JSON resource bundled
 * with the mod, and hands out copies. The loader requires format 1, plan ids of 1 to 48 lowercase
 * letters, digits or underscores, and at most 12 entries per plan. Any failure becomes an
 * IllegalStateException during class initialization.
 */
package fr.galvino.core;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public final class BuildingMaterials {
    /**
     * Filled during static initialization, so a bad or missing resource makes the first use of
     * this class fail.
     */
    private static final Map<String, JsonArray> PREVIEWS = load();

    private BuildingMaterials() {}

    /**
     * An unknown plan id gives a new empty array. A known one gives a deep copy, so callers cannot
     * change the stored preview.
     */
    public static JsonArray preview(String planId) {
        JsonArray stored = PREVIEWS.get(planId);
        return stored == null ? new JsonArray() : stored.deepCopy();
    }

    private static Map<String, JsonArray> load() {
        try (var stream = BuildingMaterials.class.getResourceAsStream(
                "/data/little_village_life/building_materials.json")) {
            if (stream == null) throw new IllegalStateException(
                    VillageText.source("text.little_village_life.server.72c74cc65827"));
            JsonObject root = JsonParser.parseReader(new InputStreamReader(stream, StandardCharsets.UTF_8))
                    .getAsJsonObject();
            if (root.get("format").getAsInt() != 1) throw new IllegalStateException(
                    VillageText.source("text.little_village_life.server.df81a9970dd4"));
            var result = new HashMap<String, JsonArray>();
            for (var entry : root.getAsJsonObject("plans").entrySet()) {
                // For example "maison_2" passes, while "Maison" or a 49-character id fails.
                if (!entry.getKey().matches("[a-z0-9_]{1,48}")) throw new IllegalStateException(
                        VillageText.source("text.little_village_life.server.2e0b95981b2c"));
                JsonArray materials = entry.getValue().getAsJsonArray();
                if (materials.size() > 12) throw new IllegalStateException(
                        VillageText.source("text.little_village_life.server.e56b60b6cc9e"));
                result.put(entry.getKey(), materials.deepCopy());
            }
            // Stored as an unmodifiable map.
            return Map.copyOf(result);
        } catch (Exception failure) {
            throw new IllegalStateException(VillageText.source("text.little_village_life.server.a30d105e5839"), failure);
        }
    }
}
