package fr.galvino.core;

import java.util.function.IntFunction;
import java.util.function.IntToLongFunction;

/**
 * Regles pures d'estimation de l'interface d'entree native de Shipping Bin.
 *
 * <p>Seuls les 27 premiers slots d'entree sont comptes, a partir des prix configures ;
 * les valeurs negatives sont ignorees.</p>
 */
public final class NativeShippingBinEstimate {
    public static final int INPUT_SLOTS = 27;

    private NativeShippingBinEstimate() {
    }

    /**
     * A null orientation is priced as "". Empty stocks and unit prices outside 1..8192 add
     * nothing; for example, a unit of 12 with count 5 adds 60.
     */
    public static long total(int availableSlots, IntFunction<RegistryState.Stock> stockAt, String orientation) {
        return totalValues(availableSlots, slot -> {
            RegistryState.Stock stock = stockAt.apply(slot);
            if (stock == null || stock.item == null || stock.count <= 0) return 0L;
            long unit = ShippingBinPrices.price(stock, orientation == null ? "" : orientation);
            return unit <= 0L || unit > ShippingBinPrices.MAX_UNIT_PRICE ? 0L : unit * stock.count;
        });
    }

    public static long totalValues(int availableSlots, IntToLongFunction valueAt) {
        long total = 0L;
        // At most 27 slots are read, fewer if availableSlots is smaller; zero or negative
        // availableSlots gives 0.
        for (int slot = 0; slot < Math.min(INPUT_SLOTS, availableSlots); slot++) {
            // Negative slot values count as 0.
            total += Math.max(0L, valueAt.applyAsLong(slot));
        }
        return total;
    }
}
