/*
 * Holds the rules for crate sales: the slot count, how sale ids are built, the next closing index,
 * and the checks that decide whether a lot can be queued. quote validates a lot without changing
 * anything. stage re-validates it against the quote, then creates or grows the slot's sale and may
 * withdraw depot stock. stage returns a Mutation that records enough of the previous state to undo
 * that change once. Both quote and stage work on the RegistryState the caller passes in; they
 * change nothing until stage runs.
 */
package fr.galvino.core;

import java.util.Objects;

public final class ShippingBinPolicy {
    public static final int SLOTS = 36;
    private ShippingBinPolicy() {}

    /**
     * unitPrice is the price of one item, total is unitPrice times the lot's count, and
     * eligibleClosing is the closing index returned by nextClosing.
     */
    public record Quote(long unitPrice, long total, long eligibleClosing) {}

    public static long nextClosing(long dayTime) {
        // The result rises by one each time dayTime reaches 18000 plus a multiple of 24000.
        // Examples: 10000 gives 0, 18000 gives 1, 41999 gives 1 and 42000 gives 2. floorDiv keeps
        // times before 18000 at 0 instead of rounding toward zero.
        return Math.floorDiv(dayTime - 18000L, 24000L) + 1L;
    }

    public static String saleId(String binId, int slot) {
        RegistryState.check(binId != null && !binId.isBlank() && slot >= 0 && slot < SLOTS,
                VillageText.source("text.little_village_life.server.481bdd8e69bc"));
        // Example: bin "ab" and slot 3 give "caisse:ab:3". These ids tie a sale to one crate slot,
        // so slot() can find the sale later.
        return "caisse:" + binId + ":" + slot;
    }

    public static RegistryState.Sale slot(RegistryState.Village village, String binId, int slot) {
        String id = saleId(binId, slot);
        // Linear scan of the village's sales. It returns null when the slot has no sale.
        for (RegistryState.Sale sale : village.sales) if (id.equals(sale.id)) return sale;
        return null;
    }

    public static Quote quote(RegistryState state, String owner, String binId, int slot,
                              RegistryState.Stock cargo, long dayTime, boolean fromPlayerInventory) {
        RegistryState.Village village = state.require(owner);
        RegistryState.check(cargo != null && cargo.count > 0 && cargo.count <= 64,
                VillageText.source("text.little_village_life.server.4ca3ca282f66"));
        RegistryState.check(cargo.item != null && cargo.nbt != null,
                VillageText.source("text.little_village_life.server.5746771b5950"));
        long price = ShippingBinPrices.price(cargo, village.orientation);
        RegistryState.check(price > 0 && price <= ShippingBinPrices.MAX_UNIT_PRICE,
                VillageText.source("text.little_village_life.server.286f081100ec"));
        long total = Math.multiplyExact(price, (long) cargo.count);
        // A lot may be worth at most 1000 unless a single unit costs more, in which case the limit
        // is that one unit's price. Example: price 30 and count 40 give a total of 1200, which is
        // refused.
        long lotLimit = Math.max(1000L, price);
        RegistryState.check(total <= lotLimit,
                VillageText.source("text.little_village_life.server.4feec507bc25"));
        // A new sale needs room under the limit of 64 sales per village. Adding to an existing
        // sale needs the same item data and must stay within 64 items, within max(1, 1000 / price)
        // items and within the lot value limit. With a price of 30 the item cap is 33.
        RegistryState.Sale existing = slot(village, binId, slot);
        if (existing == null) {
            RegistryState.check(village.sales.size() < 64,
                    VillageText.source("text.little_village_life.server.e6862f7a05a1"));
        } else {
            RegistryState.check(Objects.equals(existing.cargo.item, cargo.item)
                            && Objects.equals(existing.cargo.nbt, cargo.nbt),
                    VillageText.source("text.little_village_life.server.bdc3199be6c2"));
            RegistryState.check(existing.cargo.count + cargo.count <= 64
                            && existing.cargo.count + cargo.count <= Math.max(1L, 1000L / price)
                            && existing.value + total <= lotLimit,
                    VillageText.source("text.little_village_life.server.ecac259a775c"));
        }
        // Values of all sales already queued count against the coin cap, so queued lots cannot
        // together push the village past MAX_COINS.
        long alreadyQueued = village.sales.stream().mapToLong(s -> s.value).sum();
        RegistryState.check(village.coins + alreadyQueued + total <= RegistryState.MAX_COINS,
                VillageText.source("text.little_village_life.server.5fba1c90bec5"));
        // These checks apply only when fromPlayerInventory is true. The crate's automated insert
        // passes false.
        if (fromPlayerInventory) {
            RegistryState.check(state.receiveCompatible(owner, cargo),
                    VillageText.source("text.little_village_life.server.d25c9b50d6df"));
            RegistryState.check(village.stockCount() + state.reservedCapacity(owner) + cargo.count
                    <= RegistryState.MAX_STOCK,
                    VillageText.source("text.little_village_life.server.e68c9abbf6e7"));
        }
        return new Quote(price, total, nextClosing(dayTime));
    }

