// Stand-in for Minecraft 1.20.1's HopperMenu: the hopper's five slots above the player's inventory.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class HopperMenu extends AbstractContainerMenu {
    private final Container hopper;

    /**
     * Unlike Minecraft, the hopper's size is not checked and startOpen is not called on it, and
     * stopOpen is never called on close.
     */
    public HopperMenu(int containerId, Inventory inventory, Container hopper) {
        super(MenuType.HOPPER, containerId);
        this.hopper = hopper;
        for (int slot = 0; slot < 5; slot++) m_38897_(new Slot(hopper, slot, 44 + slot * 18, 20));
        for (int row = 0; row < 3; row++)
            for (int column = 0; column < 9; column++)
                m_38897_(new Slot(inventory, column + row * 9 + 9, 8 + column * 18, 51 + row * 18));
        for (int column = 0; column < 9; column++) m_38897_(new Slot(inventory, column, 8 + column * 18, 109));
    }

    @Override
    public boolean m_6875_(Player player) {
        return hopper.m_6542_(player);
    }

    /** Shift-click moves between the hopper and the player's slots. */
    @Override
    public ItemStack m_7648_(Player player, int index) {
        Slot slot = f_38839_.get(index);
        if (!slot.m_6657_()) return ItemStack.f_41583_;
        ItemStack stack = slot.m_7993_();
        ItemStack before = stack.m_41777_();
        boolean moved = index < 5 ? m_38903_(stack, 5, f_38839_.size(), true) : m_38903_(stack, 0, 5, false);
        if (!moved) return ItemStack.f_41583_;
        if (stack.m_41619_()) slot.m_5852_(ItemStack.f_41583_);
        else slot.m_6654_();
        return before;
    }
}
