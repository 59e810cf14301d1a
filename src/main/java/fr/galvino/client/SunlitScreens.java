/*
 * Adds to SelectorScreen, and to any ShopScreen for which SunlitCommerce.role returns non-null.
 * After such a screen initialises, two bottom buttons are added and journal data is requested; one
 * button opens resident contacts and the other opens the depot stock service. After each render, a
 * treasury banner with the coin count is drawn across the top.
 */
package fr.galvino.client;

import fr.galvino.core.JournalNetwork;
import fr.galvino.core.SunlitCommerce;

import io.github.chakyl.societytrading.screen.SelectorScreen;
import io.github.chakyl.societytrading.screen.ShopScreen;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "little_village_life", value = Dist.CLIENT)
public final class SunlitScreens {
    @SubscribeEvent
    public static void init(ScreenEvent.Init.Post e) {
        Screen screen = e.getScreen();
        boolean phone = screen instanceof SelectorScreen;
        boolean shop = screen instanceof ShopScreen s && SunlitCommerce.role(s.m_6262_()) != null;
        if (!phone && !shop) return;
        // Journal data is requested each time one of these screens opens.
        JournalNetwork.request();
        // Both buttons are 145 px wide and sit 23 px above the bottom, one on each side of the
        // centre with a 6 px gap.
        int y = screen.f_96544_ - 23;
        e.addListener(BoubousButton.create(Component.m_237113_(phone ? BoubousText.s("ui.little_village_life.talk_to_residents_539ec1d") : BoubousText.s("ui.little_village_life.contacts_b0dd615")),
                b -> Minecraft.m_91087_().m_91152_(new TelephoneContactsScreen())).bounds(screen.f_96543_ / 2 - 148, y, 145, 20).build());
        // The screen is opened first and page 0 is then requested, because ServiceScreen shows its
        // loading title until a matching reply arrives.
        e.addListener(BoubousButton.create(Component.m_237115_("ui.little_village_life.collect_from_depot_5e06945"), b -> { Minecraft.m_91087_().m_91152_(new ServiceScreen("stock")); JournalNetwork.requestService("stock", 0); }).bounds(screen.f_96543_ / 2 + 3, y, 145, 20).build());
    }

    @SubscribeEvent
    public static void render(ScreenEvent.Render.Post e) {
        Screen screen = e.getScreen();
        // This is the same screen test as in init, so the banner appears only where the buttons
        // were added.
        if (!(screen instanceof SelectorScreen) && !(screen instanceof ShopScreen s && SunlitCommerce.role(s.m_6262_()) != null)) return;
        GuiGraphics g = e.getGuiGraphics();
        // On an 854 px wide screen the banner is 356 px wide at x = 249; narrower screens keep an
        // 8 px margin on each side.
        int width = Math.min(356, screen.f_96543_ - 16);
        int x = (screen.f_96543_ - width) / 2;
        int y = 3;
        g.m_280509_(x, y, x + width, y + 27, -233299684);
        g.m_280509_(x, y, x + width, y + 2, -2509459);
        g.m_280509_(x, y + 25, x + width, y + 27, -8824270);
        BoubousItemIcon.draw(g, "little_village_life:ecu", x + 7, y + 5);
        Font font = Minecraft.m_91087_().f_91062_;
        String label = BoubousText.s("ui.little_village_life.treasury_86aee03") + BoubousClient.text("coins", "0") + BoubousText.s("ui.little_village_life.coins_orders_at_the_depot_43ae0f8");
        // The label is trimmed so it fits beside the coin icon drawn at the left.
        g.m_280056_(font, font.m_92834_(label, width - 37), x + 28, y + 10, -3115, true);
    }
}
