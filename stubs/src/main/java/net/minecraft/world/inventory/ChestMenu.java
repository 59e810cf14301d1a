// Stand-in for Minecraft 1.20.1's ChestMenu: the menu behind the generic chest menu types.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class ChestMenu extends AbstractContainerMenu {
    private final Container container;
    private final int rows;

    /**
     * Unlike Minecraft, this stub neither checks the container's size against the rows nor calls
     * startOpen on it, and closing the menu never calls stopOpen.
     */
    public ChestMenu(MenuType<?> type, int containerId, Inventory inventory, Container container, int rows) {
        super(type, containerId);
        this.container = container;
        this.rows = rows;
        for (int row = 0; row < rows; row++)
            for (int column = 0; column < 9; column++)
                m_38897_(new Slot(container, column + row * 9, 8 + column * 18, 18 + row * 18));
        int top = 31 + rows * 18;
        for (int row = 0; row < 3; row++)
            for (int column = 0; column < 9; column++)
                m_38897_(new Slot(inventory, column + row * 9 + 9, 8 + column * 18, top + row * 18));
        for (int column = 0; column < 9; column++) m_38897_(new Slot(inventory, column, 8 + column * 18, top + 58));
    }

    /** threeRows: the client side of a three-row chest. */
    public static ChestMenu m_39237_(int containerId, Inventory inventory) {
        return new ChestMenu(MenuType.f_39959_, containerId, inventory, new SimpleContainer(27), 3);
    }

    @Override
    public boolean m_6875_(Player player) {
        return container.m_6542_(player);
    }

    /** Shift-click moves between the chest rows and the player's slots. */
    @Override
    public ItemStack m_7648_(Player player, int index) {
        Slot slot = f_38839_.get(index);
        if (!slot.m_6657_()) return ItemStack.f_41583_;
        ItemStack stack = slot.m_7993_();
        ItemStack before = stack.m_41777_();
        int chestSlots = rows * 9;
        boolean moved = index < chestSlots
                ? m_38903_(stack, chestSlots, f_38839_.size(), true)
                : m_38903_(stack, 0, chestSlots, false);
        if (!moved) return ItemStack.f_41583_;
        if (stack.m_41619_()) slot.m_5852_(ItemStack.f_41583_);
        else slot.m_6654_();
        return before;
    }
}
