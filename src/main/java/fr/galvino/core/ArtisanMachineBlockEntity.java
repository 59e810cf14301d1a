/*
 * Runs an artisan machine whose recipes ArtisanRecipeBook supplies for the block's kind. Four
 * slots hold the ingredient, a secondary input, the product and a returned remainder. The server
 * tick looks up the recipe from the two input slots and counts progress while the result fits; on
 * completion it consumes the inputs and deposits the outputs. Players load and empty the machine
 * by hand through interact, while automation sees side-dependent SlotView wrappers over the same
 * handler, which the capability methods invalidate and rebuild. Inventory and progress are saved
 * to NBT.
 */
package fr.galvino.core;

import java.util.Optional;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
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

public final class ArtisanMachineBlockEntity extends BlockEntity {
    /**
     * Indices into items; SlotView relies on their order, treating indices up to SECONDARY as
     * inputs and indices from OUTPUT on as outputs.
     */
    static final int INGREDIENT = 0;
    static final int SECONDARY = 1;
    static final int OUTPUT = 2;
    static final int RETURN = 3;

    /**
     * Ticks spent on the current craft; reset to 0 when no recipe can finish, after each
     * completion, and when a player takes out an input.
     */
    private int progress;
    /**
     * Only the two input slots pass the handler's own validation, and only for what
     * ArtisanRecipeBook allows for this kind; the output slots are filled through setStackInSlot
     * in add, which does not consult isItemValid.
     */
    private final ItemStackHandler items = new ItemStackHandler(4) {
        @Override
        public boolean isItemValid(int slot, ItemStack stack) {
            return switch (slot) {
                case INGREDIENT -> ArtisanRecipeBook.acceptsIngredient(kind(), id(stack));
                case SECONDARY -> ArtisanRecipeBook.acceptsSecondary(kind(), id(stack));
                default -> false;
            };
        }

        @Override
        protected void onContentsChanged(int slot) {
            // Every slot change marks the block entity dirty so the inventory is saved.
            m_6596_();
        }
    };
    /**
     * Each view is created lazily: input only inserts, output only extracts, and all does both,
     * subject to the slot-range checks in SlotView.
     */
    private LazyOptional<IItemHandler> input = LazyOptional.of(() -> new SlotView(new int[]{INGREDIENT, SECONDARY}, true, false));
    private LazyOptional<IItemHandler> output = LazyOptional.of(() -> new SlotView(new int[]{OUTPUT, RETURN}, false, true));
    private LazyOptional<IItemHandler> all = LazyOptional.of(() -> new SlotView(new int[]{INGREDIENT, SECONDARY, OUTPUT, RETURN}, true, true));

    public ArtisanMachineBlockEntity(BlockPos pos, BlockState state) {
        super(ArtisanMachines.BLOCK_ENTITY.get(), pos, state);
    }

    /**
     * Casts the current block, so the block entity must sit on an ArtisanMachineBlock.
     */
    private ArtisanRecipeBook.Kind kind() {
        return ((ArtisanMachineBlock) m_58900_().m_60734_()).kind();
    }

    /**
     * Empty stacks and items with no registry key map to the empty string, which the recipe book
     * receives unchanged.
     */
    private static String id(ItemStack stack) {
        if (stack.m_41619_()) return "";
        var key = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        return key == null ? "" : key.toString();
    }

    /**
     * The lookup uses both item ids and both stack counts, read from the live slots on every call.
     */
    private Optional<ArtisanRecipeBook.Recipe> currentRecipe() {
        ItemStack primary = items.getStackInSlot(INGREDIENT);
        ItemStack secondary = items.getStackInSlot(SECONDARY);
        return ArtisanRecipeBook.find(kind(), id(primary), primary.m_41613_(), id(secondary), secondary.m_41613_());
    }

    /**
     * An id that resolves to null yields an empty stack, which fits() then rejects.
     */
    private static ItemStack create(String item, int count) {
        Item resolved = ForgeRegistries.ITEMS.getValue(new ResourceLocation(item));
        return resolved == null ? ItemStack.f_41583_ : new ItemStack(resolved, count);
    }

    /**
     * Only a quality_food tag containing a quality entry is copied onto the product, and only when
     * the product is not empty.
     */
    private ItemStack product(ArtisanRecipeBook.Recipe recipe) {
        ItemStack output = create(recipe.output(), recipe.outputCount());
        // The ingredient's quality carries over to the product.
        CompoundTag quality = items.getStackInSlot(INGREDIENT).m_41737_("quality_food");
        if (quality != null && !output.m_41619_() && quality.m_128441_("quality")) {
            output.m_41784_().m_128365_("quality_food", quality.m_6426_());
        }
        return output;
    }

    /**
     * An empty product never fits, so a recipe whose output cannot be resolved never progresses. A
     * filled slot accepts only the same item with identical tags, up to its max stack: 60 of a
     * 64-stack plus a 5-item product gives 65 and fails.
     */
    private boolean fits(int slot, ItemStack stack) {
        if (stack.m_41619_()) return false;
        ItemStack existing = items.getStackInSlot(slot);
        return existing.m_41619_()
                || ItemStack.m_150942_(existing, stack)
                        && existing.m_41613_() + stack.m_41613_() <= existing.m_41741_();
    }

