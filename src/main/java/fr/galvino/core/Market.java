/*
 * Prices a stock entry from a fixed per-item table, passing the base price and a quality grade
 * read from the entry's stored tag text to QualitySalePolicy; the two-argument price adds a honey
 * surcharge for one orientation.
 */
package fr.galvino.core;

import java.util.Map;

import net.minecraft.nbt.TagParser;

/** Shared sale prices for crops and food. */
public final class Market {
    /**
     * Items missing from this map get a base of 0 through getOrDefault in price.
     */
    private static final Map<String, Long> PRICES = Map.ofEntries(
            Map.entry("minecraft:carrot", 2L), Map.entry("minecraft:potato", 2L), Map.entry("minecraft:beetroot", 3L), Map.entry("minecraft:wheat", 2L),
            Map.entry("minecraft:apple", 3L), Map.entry("minecraft:sweet_berries", 1L), Map.entry("minecraft:bread", 4L),
            Map.entry("minecraft:pumpkin_pie", 8L), Map.entry("minecraft:cookie", 1L), Map.entry("minecraft:melon_slice", 1L),
            Map.entry("minecraft:baked_potato", 3L), Map.entry("minecraft:dried_kelp", 1L), Map.entry("minecraft:honey_bottle", 5L),
            Map.entry("minecraft:cod", 3L), Map.entry("minecraft:salmon", 4L));
    static Map<String, Long> defaults() { return PRICES; }
    public static int quality(RegistryState.Stock stock) {
        // Reads tag.quality_food.quality; any exception while parsing or grading, such as null or
        // malformed text, yields 0.
        try { return QualitySalePolicy.grade(TagParser.m_129359_(stock.nbt).m_128469_("tag").m_128469_("quality_food").m_128451_("quality")); }
        catch (Exception ignored) { return 0; }
    }

    public static long price(RegistryState.Stock stock) {
        if (stock == null) return 0L;
        return QualitySalePolicy.price(PRICES.getOrDefault(stock.item, 0L), quality(stock));
    }

    /** The ruchers_vergers orientation raises honey by 20 %, rounded up. */
    public static long price(RegistryState.Stock stock, String orientation) {
        long base = price(stock);
        // Integer ceiling of base × 1.2: base 7 gives (840 + 99) / 100 = 9. orientation must be
        // non-null when the item is honey.
        return stock != null && stock.item.equals("minecraft:honey_bottle") && orientation.equals("ruchers_vergers") ? (base * 120 + 99) / 100 : base;
    }
}
