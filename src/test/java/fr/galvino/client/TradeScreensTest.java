/*
 * Checks client additions to the shipping bin and the trading screens. Bin tooltips gain village
 * price lines, or a cannot-sell line for an item without a price. The phone's selector and a
 * resident's shop gain the treasury banner and village buttons. A remote client rebuilds its price
 * catalogue after /reload. hover moves the mouse 8 pixels into a slot of the open container screen
 * and plays one frame, so the tooltip is drawn before frameShows reads it. The expected figures
 * come from ShippingStackPrices.price with the village orientation, so the test follows whatever
 * that pricing returns.
 */
package fr.galvino.client;

import static fr.galvino.client.JournalScreensTest.UI;
import static fr.galvino.client.JournalScreensTest.found;
import static fr.galvino.client.ResidentScreensTest.rightClick;
import static fr.galvino.client.ServiceScreensTest.frameShows;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.galvino.Game;
import fr.galvino.core.RegistryState;
import fr.galvino.core.ShippingBinPrices;
import fr.galvino.core.ShippingStackPrices;

import io.github.chakyl.societytrading.SocietyTrading;
import io.github.chakyl.societytrading.network.ServerBoundOpenShopMenuPacket;
import io.github.chakyl.societytrading.screen.SelectorScreen;
import io.github.chakyl.societytrading.screen.ShopScreen;

import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.Test;
import tfar.shippingbin.client.ShippingBinScreen;

/** J37 shipping bin tooltips and the trading screens' buttons and banner; J30's client side. */
class TradeScreensTest {
    /** The mouse over the slot of the open container screen, then a frame. */
    static void hover(Game game, Minecraft client, int slotIndex) {
        // Casts without a check, so it must only be called while a container screen is open.
        var screen = (net.minecraft.client.gui.screens.inventory.AbstractContainerScreen<?>) client.f_91080_;
        Slot slot = screen.m_6262_().m_38853_(slotIndex);
        // Slot coordinates are relative to the screen's left and top edges, so those offsets are
        // added.
        client.moveMouse(screen.getGuiLeft() + slot.f_40220_ + 8, screen.getGuiTop() + slot.f_40221_ + 8);
        game.play(1);
    }

    // J37, J31: in the bin's screen an item's tooltip gains its village price lines, their figures
    // after their keys (a gold stack's grade and unit price, count and stack price), or why it cannot be
    // sold; the phone's selector and a resident's shop get the village buttons and treasury banner.
    @Test
    void binTooltipsAndTradingButtonsAndBanner() {
        try (Game game = Game.start()) {
            ServerPlayer steve = game.join("Steve");
            RegistryState.Village village = found(game, steve);
            game.command(steve, "/boubous definir terres_fertiles Bourg");
            game.command(steve, "/boubous accueil cuisinier");
            village.coins = 777;
            BlockPos bin = new BlockPos(3, 64, 0);
            Game.hold(steve, Game.stack("shippingbin:shipping_bin", 1));
            Game.use(steve, bin);
            Minecraft client = game.client(steve);
            ItemStack gold = Game.hold(steve, Game.stack("minecraft:pumpkin", 16));
            // Tags the held 16 pumpkins under quality_food with quality 2, which the tooltip key
            // below names gold.
            gold.m_41698_("quality_food").m_128405_("quality", 2);
            // The unit price the tooltip should show. For example, a unit of 10 expects a stack
            // line of 16 and 160.
            long unit = ShippingStackPrices.price(gold, village.orientation);
            // Puts into inventory slot 1 the first non-empty registered item whose price is 0, for
            // the cannot-sell line.
            steve.m_150109_().m_6836_(1, ForgeRegistries.ITEMS.getValues().stream().map(ItemStack::new)
                    .filter(s -> !s.m_41619_() && ShippingStackPrices.price(s, village.orientation) == 0).findFirst().orElseThrow());
            rightClick(client, bin);
            game.play(1);
            assertInstanceOf(ShippingBinScreen.class, client.f_91080_);
            // Menu slot 81 shows the held pumpkins and slot 82 the zero-price item, going by the
            // lines each hover expects.
            hover(game, client, 81);
            frameShows(client, UI + "shipping.unit[quality_type.quality_food.gold, " + unit + "]");
            frameShows(client, UI + "shipping.stack[16, " + 16 * unit + "]");
            hover(game, client, 82);
            frameShows(client, UI + "cannot_sell_this_item_has_no_village_market_price_8f23133");
            // Key code 256 closes the bin screen before the phone is used.
            client.keyPress(256);

            BlockPos phone = new BlockPos(1, 64, 0);
            steve.m_284548_().m_7731_(phone, ForgeRegistries.BLOCKS.getValue(new ResourceLocation("whimsy_deco", "phone")).m_49966_(), 3);
            rightClick(client, phone);
            game.play(1);
            assertInstanceOf(SelectorScreen.class, client.f_91080_);
            frameShows(client, UI + "treasury_86aee03777");
            // Opens the cook's shop by sending the open-shop packet with the id
            // little_village_life_cuisinier, not by a click.
            SocietyTrading.CHANNEL.sendToServer(new ServerBoundOpenShopMenuPacket("little_village_life_cuisinier"));
            game.play(1);
            assertInstanceOf(ShopScreen.class, client.f_91080_);
            frameShows(client, UI + "treasury_86aee03777");
            // The contacts button that is added to the shop leads to the telephone contacts
            // screen.
            game.click(UI + "contacts_b0dd615");
            assertInstanceOf(TelephoneContactsScreen.class, client.f_91080_);

            rightClick(client, phone);
            game.play(1);
            game.click("ui.little_village_life.collect_from_depot_5e06945");
            assertInstanceOf(ServiceScreen.class, client.f_91080_);
            // The depot-and-goods page shows the same key as in ServiceScreensTest's page map.
            frameShows(client, "text.little_village_life.server.dedb4c9f8a64");
        }
    }

    // J30 (client): a client on a remote connection assembles the chunks sent after /reload and its
    // catalogue replaces the one it had; a new session after logging out assembles again.
    @Test
    void remoteClientAssemblesThePriceCatalogue() {
        try (Game game = Game.start()) {
            // Op joins with 2, and Alex and Bea with 0 and false, the clients this test's comment
            // calls remote.
            ServerPlayer op = game.join("Op", 2);
            ServerPlayer alex = game.join("Alex", 0, false);
            Minecraft client = game.client(alex);
            // Keeps the catalogue from before /reload so that both identity and contents can be
            // compared.
            Map<String, Long> before = ShippingBinPrices.catalog();
            game.command(op, "/reload");
            Map<String, Long> assembled = ShippingBinPrices.catalog();
            // A different map object with equal entries, so the catalogue was rebuilt from the
            // sent chunks rather than kept.
            assertNotSame(before, assembled);
            assertEquals(before, assembled);
            // After client.m_91399_(), a new client for Bea must rebuild the catalogue again on
            // the next /reload.
            client.m_91399_();
            ServerPlayer bea = game.join("Bea", 0, false);
            game.client(bea);
            game.command(op, "/reload");
            assertNotSame(assembled, ShippingBinPrices.catalog());
            assertEquals(before, ShippingBinPrices.catalog());
            // Wheat priced above zero shows the rebuilt catalogue is not empty.
            assertTrue(ShippingBinPrices.catalog().get("minecraft:wheat") > 0);
        }
    }
}
