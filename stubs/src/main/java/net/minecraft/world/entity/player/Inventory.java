// Stand-in for Minecraft 1.20.1's Inventory: only the members this mod calls.
package net.minecraft.world.entity.player;

import java.util.List;

import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

/**
 * A player's 36 slots (0-8 the hotbar), then 4 armour slots (36-39, feet to head) and the
 * offhand (40), with the selected hotbar slot.
 */
public class Inventory implements Container {
    public static final int INVENTORY_SIZE = 36;
    /** items */
    public final NonNullList<ItemStack> f_35974_ = NonNullList.m_122780_(INVENTORY_SIZE, ItemStack.f_41583_);
    /** armor */
    public final NonNullList<ItemStack> f_35975_ = NonNullList.m_122780_(4, ItemStack.f_41583_);
    /** offhand */
    public final NonNullList<ItemStack> f_35976_ = NonNullList.m_122780_(1, ItemStack.f_41583_);
    private final List<NonNullList<ItemStack>> compartments = List.of(f_35974_, f_35975_, f_35976_);
    /** selected: the hotbar slot held in the main hand. */
    public int f_35977_;
    /** player */
    public final Player f_35978_;

    public Inventory(Player player) {
        this.f_35978_ = player;
    }

    /** getSelected: the main-hand stack. */
    public ItemStack m_36056_() {
        return f_35977_ >= 0 && f_35977_ < 9 ? f_35974_.get(f_35977_) : ItemStack.f_41583_;
    }

    /** getFreeSlot: the first empty main slot, or -1. */
    public int m_36062_() {
        for (int i = 0; i < f_35974_.size(); i++) if (f_35974_.get(i).m_41619_()) return i;
        return -1;
    }

    /**
     * add: merges the stack into matching stacks, then into free slots, shrinking it by what was
     * taken. True when all of it fitted (creative players take everything).
     */
    public boolean m_36054_(ItemStack stack) {
        if (stack.m_41619_()) return false;
        for (int i = 0; i < f_35974_.size() && !stack.m_41619_(); i++) {
            ItemStack there = f_35974_.get(i);
            if (there.m_41619_() || !ItemStack.m_150942_(there, stack)) continue;
            int room = Math.min(there.m_41741_(), m_6893_()) - there.m_41613_();
            int moved = Math.min(room, stack.m_41613_());
            if (moved <= 0) continue;
            there.m_41769_(moved);
            stack.m_41774_(moved);
        }
        for (int i = 0; i < f_35974_.size() && !stack.m_41619_(); i++) {
            if (!f_35974_.get(i).m_41619_()) continue;
            int moved = Math.min(Math.min(stack.m_41741_(), m_6893_()), stack.m_41613_());
            ItemStack placed = stack.m_41777_();
            placed.m_41764_(moved);
            f_35974_.set(i, placed);
            stack.m_41774_(moved);
        }
        if (!stack.m_41619_() && f_35978_.m_7500_()) stack.m_41764_(0);
        m_6596_();
        return stack.m_41619_();
    }

    @Override
    public int m_6643_() { return f_35974_.size() + f_35975_.size() + f_35976_.size(); }

    @Override
    public ItemStack m_8020_(int slot) {
        for (NonNullList<ItemStack> part : compartments) {
            if (slot < part.size()) return part.get(slot);
            slot -= part.size();
        }
        return ItemStack.f_41583_;
    }

    @Override
    public void m_6836_(int slot, ItemStack stack) {
        for (NonNullList<ItemStack> part : compartments) {
            if (slot < part.size()) { part.set(slot, stack); return; }
            slot -= part.size();
        }
    }

    /** save: one compound per non-empty slot with its "Slot" byte (armour from 100, offhand 150). */
    public ListTag m_36026_(ListTag list) {
        write(list, f_35974_, 0);
        write(list, f_35975_, 100);
        write(list, f_35976_, 150);
        return list;
    }

    private static void write(ListTag list, NonNullList<ItemStack> part, int base) {
        for (int i = 0; i < part.size(); i++) {
            if (part.get(i).m_41619_()) continue;
            CompoundTag tag = new CompoundTag();
            tag.m_128344_("Slot", (byte) (base + i));
            part.get(i).m_41739_(tag);
            list.add(tag);
        }
    }

    /** load: clears every slot, then reads the saved ones. */
    public void m_36035_(ListTag list) {
        for (NonNullList<ItemStack> part : compartments) for (int i = 0; i < part.size(); i++) part.set(i, ItemStack.f_41583_);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag tag = list.m_128728_(i);
            int slot = tag.m_128445_("Slot") & 255;
            ItemStack stack = ItemStack.m_41712_(tag);
            if (stack.m_41619_()) continue;
            if (slot < f_35974_.size()) f_35974_.set(slot, stack);
            else if (slot >= 100 && slot < 100 + f_35975_.size()) f_35975_.set(slot - 100, stack);
            else if (slot >= 150 && slot < 150 + f_35976_.size()) f_35976_.set(slot - 150, stack);
        }
    }

    @Override
    public boolean m_6542_(Player player) { return player == f_35978_ && !player.m_213877_(); }
}
