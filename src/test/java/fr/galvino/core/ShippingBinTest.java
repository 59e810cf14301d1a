/*
 * Drives a whole game through Game to check that a Shipping Bin placed beside a founded village is
 * recorded as a village building and owned by the village owner. It also checks that other players
 * can neither use nor break the bin, that prices come from the village catalogue, that the client
 * shows the pending total, and that the night empties the bin and pays the sale. found sets the
 * village up by using the counter item, and told keeps the chat lines one player got while an
 * action ran. Both rest on a first Game.told() call draining earlier lines so the next call reads
 * only new ones.
 */
package fr.galvino.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.galvino.Game;

import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;
import org.apache.commons.lang3.tuple.Pair;
import org.junit.jupiter.api.Test;
import tfar.shippingbin.ShippingBin;
import tfar.shippingbin.blockentity.ShippingBinBlockEntity;
import tfar.shippingbin.inventory.CommonHandler;
import tfar.shippingbin.menu.ShippingBinMenu;
import tfar.shippingbin.trades.Trade;

/** J27: the Shipping Bin mod's bin joined to the village through the mixins. */
class ShippingBinTest {
    /**
     * Prefix of every server message key the assertions compare; keys and values are joined to it
     * with no separator.
     */
    static final String K = "text.little_village_life.server.";

    /**
     * Founds by using the counter item at counter, then fetches the village by the founder's id,
     * so the player passed here becomes the owner whose UUID the bin must carry.
     */
    static RegistryState.Village found(Game game, ServerPlayer player, BlockPos counter) {
        Game.hold(player, new ItemStack(BoubousCore.COMPTOIR.get()));
        Game.use(player, counter);
        return VillageData.get(game.server).state.require(BoubousCore.playerId(player));
    }

    // J27: placed bin recorded and owned by the village, foreign use and break refused, catalogue
    // and inputs from the village prices, the screen's pending total, night sale paid by the
    // market, menu bound to the village.
    @Test
    void theNativeBinSellsForTheVillage() {
        try (Game game = Game.start()) {
            ServerPlayer steve = game.join("Steve"), alex = game.join("Alex");
            RegistryState.Village village = found(game, steve, new BlockPos(0, 64, 0));
            BlockPos pos = new BlockPos(3, 64, 0);
            // Drains earlier chat so the placement message is the only new line checked next.
            Game.told();
            Game.hold(steve, Game.stack("shippingbin:shipping_bin", 1));
            Game.use(steve, pos);
            assertTrue(Game.told().contains("[Steve] " + K + "360e0499e73a"));
            // Buildings are keyed as dimension|x,y,z, so the bin at (3, 64, 0) in the overworld is
            // found under minecraft:overworld|3,64,0.
            assertEquals("shipping_bin", village.buildings.get("minecraft:overworld|3,64,0"));
            ShippingBinBlockEntity<?> bin = (ShippingBinBlockEntity<?>) steve.m_9236_().m_7702_(pos);
            assertEquals(UUID.fromString(village.owner), bin.getOwner());

            Game.hold(alex, ItemStack.f_41583_);
            // A player outside the village gets exactly one refusal message and no bin menu;
            // breaking is refused the same way and the break call reports failure.
            assertEquals(List.of(K + "896d3a49ec1c"), told(alex, () -> Game.use(alex, pos)));
            assertFalse(alex.f_36096_ instanceof ShippingBinMenu);
            assertEquals(List.of(K + "e41dda971300"), told(alex, () -> assertFalse(Game.breakBlock(alex, pos))));

            // The pumpkin trade sits under this mod's namespace, and its output must be écus in a
            // count equal to the catalogue price, so each pumpkin pays exactly its catalogue
            // value.
            Trade trade = ShippingBin.getTradeManager().getTrades().get(new ResourceLocation("little_village_life", "shipping/minecraft/pumpkin"));
            assertTrue(trade.output().m_150930_(BoubousCore.ECU.get()));
            assertEquals(ShippingBinPrices.catalog().get("minecraft:pumpkin"), (long) trade.output().m_41613_());

            Minecraft client = game.client(steve);
            Game.hold(steve, Game.stack("minecraft:pumpkin", 5));
            Game.use(steve, pos);
            ShippingBinMenu menu = assertInstanceOf(ShippingBinMenu.class, steve.f_36096_);
            // Picks any registered item priced at zero to show the bin's first slot rejects goods
            // with no price.
            ItemStack unpriced = ForgeRegistries.ITEMS.getValues().stream().map(ItemStack::new)
                    .filter(s -> !s.m_41619_() && ShippingStackPrices.price(s, "") == 0).findFirst().orElseThrow();
            assertFalse(menu.m_38853_(0).m_5857_(unpriced));
            // The index counts 54 slots and then 27 more to reach the stack Steve holds; the quick
            // move must put all five pumpkins in slot 0 of the left handler.
            menu.m_150399_(54 + 27, 0, ClickType.QUICK_MOVE, steve);
            Pair<CommonHandler, CommonHandler> handlers = bin.getServerInventory();
            assertEquals(5, handlers.getLeft().$getStack(0).m_41613_());
            assertTrue(menu.m_6875_(steve));
            // One played frame lets the client draw the screen; the expected total is five times
            // the unit price read with the village's orientation, e.g. a unit price of 2 gives
            // pending_total[10].
            game.play(1);
            long value = 5 * ShippingStackPrices.price(handlers.getLeft().$getStack(0), village.orientation);
            assertEquals(List.of("container.shippingbin.shipping_bin", "ui.little_village_life.shipping.pending_total[" + value + "]"), client.frameText());

            // The clock is set just short of each value and ticked past it; the second value is 24
            // 000 beyond the first, and both handlers must already be empty after the first run.
            game.server.m_129783_().m_8615_(17_990);
            Game.told();
            game.tick(20);
            assertTrue(handlers.getLeft().$getStack(0).m_41619_());
            assertTrue(handlers.getRight().$getStack(0).m_41619_());
            game.server.m_129783_().m_8615_(41_990);
            game.tick(40);
            // The sale is paid at the market's closing of that night or of the next one.
            List<String> told = Game.told();
            assertTrue(told.contains("[Steve] " + K + "7a336cf3b5415 × item.minecraft.pumpkin" + K + "68e242fb017c" + value + K + "24acb85f5749"));
            assertTrue(told.contains("[Steve] " + K + "524d4cac9acf" + value + K + "c01671f7648e" + village.name + K + "d27e1f391ae4"));

            // Removing the counter from the village's buildings must make the open menu fail its
            // validity check; the next click then leaves both of the player's menu fields on the
            // same object.
            village.buildings.values().remove("comptoir");
            assertFalse(menu.m_6875_(steve));
            menu.m_150399_(0, 0, ClickType.PICKUP, steve);
            assertSame(steve.f_36095_, steve.f_36096_);
        }
    }

    /**
     * Returns only the lines sent to p, with the bracketed name cut off: for Alex, "[Alex] key"
     * becomes "key" and lines for Steve are dropped.
     */
    static List<String> told(ServerPlayer p, Runnable action) {
        Game.told();
        action.run();
        String prefix = "[" + p.m_36316_().getName() + "] ";
        return Game.told().stream().filter(l -> l.startsWith(prefix)).map(l -> l.substring(prefix.length())).toList();
    }
}
