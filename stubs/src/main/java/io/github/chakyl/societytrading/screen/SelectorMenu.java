// Stand-in for Society Trading's SelectorMenu: only the members this mod calls.
package io.github.chakyl.societytrading.screen;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;

/** The shop picker: no slots; the client's selector screen asks the server to open a shop. */
public class SelectorMenu extends AbstractContainerMenu {
    public SelectorMenu(int containerId, Inventory inventory) {
        super(null, containerId);
    }

    @Override
    public ItemStack m_7648_(Player player, int index) {
        return ItemStack.f_41583_;
    }

    @Override
    public boolean m_6875_(Player player) {
        return true;
    }
}
