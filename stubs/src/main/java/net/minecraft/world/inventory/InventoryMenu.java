// Stand-in for Minecraft 1.20.1's InventoryMenu: only the members this mod calls.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * The player's own menu, always open under any other (container id 0): slots 0-35 are the
 * inventory (0-8 the hotbar), 36-39 the armour and 40 the offhand. No crafting grid here.
 */
public class InventoryMenu extends AbstractContainerMenu {
    private final Player owner;

    public InventoryMenu(Inventory inventory, boolean active, Player owner) {
        super(null, 0);
        this.owner = owner;
        for (int i = 0; i < inventory.m_6643_(); i++) m_38897_(new Slot(inventory, i, 0, 0));
    }

    @Override
    public boolean m_6875_(Player player) { return player == owner; }

    /** quickMoveStack: the hotbar and the main slots trade places; armour and offhand go to the main slots. */
    @Override
    public ItemStack m_7648_(Player player, int index) {
        Slot slot = m_38853_(index);
        if (!slot.m_6657_()) return ItemStack.f_41583_;
        ItemStack stack = slot.m_7993_();
        ItemStack before = stack.m_41777_();
        boolean moved = index < 9 ? m_38903_(stack, 9, 36, false)
                : index < 36 ? m_38903_(stack, 0, 9, false)
                : m_38903_(stack, 0, 36, false);
        if (!moved) return ItemStack.f_41583_;
        if (stack.m_41619_()) slot.m_5852_(ItemStack.f_41583_);
        else slot.m_6654_();
        return before;
    }
}
