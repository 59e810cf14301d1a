// Stand-in for the Shipping Bin mod's ShippingBinScreen: the bin's window on the client.
package tfar.shippingbin.client;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import tfar.shippingbin.menu.ShippingBinMenu;

/** The bin's input and output grids above the player's inventory; shown for the bin's menu. */
@Mod.EventBusSubscriber(modid = "shippingbin", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public class ShippingBinScreen extends AbstractContainerScreen<ShippingBinMenu> {
    public ShippingBinScreen(ShippingBinMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        f_97727_ = 232;
        f_97731_ = 138;
    }

    @SubscribeEvent
    public static void clientSetup(FMLClientSetupEvent event) {
        event.enqueueWork(() -> MenuScreens.register(ShippingBinMenu.class, ShippingBinScreen::new));
    }

    @Override
    protected void m_7286_(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
    }

    /** renderLabels: the title and, above the player's rows, the inventory title. */
    @Override
    protected void m_280003_(GuiGraphics graphics, int mouseX, int mouseY) {
        super.m_280003_(graphics, mouseX, mouseY);
    }
}
