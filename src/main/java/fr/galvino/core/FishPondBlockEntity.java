/*
 * Runs a pond that turns a stack of fish plus kelp into roe over time when water is beside it.
 * Three slots hold fish, kelp feed and roe. tick advances a progress counter while FishPondPolicy
 * reports the pond ready and the roe slot has room; on reaching FishPondPolicy.TICKS it consumes
 * one kelp and adds one roe. Players fill and empty the slots through interact, and automation
 * reaches them through side-dependent capability views. Contents and progress are saved to NBT.
 */
package fr.galvino.core;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.Containers;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.items.IItemHandler;
import net.minecraftforge.items.ItemHandlerHelper;
import net.minecraftforge.items.ItemStackHandler;
import net.minecraftforge.registries.ForgeRegistries;

public final class FishPondBlockEntity extends BlockEntity {
    /**
     * Slot indices into items; progress counts ticks toward FishPondPolicy.TICKS and is reset
     * whenever the pond stops being ready.
     */
    private static final int FISH = 0, FEED = 1, ROE = 2; private int progress;
    private final ItemStackHandler items = new ItemStackHandler(3) {
        // The fish slot accepts only items FishPondPolicy maps to a non-blank roe id, the feed
        // slot only kelp, and the roe slot nothing; tick writes roe with setStackInSlot, which
        // skips this check.
        @Override public boolean isItemValid(int slot, ItemStack stack) { return switch (slot) {
            case FISH -> !FishPondPolicy.roeFor(id(stack)).isBlank();
            case FEED -> "minecraft:kelp".equals(id(stack));
            default -> false;
        }; }
        // Any change marks the block entity dirty so it gets saved.
        @Override protected void onContentsChanged(int slot) { m_6596_(); }
    };
    /**
     * Input exposes fish and feed for insertion, output exposes the roe slot for extraction, and
     * all exposes the three slots with both flags; SlotView still limits inserts to fish and feed
     * and extracts to roe.
     */
    private LazyOptional<IItemHandler> input = LazyOptional.of(() -> new SlotView(new int[]{FISH, FEED}, true, false));
    private LazyOptional<IItemHandler> output = LazyOptional.of(() -> new SlotView(new int[]{ROE}, false, true));
    private LazyOptional<IItemHandler> all = LazyOptional.of(() -> new SlotView(new int[]{FISH, FEED, ROE}, true, true));

    FishPondBlockEntity(BlockPos position, BlockState state) { super(ArtisanMachines.POND_ENTITY.get(), position, state); }

