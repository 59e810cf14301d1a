/*
 * Builds one trade per priced item, each exchanging that item for a stack of ecu coins equal to
 * its base price. The result is cached together with the price map it was built from. trades reads
 * that cache without locking and only calls the synchronized rebuild when
 * ShippingBinPrices.catalog returns a different map object, compared by identity.
 */
package fr.galvino.core;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.ItemLike;
import net.minecraftforge.registries.ForgeRegistries;

import tfar.shippingbin.trades.Trade;

/**
 * Echanges Shipping Bin derives des prix existants : un item contre son prix en ecus.
 *
 * <p>Le catalogue se reconstruit seulement si la reference des prix change.</p>
 */
public final class NativeShippingTradeCatalog {
    private static final ResourceLocation COIN =
            new ResourceLocation("little_village_life", "ecu");
    /**
     * Keeps the price map and the trades built from it in one object, so a single volatile read
     * always sees a matching pair.
     */
    private static volatile Snapshot cached;

    private record Snapshot(Map<String, Long> prices, Map<ResourceLocation, Trade> trades) {
    }

    private NativeShippingTradeCatalog() {
    }

    /** Catalogue immuable, vide si l'item ecu n'est pas enregistre. */
    public static Map<ResourceLocation, Trade> trades() {
        Map<String, Long> prices = ShippingBinPrices.catalog();
        Snapshot current = cached;
        if (current != null && current.prices() == prices) return current.trades();
        return rebuild();
    }

    private static synchronized Map<ResourceLocation, Trade> rebuild() {
        Map<String, Long> prices = ShippingBinPrices.catalog();
        Snapshot current = cached;
        // Checked again under the lock so that callers who missed the cache at the same time
        // rebuild only once per price map.
        if (current != null && current.prices() == prices) return current.trades();
        Item coin = ForgeRegistries.ITEMS.getValue(COIN);
        // Without the coin item nothing is cached, so every later call retries the rebuild.
        if (coin == null || coin == Items.f_41852_) return Map.of();

        LinkedHashMap<ResourceLocation, Trade> trades = new LinkedHashMap<>();
        for (Map.Entry<String, Long> entry : prices.entrySet()) {
            // Keys that fail to parse or name an unregistered item are skipped; for example, a
            // price of 5 for minecraft:wheat gives trade id
            // little_village_life:shipping/minecraft/wheat paying a stack of 5 ecus.
            ResourceLocation itemId = ResourceLocation.m_135820_(entry.getKey());
            if (itemId == null || !ForgeRegistries.ITEMS.containsKey(itemId)) continue;
            Item item = ForgeRegistries.ITEMS.getValue(itemId);
            Long base = entry.getValue();
            // Borne le prix de base avant de le convertir en nombre d'ecus.
            if (item == null || item == Items.f_41852_ || base == null
                    || base < 1L || base > ShippingBinPrices.MAX_BASE_PRICE) continue;
            ResourceLocation tradeId = new ResourceLocation("little_village_life",
                    "shipping/" + itemId.m_135827_() + "/" + itemId.m_135815_());
            trades.put(tradeId, new Trade(Ingredient.m_43929_(new ItemLike[]{item}), 1,
                    new ItemStack(coin, base.intValue()), null));
        }
        Map<ResourceLocation, Trade> immutable = Collections.unmodifiableMap(trades);
        cached = new Snapshot(prices, immutable);
        return immutable;
    }
}
