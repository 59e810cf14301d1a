// Stand-in for Minecraft 1.20.1's ContainerSynchronizer: what a menu sends to its viewer's client.
package net.minecraft.world.inventory;

import java.util.List;

import net.minecraft.world.item.ItemStack;

public interface ContainerSynchronizer {
    /** sendInitialData: every slot and the carried stack. */
    void m_142589_(AbstractContainerMenu menu, List<ItemStack> items, ItemStack carried);

    /** sendSlotChange */
    void m_142074_(AbstractContainerMenu menu, int slot, ItemStack stack);

    /** sendCarriedChange */
    void m_142529_(AbstractContainerMenu menu, ItemStack stack);
}