    /**
     * Returns the registry id string, or an empty string for an empty stack or an unregistered
     * item, so policy lookups never see null.
     */
    private static String id(ItemStack stack) {
        if (stack.m_41619_()) return "";
        ResourceLocation key = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        return key == null ? "" : key.toString();
    }
    public boolean besideWater() {
        if (f_58857_ == null) return false;
        // Checks only the four horizontal neighbours for fluid in the FluidTags.f_13131_ tag; the
        // blocks above and below are ignored.
        for (Direction direction : Direction.Plane.HORIZONTAL) if (f_58857_.m_6425_(f_58858_.m_121945_(direction)).m_205070_(FluidTags.f_13131_)) return true;
        return false;
    }
    private ItemStack product() {
        String roeId = FishPondPolicy.roeFor(id(items.getStackInSlot(FISH))); if (roeId.isBlank()) return ItemStack.f_41583_;
        Item roe = ForgeRegistries.ITEMS.getValue(new ResourceLocation(roeId)); if (roe == null) return ItemStack.f_41583_;
        // The roe inherits a copy of the fish stack's "quality_food" compound, but only when that
        // compound carries a "quality" key.
        ItemStack result = new ItemStack(roe); CompoundTag quality = items.getStackInSlot(FISH).m_41737_("quality_food");
        if (quality != null && quality.m_128441_("quality")) result.m_41784_().m_128365_("quality_food", quality.m_6426_());
        return result;
    }
    private boolean roomFor(ItemStack produced) {
        if (produced.m_41619_()) return false; ItemStack slot = items.getStackInSlot(ROE);
        // Room means an empty roe slot, or one holding a matching stack below its max size; an
        // empty product never has room.
        return slot.m_41619_() || ItemStack.m_150942_(slot, produced) && slot.m_41613_() < slot.m_41741_();
    }
    private boolean ready() {
        ItemStack fish = items.getStackInSlot(FISH);
        // Room is checked against the product the current fish would give, so a roe slot holding a
        // different roe blocks production until it is emptied.
        return FishPondPolicy.ready(id(fish), fish.m_41613_(), items.getStackInSlot(FEED).m_41613_(), besideWater()) && roomFor(product());
    }
    public static void tick(Level level, BlockPos position, BlockState state, FishPondBlockEntity pond) {
        if (level.f_46443_) return;
        // Progress drops to zero whenever the pond is not ready, and the entity is marked dirty
        // only if the value actually changed.
        if (!pond.ready()) { if (pond.progress != 0) { pond.progress = 0; pond.m_6596_(); } return; }
        if (++pond.progress >= FishPondPolicy.TICKS) {
            // The product is built before the feed is taken. The roe slot is grown by one rather
            // than replaced, which holds because ready() already confirmed the stacks match.
            ItemStack produced = pond.product();
            pond.items.extractItem(FEED, 1, false);
            ItemStack result = pond.items.getStackInSlot(ROE);
            if (result.m_41619_()) pond.items.setStackInSlot(ROE, produced);
            else { ItemStack next = result.m_41777_(); next.m_41769_(1); pond.items.setStackInSlot(ROE, next); }
            // After producing, resets progress, marks the entity dirty and calls level.m_46717_
            // with this position and block.
            pond.progress = 0; pond.m_6596_(); level.m_46717_(position, state.m_60734_());
        } else if (pond.progress % 20 == 0) pond.m_6596_();
    }
    public void interact(ServerPlayer player) {
        ItemStack held = player.m_21205_();
        if (!held.m_41619_()) {
            // Kelp goes to feed and anything else to fish; an item the chosen slot rejects is
            // refused with a message before any insert.
            int slot = "minecraft:kelp".equals(id(held)) ? FEED : FISH;
            if (!items.isItemValid(slot, held)) { BoubousCore.tell(player, VillageText.source("text.little_village_life.server.636fdcb4cd49")); return; }
            // accepted is what the handler took. For example, holding 10 with room for 4 gives a
            // remainder of 6 and accepted 4; the held stack shrinks by that amount unless m_7500_
            // is true.
            ItemStack remainder = items.insertItem(slot, held, false); int accepted = held.m_41613_() - remainder.m_41613_();
            if (accepted <= 0) { BoubousCore.tell(player, VillageText.source("text.little_village_life.server.73f113302c02")); return; }
            if (!player.m_7500_()) held.m_41774_(accepted);
            BoubousCore.tell(player, "§a" + accepted + VillageText.source("text.little_village_life.server.a1d0ed5ef9d5")); return;
        }
        // With an empty hand, roe is taken first; fish, and then feed, are taken only when m_6144_
        // is true and no roe is present.
        int extractSlot = !items.getStackInSlot(ROE).m_41619_() ? ROE : player.m_6144_() && !items.getStackInSlot(FISH).m_41619_() ? FISH :
            player.m_6144_() && !items.getStackInSlot(FEED).m_41619_() ? FEED : -1;
        // Removing fish or feed restarts progress; taking roe does not.
        if (extractSlot >= 0) { ItemHandlerHelper.giveItemToPlayer(player, items.extractItem(extractSlot, 64, false)); if (extractSlot != ROE) progress = 0; m_6596_(); return; }
        // Status checks run in order: water, at least FishPondPolicy.BREEDERS fish, feed present,
        // then progress as a truncated percentage; for example, a third of TICKS shows 33 %.
        if (!besideWater()) BoubousCore.tell(player, VillageText.source("text.little_village_life.server.81d6653deca5"));
        else if (items.getStackInSlot(FISH).m_41613_() < FishPondPolicy.BREEDERS) BoubousCore.tell(player, VillageText.source("text.little_village_life.server.8c82fa2db188"));
        else if (items.getStackInSlot(FEED).m_41619_()) BoubousCore.tell(player, VillageText.source("text.little_village_life.server.e0461c60d7ac"));
        else BoubousCore.tell(player, VillageText.source("text.little_village_life.server.30b6f67967db") + progress * 100 / FishPondPolicy.TICKS + " %.");
    }
    public int comparatorSignal() {
        // Scales the roe count to 1-15, rounding up so any roe gives at least 1: 1 of 64 gives 1,
        // 32 of 64 gives 8, and a full 64 gives 15.
        ItemStack stack = items.getStackInSlot(ROE); return stack.m_41619_() ? 0 : Math.max(1, (int) Math.ceil(15.0 * stack.m_41613_() / stack.m_41741_()));
    }
    public void dropContents() {
        // Drops only on the server; each slot is extracted directly from items, bypassing
        // SlotView's limits, and spawned at the block's centre.
        if (f_58857_ == null || f_58857_.f_46443_) return;
        for (int slot = 0; slot < 3; slot++) { ItemStack stack = items.extractItem(slot, 64, false); if (!stack.m_41619_()) Containers.m_18992_(f_58857_, f_58858_.m_123341_()+.5, f_58858_.m_123342_()+.5, f_58858_.m_123343_()+.5, stack); }
    }
    @Override protected void m_183515_(CompoundTag tag) { super.m_183515_(tag); tag.m_128365_("Items", items.serializeNBT()); tag.m_128405_("Progress", progress); }
    /**
     * A negative stored progress is clamped to 0.
     */
    @Override public void m_142466_(CompoundTag tag) { super.m_142466_(tag); items.deserializeNBT(tag.m_128469_("Items")); progress = Math.max(0, tag.m_128451_("Progress")); }
    @Override public <T> LazyOptional<T> getCapability(Capability<T> capability, @Nullable Direction direction) {
        // A null side gets the full view, the bottom face gets the roe output, and every other
        // face gets the fish and feed input.
        if (capability == ForgeCapabilities.ITEM_HANDLER) return (direction == null ? all : direction == Direction.DOWN ? output : input).cast();
        return super.getCapability(capability, direction);
    }
    @Override public void invalidateCaps() { super.invalidateCaps(); input.invalidate(); output.invalidate(); all.invalidate(); }
    /**
     * Fresh LazyOptionals are built because the ones invalidated in invalidateCaps cannot be
     * reused.
     */
    @Override public void reviveCaps() { super.reviveCaps(); input = LazyOptional.of(() -> new SlotView(new int[]{FISH, FEED}, true, false)); output = LazyOptional.of(() -> new SlotView(new int[]{ROE}, false, true)); all = LazyOptional.of(() -> new SlotView(new int[]{FISH, FEED, ROE}, true, true)); }
    /**
     * Maps a view's slot number to a real slot through slots and applies its insert and extract
     * flags on top of the handler's own rules.
     */
    private final class SlotView implements IItemHandler {
        private final int[] slots; private final boolean mayInsert; private final boolean mayExtract;
        private SlotView(int[] slots, boolean mayInsert, boolean mayExtract) { this.slots = slots; this.mayInsert = mayInsert; this.mayExtract = mayExtract; }
        /**
         * Out-of-range view slots throw rather than being ignored.
         */
        private int actual(int slot) { if (slot < 0 || slot >= slots.length) throw new IllegalArgumentException("Invalid fish pond slot: " + slot); return slots[slot]; }
        public int getSlots() { return slots.length; }
        public ItemStack getStackInSlot(int slot) { return items.getStackInSlot(actual(slot)); }
        /**
         * Inserts reach only fish and feed (real slot at most FEED); refused stacks come back
         * unchanged.
         */
        public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) { int real = actual(slot); return mayInsert && real <= FEED ? items.insertItem(real, stack, simulate) : stack; }
        /**
         * Extraction works only on the roe slot; other slots give an empty stack.
         */
        public ItemStack extractItem(int slot, int count, boolean simulate) { int real = actual(slot); return mayExtract && real == ROE ? items.extractItem(real, count, simulate) : ItemStack.f_41583_; }
        public int getSlotLimit(int slot) { return items.getSlotLimit(actual(slot)); }
        public boolean isItemValid(int slot, ItemStack stack) { int real = actual(slot); return mayInsert && real <= FEED && items.isItemValid(real, stack); }
    }
}
