// Stand-in for Society Trading's SelectorScreen: the trading phone's window on the client.
package io.github.chakyl.societytrading.screen;

import io.github.chakyl.societytrading.SocietyTrading;
import io.github.chakyl.societytrading.data.ShopRegistry;
import io.github.chakyl.societytrading.network.ServerBoundOpenShopMenuPacket;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

/** Shown for the selector menu; the client setup also registers the shop's screen. */
@Mod.EventBusSubscriber(modid = "society_trading", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public class SelectorScreen extends AbstractContainerScreen<SelectorMenu> {
    public SelectorScreen(SelectorMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
    }

    @SubscribeEvent
    public static void clientSetup(FMLClientSetupEvent event) {
        event.enqueueWork(() -> {
            MenuScreens.register(SelectorMenu.class, SelectorScreen::new);
            MenuScreens.register(ShopMenu.class, ShopScreen::new);
        });
    }

    /** init: a button per shop of the data (columns of seven in the panel), asking the server to open it. */
    @Override
    protected void m_7856_() {
        super.m_7856_();
        int i = 0;
        for (String shop : ShopRegistry.INSTANCE.ids()) {
            Component label = ShopRegistry.INSTANCE.holder(new ResourceLocation(SocietyTrading.MOD_ID, shop)).get().name();
            m_142416_(new Button(f_97735_ + 8 + i / 7 * 82, f_97736_ + 18 + i % 7 * 20, 80, 18, label,
                    b -> SocietyTrading.CHANNEL.sendToServer(new ServerBoundOpenShopMenuPacket(shop)), Button.f_252438_) {});
            i++;
        }
    }

    @Override
    protected void m_7286_(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
    }
}