    /**
     * Records what stage changed so the change can be reverted if persisting it fails.
     */
    public static final class Mutation {
        private final RegistryState state;
        private final String owner;
        private final RegistryState.Village village;
        private final RegistryState.Sale sale;
        private final boolean created;
        private final int previousCount;
        private final long previousValue;
        private final RegistryState.Stock withdrawn;
        private boolean rolledBack;

        private Mutation(RegistryState state, String owner, RegistryState.Village village,
                         RegistryState.Sale sale, boolean created, int previousCount,
                         long previousValue, RegistryState.Stock withdrawn) {
            this.state = state;
            this.owner = owner;
            this.village = village;
            this.sale = sale;
            this.created = created;
            this.previousCount = previousCount;
            this.previousValue = previousValue;
            this.withdrawn = withdrawn;
        }

        public void rollback() {
            // The flag makes a second rollback do nothing, so the cargo cannot be reverted or
            // returned to the depot twice.
            if (rolledBack) return;
            rolledBack = true;
            // A sale that stage created is removed outright. A merged sale gets back its earlier
            // count and value.
            if (created) village.sales.remove(sale);
            else {
                sale.cargo.count = previousCount;
                sale.value = previousValue;
            }
            // Stock that stage took from the depot is added back to the owner.
            if (withdrawn != null) state.addStock(owner, withdrawn);
        }
    }

    /** Re-checks the quote, then adds the cargo to the slot's sale; the returned mutation can undo it. */
    public static Mutation stage(RegistryState state, String owner, String binId, int slot,
                                 RegistryState.Stock cargo, Quote quote, boolean fromDepot) {
        RegistryState.Village village = state.require(owner);
        RegistryState.Sale existing = slot(village, binId, slot);
        long price = ShippingBinPrices.price(cargo, village.orientation);
        long lotLimit = Math.max(1000L, price);
        // The price is recomputed and must equal the quote's unit price and total. A quote goes
        // stale if pricing or the village orientation changed after it was made.
        RegistryState.check(price > 0 && price <= ShippingBinPrices.MAX_UNIT_PRICE && price == quote.unitPrice
                        && Math.multiplyExact(price, (long) cargo.count) == quote.total
                        && quote.total <= lotLimit,
                VillageText.source("text.little_village_life.server.a2936d8f9df0"));
        RegistryState.check(cargo.count > 0 && cargo.count <= 64,
                VillageText.source("text.little_village_life.server.d6a393783640"));
        if (existing == null) RegistryState.check(village.sales.size() < 64,
                VillageText.source("text.little_village_life.server.2865e1fd3630"));
        else RegistryState.check(Objects.equals(existing.cargo.item, cargo.item)
                        && Objects.equals(existing.cargo.nbt, cargo.nbt)
                        && existing.cargo.count + cargo.count <= 64
                        && existing.cargo.count + cargo.count <= Math.max(1L, 1000L / price)
                        && existing.value + quote.total <= lotLimit,
                VillageText.source("text.little_village_life.server.f663b8759437"));
        RegistryState.check(village.coins + village.sales.stream().mapToLong(s -> s.value).sum() + quote.total
                        <= RegistryState.MAX_COINS,
                VillageText.source("text.little_village_life.server.5fba1c90bec5"));
        // For a depot transfer, cargo.id names the depot stock entry. That entry must hold the
        // same item with enough unreserved units (count minus reserve).
        if (fromDepot) {
            RegistryState.Stock stock = village.stock.get(cargo.id);
            RegistryState.check(stock != null && Objects.equals(stock.item, cargo.item)
                            && Objects.equals(stock.nbt, cargo.nbt)
                            && stock.count - stock.reserve >= cargo.count,
                    VillageText.source("text.little_village_life.server.c111ce2c6499"));
        }
        // Stock is withdrawn only after every check has passed, so a refused stage leaves the
        // depot untouched.
        RegistryState.Stock withdrawn = fromDepot ? state.takeStock(owner, cargo.id, cargo.count, true) : null;
        if (existing == null) {
            RegistryState.Sale sale = new RegistryState.Sale();
            sale.id = saleId(binId, slot);
            // The new sale's cargo takes the sale id as its id rather than the depot stock id it
            // came from.
            sale.cargo = new RegistryState.Stock(sale.id, cargo.item, cargo.nbt, cargo.label, cargo.count);
            sale.value = quote.total;
            // eligibleClosing is set only when a sale is created. Merging into an existing sale
            // keeps that sale's earlier closing and ignores the quote's value.
            sale.eligibleClosing = quote.eligibleClosing;
            village.sales.add(sale);
            return new Mutation(state, owner, village, sale, true, 0, 0, withdrawn);
        }
        int previousCount = existing.cargo.count;
        long previousValue = existing.value;
        // Merging adds to the existing sale in place. The previous count and value are saved first
        // so that rollback can restore them.
        existing.cargo.count += cargo.count;
        existing.value += quote.total;
        return new Mutation(state, owner, village, existing, false, previousCount, previousValue, withdrawn);
    }
}