    /**
     * A blank remainder means the recipe returns nothing; otherwise one remainder item must also
     * fit in RETURN.
     */
    private boolean canFinish(ArtisanRecipeBook.Recipe recipe) {
        return fits(OUTPUT, product(recipe))
                && (recipe.remainder().isBlank() || fits(RETURN, create(recipe.remainder(), 1)));
    }

    /**
     * Assumes fits() already passed. The existing stack is copied, grown and set back, so the
     * handler's onContentsChanged fires.
     */
    private void add(int slot, ItemStack stack) {
        ItemStack existing = items.getStackInSlot(slot);
        if (existing.m_41619_()) {
            items.setStackInSlot(slot, stack);
            return;
        }

        ItemStack merged = existing.m_41777_();
        merged.m_41769_(stack.m_41613_());
        items.setStackInSlot(slot, merged);
    }

    private void finish(ArtisanRecipeBook.Recipe recipe) {
        // The product is built before the ingredient is extracted because product() reads the
        // quality tag from the ingredient slot, which may be empty afterwards.
        ItemStack output = product(recipe);
        items.extractItem(INGREDIENT, recipe.inputCount(), false);
        if (recipe.secondaryCount() > 0) items.extractItem(SECONDARY, recipe.secondaryCount(), false);
        add(OUTPUT, output);
        if (!recipe.remainder().isBlank()) {
            add(RETURN, create(recipe.remainder(), 1));
        }

        progress = 0;
        m_6596_();
        if (f_58857_ != null) {
            // Neighbours are told about the change so comparators reading comparatorSignal update.
            f_58857_.m_46717_(f_58858_, m_58900_().m_60734_());
        }
    }

    public static void tick(Level level, BlockPos position, BlockState state, ArtisanMachineBlockEntity machine) {
        // Recipes run only on the server copy.
        if (level.f_46443_) return;
        Optional<ArtisanRecipeBook.Recipe> recipe = machine.currentRecipe();
        // Progress is dropped as soon as the inputs match no recipe or the outputs are blocked,
        // and the entity is marked dirty only if progress actually changes.
        if (recipe.isEmpty() || !machine.canFinish(recipe.get())) {
            if (machine.progress != 0) {
                machine.progress = 0;
                machine.m_6596_();
            }
            return;
        }

        // Progress is not tied to one recipe: if the inputs change to another valid recipe, the
        // count carries over toward the new recipe's ticks.
        machine.progress++;
        // With a ticks value of 1, the recipe completes on the first server tick.
        if (machine.progress >= recipe.get().ticks()) {
            machine.finish(recipe.get());
        } else if (machine.progress % 20 == 0) {
            machine.m_6596_();
        }
    }

    public void interact(ServerPlayer player) {
        ItemStack carried = player.m_21205_();
        if (!carried.m_41619_()) {
            // Items the recipe book accepts as an ingredient go to INGREDIENT; everything else is
            // tried as a secondary and refused if that slot's validation rejects it.
            int target = ArtisanRecipeBook.acceptsIngredient(kind(), id(carried)) ? INGREDIENT : SECONDARY;
            if (!items.isItemValid(target, carried)) {
                BoubousCore.tell(player, VillageText.source("text.little_village_life.server.1aa9ce9d849f"));
                return;
            }

            // insertItem returns what did not fit, so the difference is the number actually
            // stored; nothing is stored when the slot holds a different item or is already full.
            ItemStack remaining = items.insertItem(target, carried, false);
            int inserted = carried.m_41613_() - remaining.m_41613_();
            if (inserted <= 0) {
                BoubousCore.tell(player, VillageText.source("text.little_village_life.server.7220c4e078ea"));
                return;
            }

            // Creative players keep their held stack.
            if (!player.m_7500_()) carried.m_41774_(inserted);
            BoubousCore.tell(player, "§a" + inserted + VillageText.source("text.little_village_life.server.42724cfe19e8"));
            return;
        }

        // Empty hand: take finished goods first, inputs only while sneaking.
        int extract = !items.getStackInSlot(OUTPUT).m_41619_() ? OUTPUT
                : !items.getStackInSlot(RETURN).m_41619_() ? RETURN
                : player.m_6144_() && !items.getStackInSlot(INGREDIENT).m_41619_() ? INGREDIENT
                : player.m_6144_() && !items.getStackInSlot(SECONDARY).m_41619_() ? SECONDARY : -1;
        if (extract >= 0) {
            // Up to 64 items leave the chosen slot; giveItemToPlayer deals with anything the
            // player cannot hold.
            ItemHandlerHelper.giveItemToPlayer(player, items.extractItem(extract, 64, false));
            // Removing an input restarts the craft.
            if (extract == INGREDIENT || extract == SECONDARY) progress = 0;
            m_6596_();
            return;
        }

        Optional<ArtisanRecipeBook.Recipe> recipe = currentRecipe();
        if (recipe.isPresent()) {
            // The percentage is truncated: 150 of 300 ticks reads 50.
            int percent = progress * 100 / recipe.get().ticks();
            BoubousCore.tell(player, VillageText.source("text.little_village_life.server.ca935efbf99f") + percent + VillageText.source("text.little_village_life.server.21619a7ee097"));
        } else {
            BoubousCore.tell(player, VillageText.source("text.little_village_life.server.0cea6567976f") + VillageText.source("text.little_village_life.server.a22ab59ea0c2"));
        }
    }

