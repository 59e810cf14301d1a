// Stand-in for the Shipping Bin mod's ShippingBinMenu: the bin's window over its owner's handlers.
package tfar.shippingbin.menu;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import tfar.shippingbin.inventory.CommonHandler;

/** Slots 0-26 the input (goods to sell), 27-53 the output (takes only), 54-89 the player's inventory. */
public class ShippingBinMenu extends AbstractContainerMenu {
    private static final int BIN_SLOTS = 54;

    public ShippingBinMenu(MenuType<?> type, int id, Inventory inventory, CommonHandler input, CommonHandler output) {
        super(type, id);
        for (int i = 0; i < input.$getSlotCount(); i++) m_38897_(new HandlerSlot(input, i, 8 + i % 9 * 18, 18 + i / 9 * 18));
        for (int i = 0; i < output.$getSlotCount(); i++) m_38897_(new HandlerSlot(output, i, 8 + i % 9 * 18, 84 + i / 9 * 18));
        for (int i = 0; i < 27; i++) m_38897_(new Slot(inventory, i + 9, 8 + i % 9 * 18, 150 + i / 9 * 18));
        for (int i = 0; i < 9; i++) m_38897_(new Slot(inventory, i, 8 + i * 18, 208));
    }

    @Override
    public boolean m_6875_(Player player) {
        return true;
    }

    /** Bin slots go to the player's inventory, the player's goods to the input. */
    @Override
    public ItemStack m_7648_(Player player, int index) {
        Slot slot = m_38853_(index);
        if (!slot.m_6657_()) return ItemStack.f_41583_;
        ItemStack stack = slot.m_7993_();
        ItemStack before = stack.m_41777_();
        boolean moved = index < BIN_SLOTS ? m_38903_(stack, BIN_SLOTS, f_38839_.size(), true) : m_38903_(stack, 0, 27, false);
        if (!moved) return ItemStack.f_41583_;
        slot.m_5852_(stack.m_41619_() ? ItemStack.f_41583_ : stack);
        return before;
    }

    /** A slot of a CommonHandler: takes what the handler accepts. */
    private static final class HandlerSlot extends Slot {
        private final CommonHandler handler;

        HandlerSlot(CommonHandler handler, int slot, int x, int y) {
            super(new Container() {
                @Override public int m_6643_() { return handler.$getSlotCount(); }
                @Override public ItemStack m_8020_(int i) { return handler.$getStack(i); }
                @Override public void m_6836_(int i, ItemStack stack) { handler.$setStack(i, stack); }
                @Override public void m_6596_() { handler.$setChanged(); }
            }, slot, x, y);
            this.handler = handler;
        }

        @Override
        public boolean m_5857_(ItemStack stack) {
            return handler.$isValid(stack);
        }
    }
}
