// Stand-in for Minecraft 1.20.1's AbstractContainerMenu: only the members this mod calls.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public abstract class AbstractContainerMenu {
    public final List<Slot> f_38839_ = new ArrayList<>();
    private ItemStack carried = ItemStack.f_41583_;
    private final MenuType<?> menuType;

    /**
     * The container id is not kept in this stub, unlike Minecraft, which stores it in its
     * containerId field.
     */
    protected AbstractContainerMenu(MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
    }

    /** The kind of menu, by which the client picks the screen of a vanilla menu. */
    public MenuType<?> getType() {
        return menuType;
    }

    /** stillValid */
    public abstract boolean m_6875_(Player player);

    /** quickMoveStack: shift-click on the slot at index; returns what moved, empty to stop. */
    public abstract ItemStack m_7648_(Player player, int index);

    /** addSlot */
    protected Slot m_38897_(Slot slot) {
        f_38839_.add(slot);
        return slot;
    }

    /** getSlot */
    public Slot m_38853_(int index) {
        return f_38839_.get(index);
    }

    /** getCarried: the stack on the cursor. */
    public ItemStack m_142621_() {
        return carried;
    }

    /** setCarried */
    public void m_142503_(ItemStack stack) {
        carried = stack;
    }

    /** broadcastChanges: no client is sent anything here. */
    public void m_38946_() {
    }

    /** sendAllDataToRemote */
    public void m_150429_() {
    }

    /** removed: the menu closes; the cursor stack goes back to the player or falls. */
    public void m_6877_(Player player) {
        // This stub returns the cursor stack without checking whether the player is alive or still
        // connected, as Minecraft does for a server player before choosing to drop it.
        if (carried.m_41619_()) return;
        player.m_150109_().m_36054_(carried);
        if (!carried.m_41619_()) player.m_36176_(carried, false);
        carried = ItemStack.f_41583_;
    }

    /**
     * clicked: PICKUP (button 0 whole stack, 1 half or one), QUICK_MOVE, PICKUP_ALL and THROW;
     * index -999 is outside the window, where PICKUP drops the cursor stack.
     */
    public void m_150399_(int slotIndex, int button, ClickType type, Player player) {
        if (type == ClickType.PICKUP && slotIndex == -999) {
            if (carried.m_41619_()) return;
            if (button == 0) {
                player.m_36176_(carried, true);
                carried = ItemStack.f_41583_;
            } else {
                player.m_36176_(carried.m_41620_(1), true);
            }
            return;
        }
        if (slotIndex < 0 || slotIndex >= f_38839_.size()) return;
        Slot slot = f_38839_.get(slotIndex);
        switch (type) {
            case PICKUP -> pickup(slot, button, player);
            case QUICK_MOVE -> {
                if (!slot.m_8010_(player)) return;
                ItemStack moved = m_7648_(player, slotIndex);
                while (!moved.m_41619_() && ItemStack.m_41656_(slot.m_7993_(), moved)) moved = m_7648_(player, slotIndex);
            }
            // A single pass over the slots in order, unlike Minecraft, which first takes from
            // partial stacks and only then from full ones.
            case PICKUP_ALL -> {
                if (carried.m_41619_()) return;
                for (Slot other : f_38839_) {
                    if (carried.m_41613_() >= carried.m_41741_()) break;
                    ItemStack stack = other.m_7993_();
                    if (stack.m_41619_() || !ItemStack.m_150942_(stack, carried) || !other.m_8010_(player)) continue;
                    int take = Math.min(stack.m_41613_(), carried.m_41741_() - carried.m_41613_());
                    carried.m_41769_(other.m_6201_(take).m_41613_());
                    other.m_6654_();
                }
            }
            case THROW -> {
                if (!carried.m_41619_() || !slot.m_6657_() || !slot.m_8010_(player)) return;
                ItemStack thrown = slot.m_6201_(button == 0 ? 1 : slot.m_7993_().m_41613_());
                slot.m_6654_();
                player.m_36176_(thrown, true);
            }
            // QUICK_CRAFT (dragging) does nothing in this stub, whereas Minecraft spreads the
            // cursor stack over the dragged slots.
            default -> {
            }
        }
    }

    private void pickup(Slot slot, int button, Player player) {
        ItemStack inSlot = slot.m_7993_();
        if (carried.m_41619_()) {
            if (inSlot.m_41619_() || !slot.m_8010_(player)) return;
            int amount = button == 0 ? inSlot.m_41613_() : (inSlot.m_41613_() + 1) / 2;
            carried = slot.m_6201_(amount);
            slot.m_6654_();
            return;
        }
        if (!slot.m_5857_(carried)) return;
        if (inSlot.m_41619_()) {
            int amount = Math.min(button == 0 ? carried.m_41613_() : 1, slot.m_5866_(carried));
            slot.m_5852_(carried.m_41620_(amount));
        } else if (ItemStack.m_150942_(inSlot, carried)) {
            int room = slot.m_5866_(carried) - inSlot.m_41613_();
            int amount = Math.min(button == 0 ? carried.m_41613_() : 1, room);
            if (amount <= 0) return;
            carried.m_41774_(amount);
            inSlot.m_41769_(amount);
            slot.m_6654_();
        } else if (slot.m_8010_(player) && carried.m_41613_() <= slot.m_5866_(carried)) {
            slot.m_5852_(carried);
            carried = inSlot;
            return;
        }
        if (carried.m_41619_()) carried = ItemStack.f_41583_;
    }

    /** moveItemStackTo: merges into matching stacks, then fills empty slots, in [start, end). */
    protected boolean m_38903_(ItemStack stack, int start, int end, boolean reverse) {
        boolean moved = false;
        for (int pass = 0; pass < 2 && !stack.m_41619_(); pass++) {
            for (int n = 0; n < end - start && !stack.m_41619_(); n++) {
                Slot slot = f_38839_.get(reverse ? end - 1 - n : start + n);
                ItemStack target = slot.m_7993_();
                if (pass == 0 && !target.m_41619_() && ItemStack.m_150942_(target, stack)) {
                    int amount = Math.min(stack.m_41613_(), slot.m_5866_(target) - target.m_41613_());
                    if (amount <= 0) continue;
                    target.m_41769_(amount);
                    stack.m_41774_(amount);
                    slot.m_6654_();
                    moved = true;
                } else if (pass == 1 && target.m_41619_() && slot.m_5857_(stack)) {
                    slot.m_5852_(stack.m_41620_(Math.min(stack.m_41613_(), slot.m_5866_(stack))));
                    moved = true;
                }
            }
        }
        return moved;
    }
}