    public int comparatorSignal() {
        ItemStack output = items.getStackInSlot(OUTPUT);
        // Scales the output stack to a signal from 1 to 15, rounding up so that any non-empty
        // output gives at least 1: 1 of 64 gives 1, 32 of 64 gives 8, and a full stack gives 15.
        return output.m_41619_() ? 0 : Math.max(1, (int) Math.ceil(15.0 * output.m_41613_() / output.m_41741_()));
    }

    public void dropContents() {
        // Runs only on the server; each of the four slots is emptied, up to 64 items per slot,
        // into item entities spawned at the block's centre.
        if (f_58857_ == null || f_58857_.f_46443_) return;
        for (int slot = 0; slot < 4; slot++) {
            ItemStack extracted = items.extractItem(slot, 64, false);
            if (!extracted.m_41619_()) {
                Containers.m_18992_(f_58857_, f_58858_.m_123341_() + 0.5, f_58858_.m_123342_() + 0.5,
                        f_58858_.m_123343_() + 0.5, extracted);
            }
        }
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        tag.m_128365_("Items", items.serializeNBT());
        tag.m_128405_("Progress", progress);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        items.deserializeNBT(tag.m_128469_("Items"));
        // A missing Progress tag reads as 0, and a negative stored value is clamped to 0.
        progress = Math.max(0, tag.m_128451_("Progress"));
    }

    @Override
    public <T> LazyOptional<T> getCapability(Capability<T> capability, @Nullable Direction side) {
        if (capability == ForgeCapabilities.ITEM_HANDLER) {
            // A null side exposes all four slots, the bottom face only the outputs, and every
            // other face only the inputs.
            return (side == null ? all : side == Direction.DOWN ? output : input).cast();
        }
        return super.getCapability(capability, side);
    }

    @Override
    public void invalidateCaps() {
        super.invalidateCaps();
        // Invalidated optionals cannot be reused, so reviveCaps builds fresh ones with the same
        // slot layouts.
        input.invalidate();
        output.invalidate();
        all.invalidate();
    }

    @Override
    public void reviveCaps() {
        super.reviveCaps();
        input = LazyOptional.of(() -> new SlotView(new int[]{INGREDIENT, SECONDARY}, true, false));
        output = LazyOptional.of(() -> new SlotView(new int[]{OUTPUT, RETURN}, false, true));
        all = LazyOptional.of(() -> new SlotView(new int[]{INGREDIENT, SECONDARY, OUTPUT, RETURN}, true, true));
    }

    /**
     * Maps a view's own slot numbers onto the shared handler. Even when a view allows both
     * directions, insertion only reaches INGREDIENT and SECONDARY and extraction only reaches
     * OUTPUT and RETURN, so the unsided view cannot pull inputs out.
     */
    private final class SlotView implements IItemHandler {
        private final int[] slots;
        private final boolean mayInsert;
        private final boolean mayExtract;

        private SlotView(int[] slots, boolean mayInsert, boolean mayExtract) {
            this.slots = slots;
            this.mayInsert = mayInsert;
            this.mayExtract = mayExtract;
        }

        private int actual(int slot) {
            // A view slot outside the view's own array throws rather than touching another slot.
            if (slot < 0 || slot >= slots.length) {
                throw new IllegalArgumentException("Invalid machine slot: " + slot);
            }
            return slots[slot];
        }

        @Override
        public int getSlots() {
            return slots.length;
        }

        @Override
        public ItemStack getStackInSlot(int slot) {
            return items.getStackInSlot(actual(slot));
        }

        @Override
        public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
            int actual = actual(slot);
            // A refused insertion returns the stack unchanged, signalling that nothing was taken.
            return !mayInsert || actual > SECONDARY ? stack : items.insertItem(actual, stack, simulate);
        }

        @Override
        public ItemStack extractItem(int slot, int amount, boolean simulate) {
            int actual = actual(slot);
            return !mayExtract || actual < OUTPUT ? ItemStack.f_41583_ : items.extractItem(actual, amount, simulate);
        }

        @Override
        public int getSlotLimit(int slot) {
            return items.getSlotLimit(actual(slot));
        }

        @Override
        public boolean isItemValid(int slot, ItemStack stack) {
            int actual = actual(slot);
            return mayInsert && actual <= SECONDARY && items.isItemValid(actual, stack);
        }
    }
}
