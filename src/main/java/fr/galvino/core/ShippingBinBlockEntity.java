/*
 * Backs the shipping crate with an item handler whose slots are views onto sale records held in
 * the village registry, not onto stored stacks. Every server read goes through village(), which
 * checks that the crate is bound, still present and claimed by exactly one village. Every insert
 * is priced and staged through ShippingBinPolicy, then written with VillageData.flush, and the
 * change is undone with the Mutation if the write fails. The owner, the bin id and a preview copy
 * of the slots are saved with the block entity. Clients and non-server levels read that preview
 * instead of the registry.
 */
package fr.galvino.core;

import java.util.Objects;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.TagParser;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.items.IItemHandler;
import net.minecraftforge.items.ItemStackHandler;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ShippingBinBlockEntity extends BlockEntity {
    /**
     * Registers the crate's block entity type. The block is fetched by ShippingBinBlock.ID with
     * requireNonNull, so the block must already be registered when this supplier runs.
     */
    public static final DeferredRegister<BlockEntityType<?>> TYPES =
            DeferredRegister.create(ForgeRegistries.BLOCK_ENTITY_TYPES, "little_village_life");
    public static final RegistryObject<BlockEntityType<ShippingBinBlockEntity>> TYPE =
            TYPES.register("caisse_expedition", () -> BlockEntityType.Builder.m_155273_(
                    ShippingBinBlockEntity::new,
                    new Block[]{Objects.requireNonNull(ForgeRegistries.BLOCKS.getValue(ShippingBinBlock.ID))}
            ).m_58966_(null));

    /**
     * An empty owner or bin id means the crate is unbound. bind() requires both to be empty, and
     * village() returns null while either is blank.
     */
    private String ownerId = "";
    private String binId = "";
    /**
     * Holds the last seen contents of each slot, indexed like the handler. It is what clients see
     * and what gets saved, while the real contents live in the registry's sales.
     */
    private final ItemStack[] preview = new ItemStack[ShippingBinPolicy.SLOTS];
    private final SaleItemHandler items = new SaleItemHandler();
    /**
     * Rebuilt by reviveCaps after invalidateCaps, because an invalidated LazyOptional cannot be
     * handed out again.
     */
    private LazyOptional<IItemHandler> capability = LazyOptional.of(() -> items);

    public ShippingBinBlockEntity(BlockPos pos, BlockState state) {
        super(TYPE.get(), pos, state);
        // Every slot starts as the empty stack so that preview reads never hit a null entry.
        for (int i = 0; i < preview.length; i++) preview[i] = ItemStack.f_41583_;
    }

    /**
     * Binds the crate only once. The check refuses a second bind, and the fresh random UUID makes
     * each crate's sale ids distinct from other crates of the same owner.
     */
    public void bind(ServerPlayer player) {
        RegistryState.check(ownerId.isEmpty() && binId.isEmpty(), VillageText.source("text.little_village_life.server.ddbc231cddfb"));
        ownerId = BoubousCore.owner(player);
        binId = UUID.randomUUID().toString();
        m_6596_();
    }

    public boolean ownedBy(ServerPlayer player) {
        // Needs both the owner match and a valid village, so a crate whose registry claim is gone
        // stops counting as owned.
        return ownerId.equals(BoubousCore.owner(player)) && village() != null;
    }

    public String binId() { return binId; }

    private RegistryState.Village village() {
        // Returns null unless this is a server level, the crate is bound, and the block at this
        // position is still the shipping crate.
        if (!(f_58857_ instanceof ServerLevel world) || ownerId.isBlank() || binId.isBlank()) return null;
        if (!ShippingBinBlock.ID.equals(ForgeRegistries.BLOCKS.getKey(m_58900_().m_60734_()))) return null;
        RegistryState state = VillageData.get(world.m_7654_()).state;
        RegistryState.Village village = state.villages.get(ownerId);
        // The owner's village must record this position as a caisse_expedition building.
        if (village == null || !"caisse_expedition".equals(village.buildings.get(BoubousCore.posKey(f_58857_, f_58858_)))) return null;
        // The position must be claimed by exactly one village.
        long claims = state.villages.values().stream()
                .filter(v -> "caisse_expedition".equals(v.buildings.get(BoubousCore.posKey(f_58857_, f_58858_))))
                .count();
        return claims == 1 ? village : null;
    }

    private RegistryState.Sale sale(int slot) {
        RegistryState.Village village = village();
        return village == null ? null : ShippingBinPolicy.slot(village, binId, slot);
    }

    /**
     * Scans the slots in order. It returns the first slot holding the same item and tags that
     * still has room for the whole stack; if there is none, it returns the first empty slot, or -1
     * when neither exists. Example: slot 0 is empty and slot 1 holds 60 wheat. Adding 4 wheat
     * gives 64 ≤ 64, so it returns 1. Adding 5 wheat skips slot 1 and returns 0.
     */
    public int slotFor(ItemStack stack) {
        int empty = -1;
        for (int i = 0; i < ShippingBinPolicy.SLOTS; i++) {
            ItemStack current = items.getStackInSlot(i);
            if (current.m_41619_()) {
                if (empty < 0) empty = i;
            } else if (ItemStack.m_150942_(current, stack)
                    && current.m_41613_() + stack.m_41613_() <= Math.min(64, stack.m_41741_())) {
                return i;
            }
        }
        return empty;
    }

    /**
     * Moves cargo from the village depot into a slot's sale, using a quote the caller already
     * obtained. stage re-checks it with fromDepot true, so it also withdraws the stock.
     */
    public void consignFromDepot(RegistryState.Stock cargo, ShippingBinPolicy.Quote quote, int slot) {
        RegistryState.check(village() != null, VillageText.source("text.little_village_life.server.886a2f4d5d49"));
        ServerLevel world = (ServerLevel) f_58857_;
        VillageData data = VillageData.get(world.m_7654_());
        ShippingBinPolicy.Mutation mutation = ShippingBinPolicy.stage(data.state, ownerId, binId, slot, cargo, quote, true);
        // If the flush throws, the staged sale and the withdrawn stock are reverted and the data
        // is marked changed again. The failure is then rethrown to the caller.
        try {
            data.flush(world.m_7654_());
            refreshPreview();
            m_6596_();
        } catch (RuntimeException failure) {
            mutation.rollback();
            data.m_77762_();
            throw failure;
        }
    }

    public IItemHandler itemHandler() { return items; }

    @Override
    public <T> LazyOptional<T> getCapability(Capability<T> requested, Direction side) {
        // Only the item handler capability is served by this crate; every other capability goes to
        // the superclass.
        if (requested == ForgeCapabilities.ITEM_HANDLER) return capability.cast();
        return super.getCapability(requested, side);
    }

    @Override
    public void invalidateCaps() {
        super.invalidateCaps();
        capability.invalidate();
    }

    @Override
    public void reviveCaps() {
        super.reviveCaps();
        capability = LazyOptional.of(() -> items);
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        tag.m_128359_("Owner", ownerId);
        tag.m_128359_("BinId", binId);
        // Refreshes the preview from the registry before writing, so the saved preview matches the
        // current sales. Outside a server level the refresh does nothing and the stored preview is
        // kept.
        refreshPreview();
        ListTag list = new ListTag();
        for (int i = 0; i < preview.length; i++) {
            // Only non-empty slots are written, each tagged with its Slot index.
            if (preview[i].m_41619_()) continue;
            CompoundTag entry = preview[i].m_41739_(new CompoundTag());
            entry.m_128405_("Slot", i);
            list.add(entry);
        }
        tag.m_128365_("PreviewOnly", list);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        ownerId = tag.m_128461_("Owner");
        binId = tag.m_128461_("BinId");
        // Clears every slot first, so slots missing from the list load as empty instead of keeping
        // old contents.
        for (int i = 0; i < preview.length; i++) preview[i] = ItemStack.f_41583_;
        ListTag list = tag.m_128437_("PreviewOnly", 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.m_128728_(i);
            int slot = entry.m_128451_("Slot");
            // Entries with a Slot index outside the preview range are ignored.
            if (slot >= 0 && slot < preview.length) preview[slot] = ItemStack.m_41712_(entry);
        }
    }

    private void refreshPreview() {
        if (!(f_58857_ instanceof ServerLevel)) return;
        for (int i = 0; i < preview.length; i++) preview[i] = items.getStackInSlot(i);
    }

    /**
     * Slot contents are derived from the sale records, not kept in the handler's own stack list.
     * Inserts go through the policy, while extraction and direct setting are refused.
     */
    private final class SaleItemHandler extends ItemStackHandler {
        private SaleItemHandler() { super(ShippingBinPolicy.SLOTS); }

        /**
         * Writes a snapshot of the current derived contents for callers that ask for one.
         */
        @Override public CompoundTag serializeNBT() {
            CompoundTag snapshot = new CompoundTag();
            ListTag list = new ListTag();
            for (int i = 0; i < ShippingBinPolicy.SLOTS; i++) {
                ItemStack stack = getStackInSlot(i);
                if (stack.m_41619_()) continue;
                CompoundTag entry = stack.m_41739_(new CompoundTag());
                entry.m_128405_("Slot", i);
                list.add(entry);
            }
            snapshot.m_128405_("Size", ShippingBinPolicy.SLOTS);
            snapshot.m_128365_("Items", list);
            return snapshot;
        }

        /**
         * Does nothing, so loading handler data can never overwrite the sales held in the
         * registry.
         */
        @Override public void deserializeNBT(CompoundTag ignored) {}

        @Override public ItemStack getStackInSlot(int slot) {
            validateSlotIndex(slot);
            // Outside a server level, returns a copy of the preview so that callers cannot change
            // the preview array through the stack.
            if (!(f_58857_ instanceof ServerLevel)) return preview[slot].m_41777_();
            RegistryState.Sale sale = sale(slot);
            if (sale == null) return ItemStack.f_41583_;
            try {
                // Rebuilds the stack from the sale's stored item data, then sets its count from
                // the sale. Data that cannot be parsed is logged and shown as an empty slot
                // instead of failing the caller.
                ItemStack stack = ItemStack.m_41712_(TagParser.m_129359_(sale.cargo.nbt));
                stack.m_41764_(sale.cargo.count);
                return stack;
            } catch (Exception failure) {
                BoubousCore.LOG.error("Objet illisible dans la caisse {} emplacement {}", binId, slot, failure);
                return ItemStack.f_41583_;
            }
        }

        @Override public boolean isItemValid(int slot, ItemStack stack) {
            if (slot < 0 || slot >= ShippingBinPolicy.SLOTS || stack.m_41619_() || village() == null) return false;
            RegistryState.Sale existing = sale(slot);
            // An occupied slot accepts only the same item with the same tags.
            if (existing != null && !ItemStack.m_150942_(getStackInSlot(slot), stack)) return false;
            // A single unit must have a positive price under the village's orientation. Items the
            // price table does not value are refused.
            return ShippingBinPrices.price(new RegistryState.Stock(
                    "", Objects.toString(ForgeRegistries.ITEMS.getKey(stack.m_41720_())), sampleNbt(stack),
                    stack.m_41786_().getString(), 1), village().orientation) > 0;
        }

        @Override public ItemStack insertItem(int slot, ItemStack incoming, boolean simulate) {
            // Returning the incoming stack unchanged signals that nothing was accepted.
            if (slot < 0 || slot >= ShippingBinPolicy.SLOTS || incoming.m_41619_() || village() == null) return incoming;
            ItemStack current = getStackInSlot(slot);
            if (!current.m_41619_() && !ItemStack.m_150942_(current, incoming)) return incoming;
            // The limit is the smaller of 64 and the item's own maximum stack size, minus what the
            // slot already holds. Example: the slot holds 40 of an item that stacks to 64 and 30
            // are offered, so space is 24, count is 24 and 6 are left over.
            int space = Math.min(64, incoming.m_41741_()) - current.m_41613_();
            int count = Math.min(incoming.m_41613_(), space);
            if (count <= 0) return incoming;
            ResourceLocation itemId = ForgeRegistries.ITEMS.getKey(incoming.m_41720_());
            if (itemId == null) return incoming;
            RegistryState.Stock cargo = new RegistryState.Stock(
                    ShippingBinPolicy.saleId(binId, slot), itemId.toString(), sampleNbt(incoming),
                    incoming.m_41786_().getString(), count);
            ServerLevel world = (ServerLevel) f_58857_;
            VillageData data = VillageData.get(world.m_7654_());
            ShippingBinPolicy.Quote quote;
            // The policy reports a refusal, such as a full lot or a coin cap, as an
            // IllegalArgumentException. In that case nothing is inserted.
            try {
                quote = ShippingBinPolicy.quote(data.state, ownerId, binId, slot, cargo,
                        world.m_7654_().m_129783_().m_46468_(), false);
            } catch (IllegalArgumentException refusal) {
                return incoming;
            }
            ItemStack remainder = incoming.m_41777_();
            remainder.m_41774_(count);
            // A simulated insert stops after the quote, so it changes no state but reports the
            // same remainder a real insert would.
            if (simulate) return remainder;
            ShippingBinPolicy.Mutation mutation = null;
            try {
                mutation = ShippingBinPolicy.stage(data.state, ownerId, binId, slot, cargo, quote, false);
                data.flush(world.m_7654_());
                refreshPreview();
                m_6596_();
                return remainder;
            } catch (Exception failure) {
                if (mutation != null) mutation.rollback();
                data.m_77762_();
                BoubousCore.LOG.error("Automated crate insertion interrupted", failure);
                return incoming;
            }
        }

        @Override public ItemStack extractItem(int slot, int amount, boolean simulate) {
            // Always returns empty: nothing can be pulled out of the crate through the handler.
            return ItemStack.f_41583_;
        }

        @Override public void setStackInSlot(int slot, ItemStack stack) {
            throw new UnsupportedOperationException(VillageText.source("text.little_village_life.server.c9183d0083b2"));
        }

        /**
         * Serialises a one-item copy, so the stored item data does not depend on the stack's
         * count. This lets the policy match lots by comparing item data strings.
         */
        private String sampleNbt(ItemStack stack) {
            ItemStack sample = stack.m_41777_();
            sample.m_41764_(1);
            return sample.m_41739_(new CompoundTag()).toString();
        }
    }
}
