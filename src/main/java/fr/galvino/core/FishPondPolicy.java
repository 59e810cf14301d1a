/*
 * Maps fish ids to roe item ids and decides whether a pond may breed. Breeding needs water beside
 * the pond, at least BREEDERS fish, one feed item and a fish with a known roe.
 */
package fr.galvino.core;

import java.util.Map;

public final class FishPondPolicy {
    public static final int BREEDERS = 2;
    public static final int TICKS = 1_200;
    public static final String FEED = "minecraft:kelp";
    private FishPondPolicy() {}

    private static final Map<String, String> ROE = Map.of(
            "minecraft:cod", "little_village_life:oeufs_morue",
            "aquaculture:atlantic_cod", "little_village_life:oeufs_morue",

            "minecraft:salmon", "little_village_life:oeufs_saumon",
            "aquaculture:pink_salmon", "little_village_life:oeufs_saumon"
    );

    public static String roeFor(String fishId) {
        // Ids absent from ROE give an empty string, which ready rejects.
        return ROE.getOrDefault(fishId, "");
    }

    /**
     * For example, ("minecraft:cod", 2, 1, true) is ready, while ("minecraft:cod", 1, 1, true) and
     * ("minecraft:cod", 2, 0, true) are not.
     */
    public static boolean ready(String fishId, int fishCount, int feedCount, boolean besideWater) {
        return besideWater
                && fishCount >= BREEDERS
                && feedCount >= 1
                && !roeFor(fishId).isEmpty();
    }
}
