// Stand-in for the Shipping Bin mod's CommonHandler: only the members this mod calls.
package tfar.shippingbin.inventory;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.item.ItemStack;

/** A fixed number of item slots; onChange runs after every change (the owner marks its data dirty). */
public class CommonHandler {
    private final ItemStack[] stacks;
    private final Runnable onChange;

    public CommonHandler(int size, Runnable onChange) {
        this.stacks = new ItemStack[size];
        java.util.Arrays.fill(stacks, ItemStack.f_41583_);
        this.onChange = onChange;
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
