package fr.galvino.quality;

import fr.galvino.core.ShippingBinPrices;

import java.util.Set;

/**
 * Chooses which harvest products may receive a Quality Food grading.  The
 * shipping catalog is not the sole gate.
 */
final class HarvestProductPolicy {
    private HarvestProductPolicy() {
    }

    /**
     * Returns true for catalog items, edible, seed or serving-block products, and for other
     * non-block, non-damageable items tagged as forge crops.
     */
    static boolean eligible(
            String itemId,
            boolean edible,
            boolean plantableSeed,
            boolean placeableEdibleBlock,
            boolean isBlockItem,
            boolean damageable,
            Set<String> itemTags) {
        // Catalog items pass before any other check, so a catalog entry is eligible even when it
        // is a block item or damageable.
        if (ShippingBinPrices.defaults().containsKey(itemId)) return true;
        if (edible || plantableSeed || placeableEdibleBlock) return true;
        // Missing tags reject, so only the explicit flags above can admit an item without tags.
        if (isBlockItem || damageable || itemTags == null) return false;
        // Matches the tag itself or any child, e.g. "forge:crops/wheat"; "forge:cropsx" does not
        // match.
        return itemTags.stream().anyMatch(tag -> tag.equals("forge:crops") || tag.startsWith("forge:crops/"));
    }
}
