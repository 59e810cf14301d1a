/*
 * Turns items left in native shipping bin input inventories into pending sales in the owning
 * village's registry, using a journal so that a sale survives an interruption mid-transfer. close
 * first replays journalled transfers through recover, then walks each eligible bin's input slots
 * and calls transfer for one bounded batch at a time. transfer persists a NativeBinTransfer
 * record, then shrinks the slot and persists the bin inventories, then post adds the Sale and
 * deletes the record in one flush. recover compares each open record with the slot's current stack
 * to tell whether the items were taken, and throws when neither snapshot matches.
 */
package fr.galvino.core;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.SharedConstants;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.TagParser;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraftforge.registries.ForgeRegistries;

import org.apache.commons.lang3.tuple.Pair;

import tfar.shippingbin.inventory.CommonHandler;
import tfar.shippingbin.level.ShippingBinInventories;

/**
 * Conversion server-only des items entres dans le Shipping Bin natif.
 *
 * <p>A la fermeture, l'inventaire persistant de chaque bin eligible est vendu par lots
 * bornes ; chaque transfert est journalise pour pouvoir etre repris apres un arret.</p>
 */
public final class NativeShippingBinMarket {
    private NativeShippingBinMarket() {
    }

    /** Vend les items eligibles par lots d'au plus 1000 ecus (ou d'une seule unite). */
    public static void close(MinecraftServer server) {
        // Any exception, including an unresolved journal record from recover, aborts the whole
        // close and is only logged, so no later slot is sold in that call.
        try {
            recover(server);
        VillageData data = VillageData.get(server);
        ShippingBinInventories bins = ShippingBinInventories.getOrCreateInstance(server);
        // Bin inventories are written before anything is sold, so the file reflects the current
        // slots before the first record is journalled.
        flushNative(server, bins);
        // eligibleClosing is floorDiv of the m_46468_ result minus 18000 by 24000: 42000 gives 1,
        // and 17999 gives -1 because floorDiv rounds down.
        long eligibleClosing = Math.floorDiv(server.m_129783_().m_46468_() - 18_000L, 24_000L);
        // Iterates over a copy of the handler map; a bin whose owner has no village, or a village
        // lacking either a shipping_bin or a comptoir, is skipped.
        for (Map.Entry<UUID, Pair<CommonHandler, CommonHandler>> entry : new ArrayList<>(bins.getHandlerMap().entrySet())) {
            String owner = entry.getKey().toString();
            RegistryState.Village village = data.state.villages.get(owner);
            if (village == null || !village.buildings.containsValue("shipping_bin")
                    || !village.buildings.containsValue("comptoir")) continue;
            CommonHandler input = entry.getValue().getLeft();
            for (int slot = 0; slot < input.$getSlotCount(); slot++) {
                ItemStack original = input.$getStack(slot);
                if (original.m_41619_()) continue;
                ResourceLocation item = ForgeRegistries.ITEMS.getKey(original.m_41720_());
                if (item == null) continue;
                long value = ShippingStackPrices.price(original, village.orientation);
                // Stacks with a non-positive or over-limit unit price are skipped, and no sale is
                // created once the village already holds 64 sales.
                if (value <= 0L || value > ShippingBinPrices.MAX_UNIT_PRICE || village.sales.size() >= 64) continue;
                // The batch is as many units as fit in 1000 at this price, at least one, capped by
                // the stack: at 30 per unit with 64 items it sells 33 for 990; at 1500 per unit it
                // sells 1 for 1500.
                int amount = (int) Math.min(original.m_41613_(), Math.max(1L, 1000L / value));
                if (amount < 1) continue;
                long total = value * amount;
                // The cap check subtracts total from MAX_COINS rather than adding it to coins plus
                // pending sales, which keeps the new total out of the sum.
                long inRegistry = village.sales.stream().mapToLong(sale -> sale.value).sum();
                if (village.coins + inRegistry > RegistryState.MAX_COINS - total) continue;
                // The journal stores a one-item copy, so the snapshot checks item and tags while
                // the counts are tracked separately.
                ItemStack sample = original.m_41777_();
                sample.m_41764_(1);
                transfer(server, data, bins, owner, input, slot, original, sample, item.toString(), amount, total, eligibleClosing);
                // Le meme slot est relu : son reste peut encore etre vendu.
                slot--;
            }
        }
        } catch (Exception failure) {
            BoubousCore.LOG.error("Shipping Bin sale paused: recover the transfer before making another sale", failure);
        }
    }

