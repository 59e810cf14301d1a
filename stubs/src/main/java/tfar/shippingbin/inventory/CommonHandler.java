// Stand-in for the Shipping Bin mod's CommonHandler: only the members this mod calls.
package tfar.shippingbin.inventory;

import java.util.function.Predicate;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.item.ItemStack;

/**
 * A fixed number of item slots; onChange runs after every change (the owner marks its data dirty).
 * valid says which stacks a player or a hopper may put in ($isValid, $insertStack).
 */
public class CommonHandler {
    private final ItemStack[] stacks;
    private final Runnable onChange;
    private final Predicate<ItemStack> valid;

    public CommonHandler(int size, Runnable onChange) {
        this(size, onChange, stack -> true);
    }

    public CommonHandler(int size, Runnable onChange, Predicate<ItemStack> valid) {
        this.stacks = new ItemStack[size];
        java.util.Arrays.fill(stacks, ItemStack.f_41583_);
        this.onChange = onChange;
        this.valid = valid;
    }

    public boolean $isValid(ItemStack stack) {
        return valid.test(stack);
    }

    /** Puts what fits of stack into the slot (merging with a like stack); returns the rest. */
    public ItemStack $insertStack(int slot, ItemStack stack, boolean simulate) {
        if (stack.m_41619_() || !$isValid(stack)) return stack;
        ItemStack there = stacks[slot];
        if (!there.m_41619_() && !ItemStack.m_150942_(there, stack)) return stack;
        int room = stack.m_41741_() - (there.m_41619_() ? 0 : there.m_41613_());
        int moved = Math.min(room, stack.m_41613_());
        if (moved <= 0) return stack;
        if (!simulate) {
            ItemStack placed = stack.m_41777_();
            placed.m_41764_(moved + (there.m_41619_() ? 0 : there.m_41613_()));
            $setStack(slot, placed);
        }
        ItemStack rest = stack.m_41777_();
        rest.m_41774_(moved);
        return rest.m_41619_() ? ItemStack.f_41583_ : rest;
    }

    public int $getSlotCount() {
        return stacks.length;
    }

    public ItemStack $getStack(int slot) {
        return stacks[slot];
    }

    public void $setStack(int slot, ItemStack stack) {
        stacks[slot] = stack;
        onChange.run();
    }

    /** A stack in a slot changed in place. */
    public void $setChanged() {
        onChange.run();
    }

    /** Non-empty slots as {Slot, item...} compounds. */
    public ListTag save() {
        ListTag list = new ListTag();
        for (int slot = 0; slot < stacks.length; slot++) {
            if (stacks[slot].m_41619_()) continue;
            CompoundTag entry = stacks[slot].m_41739_(new CompoundTag());
            entry.m_128405_("Slot", slot);
            list.add(entry);
        }
        return list;
    }

    public void load(ListTag list) {
        java.util.Arrays.fill(stacks, ItemStack.f_41583_);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.m_128728_(i);
            int slot = entry.m_128451_("Slot");
            if (slot >= 0 && slot < stacks.length) stacks[slot] = ItemStack.m_41712_(entry);
        }
    }
}
