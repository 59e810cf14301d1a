/*
 * Checks the resident shops that Society Trading's menus show for a village: a phone opens the
 * selector, whose packet opens the shop, and buying debits village coins and fills the depot
 * instead of paying from the player's items. The second test ties each coded offer to a registered
 * item and to the shop data's trade count. It reuses found, told and K from ShippingBinTest.
 */
package fr.galvino.core;

import static fr.galvino.core.ShippingBinTest.K;
import static fr.galvino.core.ShippingBinTest.told;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.galvino.Game;

import io.github.chakyl.societytrading.SocietyTrading;
import io.github.chakyl.societytrading.data.ShopRegistry;
import io.github.chakyl.societytrading.network.ServerBoundOpenShopMenuPacket;
import io.github.chakyl.societytrading.screen.SelectorMenu;
import io.github.chakyl.societytrading.screen.ShopMenu;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.Test;

/** J28: Society Trading's shops of the village residents, through the Sunlit mixins. */
class ResidentShopTest {
    // J28: a phone session opens the selector, whose request opens the resident's shop with live
    // price labels; buying through slot 0 debits the village and fills the depot; the native
    // trade, pickup and shift-click stay shut.
    @Test
    void aPhoneOpensTheResidentShopWhichSellsIntoTheDepot() {
        try (Game game = Game.start()) {
            ServerPlayer steve = game.join("Steve");
            RegistryState.Village village = ShippingBinTest.found(game, steve, new BlockPos(0, 64, 0));
            BlockPos phone = new BlockPos(1, 64, 1);
            steve.m_9236_().m_7731_(phone, ForgeRegistries.BLOCKS.getValue(new ResourceLocation("whimsy_deco:phone")).m_49966_(), 3);
            Game.hold(steve, ItemStack.f_41583_);
            Game.use(steve, phone);
            assertInstanceOf(SelectorMenu.class, steve.f_36096_);
            // Before the carpenter is welcomed, the packet asking for its shop is answered with
            // one message.
            assertEquals(List.of(K + "0b16c3503572"), told(steve, () -> SocietyTrading.CHANNEL.sendToServer(
                    new ServerBoundOpenShopMenuPacket("little_village_life_charpentier"))));

            // After the welcome, using the phone and sending the same packet opens a ShopMenu.
            game.command(steve, "/boubous accueil charpentier");
            Game.use(steve, phone);
            SocietyTrading.CHANNEL.sendToServer(new ServerBoundOpenShopMenuPacket("little_village_life_charpentier"));
            ShopMenu menu = assertInstanceOf(ShopMenu.class, steve.f_36096_);
            ResidentShops.Offer planks = ResidentShops.offers("charpentier").get(0);
            // The first offer's cost label is the live price from ResidentShops joined to a key
            // suffix.
            assertEquals(planks.price() + K + "e6b9b06f0e4d", menu.getOffers().get(0).getCostA().m_41786_().getString());
            menu.setSelectedTrade(0);

            // With 0 coins, a pickup click on slot 0 is refused with a yellow line.
            village.coins = 0;
            assertEquals(List.of("§e" + K + "373f588122e5"), told(steve, () -> menu.m_150399_(0, 0, ClickType.PICKUP, steve)));
            village.coins = 1000;
            // While Steve holds 64 ecus, slot 0 still cannot be picked up or shift-moved and coins
            // stay at 1000, so the native trade stays shut.
            Game.hold(steve, Game.stack("little_village_life:ecu", 64));
            assertFalse(menu.m_38853_(0).m_8010_(steve));
            assertTrue(menu.m_7648_(steve, 0).m_41619_());
            assertEquals(1000, village.coins);
            // The real purchase takes the planks' price from the 1000 coins and puts 64 oak planks
            // into depot stock, while the 64 ecus in Steve's hand stay at 64.
            menu.m_150399_(0, 0, ClickType.PICKUP, steve);
            assertEquals(1000 - planks.price(), village.coins);
            assertEquals(64, village.stock.values().stream().filter(s -> s.item.equals("minecraft:oak_planks")).mapToInt(s -> s.count).sum());
            assertTrue(menu.m_142621_().m_41619_());
            assertEquals(64, steve.m_21205_().m_41613_());
        }
    }

    // J13: the fisher sells a fishing rod into the depot; every offer's item, in the code and in
    // the shop data, is registered by the host.
    @Test
    void everyResidentOfferNamesARegisteredItem() {
        try (Game game = Game.start()) {
            ServerPlayer steve = game.join("Steve");
            RegistryState.Village village = ShippingBinTest.found(game, steve, new BlockPos(0, 64, 0));
            game.command(steve, "/boubous accueil pecheur");
            game.command(steve, "/boubous habitant acheter pecheur canne");
            assertTrue(village.stock.values().stream().anyMatch(s -> s.item.equals("minecraft:fishing_rod") && s.count == 1));
            // For each role, every offer's item must be registered and the offer count must equal
            // the trades of the society_trading shop little_village_life_<role>; the role is the
            // failure message.
            for (String role : ResidentShops.SHOPS.keySet()) {
                List<ResidentShops.Offer> offers = ResidentShops.offers(role);
                assertTrue(offers.stream().allMatch(o -> ForgeRegistries.ITEMS.containsKey(new ResourceLocation(o.item()))), role);
                assertEquals(offers.size(), ShopRegistry.INSTANCE.holder(new ResourceLocation("society_trading", "little_village_life_" + role)).get().trades().size(), role);
            }
        }
    }
}