    /**
     * Resolves every journalled transfer; a null journal map is initialised, and an empty one
     * returns at once.
     */
    public static void recover(MinecraftServer server) {
        VillageData data = VillageData.get(server);
        if (data.state.nativeBinTransfers == null) data.state.nativeBinTransfers = new LinkedHashMap<>();
        if (data.state.nativeBinTransfers.isEmpty()) return;
        ShippingBinInventories bins = ShippingBinInventories.getOrCreateInstance(server);
        for (RegistryState.NativeBinTransfer tx : new ArrayList<>(data.state.nativeBinTransfers.values())) {
            Pair<CommonHandler, CommonHandler> pair = bins.getHandlerMap().get(UUID.fromString(tx.owner));
            // A record whose owner has no handler pair, or whose slot is out of range, cannot be
            // checked, so it throws and stops close.
            if (pair == null || tx.slot < 0 || tx.slot >= pair.getLeft().$getSlotCount()) {
                throw new IllegalStateException(VillageText.source("text.little_village_life.server.2dd19f3e9853")
                        + tx.id + VillageText.source("text.little_village_life.server.822a4015f867"));
            }
            ItemStack current = pair.getLeft().$getStack(tx.slot);
            // A slot still holding beforeCount of the sampled item was never emptied, so the
            // record is dropped and persisted; a failed flush puts it back.
            if (isSnapshot(current, tx, tx.beforeCount)) {
                data.state.nativeBinTransfers.remove(tx.id);
                try {
                    data.flush(server);
                } catch (RuntimeException failure) {
                    data.state.nativeBinTransfers.put(tx.id, tx);
                    throw failure;
                }
            } else if (isSnapshot(current, tx, tx.afterCount)) {
                post(server, data, tx);
            } else {
                throw new IllegalStateException(VillageText.source("text.little_village_life.server.2dd19f3e9853")
                        + tx.id + VillageText.source("text.little_village_life.server.ba82f43e9b9e"));
            }
        }
    }

    private static void transfer(MinecraftServer server, VillageData data, ShippingBinInventories bins,
                                 String owner, CommonHandler input, int slot, ItemStack original,
                                 ItemStack sample, String item, int amount, long value, long closing) {
        // The record keeps the slot, the item, one-item NBT, the label and both counts that
        // recover needs; its random id also forms the sale id.
        RegistryState.NativeBinTransfer tx = new RegistryState.NativeBinTransfer();
        tx.id = UUID.randomUUID().toString();
        tx.owner = owner;
        tx.slot = slot;
        tx.item = item;
        tx.itemNbt = sample.m_41739_(new CompoundTag()).toString();
        tx.label = original.m_41786_().getString();
        tx.beforeCount = original.m_41613_();
        tx.afterCount = original.m_41613_() - amount;
        tx.value = value;
        tx.eligibleClosing = closing;
        // Step one: the record is persisted before the inventory changes, and it is removed from
        // memory again if that flush throws.
        data.state.nativeBinTransfers.put(tx.id, tx);
        try {
            data.flush(server);
        } catch (RuntimeException failure) {
            data.state.nativeBinTransfers.remove(tx.id);
            throw failure;
        }
        // Step two: the slot gets a copy shrunk by amount and the bin file is written; if writing
        // fails, the original stack is restored and the persisted record is left for recover.
        ItemStack remainder = original.m_41777_();
        remainder.m_41774_(amount);
        input.$setStack(slot, remainder);
        try {
            flushNative(server, bins);
        } catch (RuntimeException failure) {
            input.$setStack(slot, original);
            throw failure;
        }
        post(server, data, tx);
    }

    /**
     * Step three: adds the Sale and removes the record in a single flush, undoing both in memory
     * if it throws.
     */
    private static void post(MinecraftServer server, VillageData data, RegistryState.NativeBinTransfer tx) {
        RegistryState.Village village = data.state.villages.get(tx.owner);
        if (village == null) {
            throw new IllegalStateException(VillageText.source("text.little_village_life.server.5d724267caa5") + tx.id);
        }
        RegistryState.Sale sale = new RegistryState.Sale();
        // The sale id comes from the transfer id, so the duplicate check stops a record that is
        // posted twice from creating two sales.
        sale.id = "shippingbin:" + tx.id;
        // The cargo count is beforeCount minus afterCount, the amount removed in transfer.
        sale.cargo = new RegistryState.Stock(sale.id, tx.item, tx.itemNbt, tx.label, tx.beforeCount - tx.afterCount);
        sale.value = tx.value;
        sale.eligibleClosing = tx.eligibleClosing;
        RegistryState.check(village.sales.stream().noneMatch(s -> sale.id.equals(s.id)),
                VillageText.source("text.little_village_life.server.7db3ecfa73d5"));
        village.sales.add(sale);
        data.state.nativeBinTransfers.remove(tx.id);
        try {
            data.flush(server);
        } catch (RuntimeException failure) {
            village.sales.removeIf(s -> sale.id.equals(s.id));
            data.state.nativeBinTransfers.put(tx.id, tx);
            throw failure;
        }
        // Logging, m_77762_ and the owner message run only after the flush succeeds; the message
        // is skipped when m_11259_ returns null for the owner UUID.
        data.state.log("Shipping Bin " + sale.id + " : " + sale.cargo.count + " × " + tx.item
                + ", " + sale.value + VillageText.source("text.little_village_life.server.b7c3cb2818e9"));
        data.m_77762_();
        ServerPlayer player = server.m_6846_().m_11259_(UUID.fromString(tx.owner));
        if (player != null) {
            BoubousCore.tell(player, VillageText.source("text.little_village_life.server.7a336cf3b541") + sale.cargo.count
                    + " × " + tx.label + VillageText.source("text.little_village_life.server.68e242fb017c")
                    + tx.value + VillageText.source("text.little_village_life.server.24acb85f5749"));
        }
    }

    /**
     * A count of zero means the whole stack was sold, so only an empty slot matches; otherwise the
     * count must match, m_150942_ must accept the stack rebuilt from itemNbt, and a parse failure
     * counts as no match.
     */
    private static boolean isSnapshot(ItemStack current, RegistryState.NativeBinTransfer tx, int count) {
        if (count == 0) return current.m_41619_();
        if (current.m_41619_() || current.m_41613_() != count) return false;
        try {
            ItemStack sample = ItemStack.m_41712_(TagParser.m_129359_(tx.itemNbt));
            return ItemStack.m_150942_(current, sample);
        } catch (Exception ignored) {
            return false;
        }
    }

    /**
     * Writes the bin inventories as "data" plus "DataVersion" to data/shippingbin.dat through
     * VillageData.atomicNbt; an IOException becomes UncheckedIOException so the callers'
     * RuntimeException rollbacks run.
     */
    private static void flushNative(MinecraftServer server, ShippingBinInventories bins) {
        CompoundTag root = new CompoundTag();
        root.m_128365_("data", bins.m_7176_(new CompoundTag()));
        root.m_128405_("DataVersion", SharedConstants.m_183709_().m_183476_().m_193006_());
        Path target = server.m_129843_(LevelResource.f_78182_).resolve("data/shippingbin.dat");
        try {
            VillageData.atomicNbt(root, target);
        } catch (IOException failure) {
            throw new UncheckedIOException(VillageText.source("text.little_village_life.server.d9277f2d5b83"), failure);
        }
    }
}
