/*
 * Drives the village economy commands: selling deposited stock and the evening payout capped by
 * the market budget. It also covers the day's furniture offers bought into the depot, objectives
 * read from the example config, and the operator-only registry dump. Each test founds a village
 * with the shared found helper and compares replies as text keys under K, where a red prefix marks
 * a refusal. Time moves by setting the day time and ticking, so a payout happens only when ticking
 * crosses the evening closing.
 */
package fr.galvino.core;

import static fr.galvino.core.EconomyVillageTest.K;
import static fr.galvino.core.EconomyVillageTest.found;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import fr.galvino.Game;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;

/** J6 sales and the evening market, J8 the furniture market, J11 objectives, J18 the debug export. */
class EconomyMarketTest {
    // J6: sales are queued, paid at the evening closing within the day's budget, and counted in the history.
    @Test
    void queuedSalesArePaidAtTheEveningClosingWithinTheBudget() {
        try (Game game = Game.start()) {
            ServerPlayer steve = game.join("Steve");
            RegistryState.Village v = found(game, steve, new BlockPos(0, 64, 0));
            Game.hold(steve, new ItemStack(Items.f_42405_, 64));
            game.command(steve, "/boubous depot deposer 64");
            Game.hold(steve, Game.stack("little_village_life:cidre_mature", 20));
            game.command(steve, "/boubous depot deposer 20");
            var stock = List.copyOf(v.stock.values());
            // Unit prices come from ShippingBinPrices, given a stock and the village orientation.
            // The test takes the first copied stock as wheat and the second as cider.
            long wheat = ShippingBinPrices.price(stock.get(0), v.orientation), cider = ShippingBinPrices.price(stock.get(1), v.orientation);
            assertEquals(List.of("§c" + K + "e73e87a9614a"), game.command(steve, "/boubous vendre nope 5"));
            // Selling 40 of the 64 wheat queues the sale at once and leaves 24 in stock. The reply
            // quotes the count and the unit price.
            assertEquals(List.of(K + "0cb4e562527c" + 40 + " × " + wheat + K + "7970d7595826"),
                    game.command(steve, "/boubous vendre " + stock.get(0).id + " 40"));
            game.command(steve, "/boubous vendre " + stock.get(1).id + " 20");
            assertEquals(24, stock.get(0).count);
            // The queued value, 40·wheat + 20·cider, exceeds one day's budget, so a single closing
            // cannot pay all of it.
            assertTrue(40 * wheat + 20 * cider > RegistryState.marketBudget(v));
            long coins = v.coins;
            // Day time 17000 plus 900 ticks reaches 17900 with nothing paid yet. The next 200
            // ticks cross the closing.
            game.server.m_129783_().m_8615_(17_000);
            game.tick(900);
            assertEquals(coins, v.coins);
            // Clears the told buffer, so only messages sent during the closing are checked.
            Game.told();
            game.tick(200);
            long paid = v.coins - coins;
            // The payout is more than the wheat alone but never above the budget, so some sales
            // stay queued.
            assertTrue(paid > 40 * wheat && paid <= RegistryState.marketBudget(v), "paid " + paid);
            assertTrue(Game.told().contains("[Steve] " + K + "524d4cac9acf" + paid + K + "c01671f7648e" + v.name + K + "d27e1f391ae4"));
            assertFalse(v.sales.isEmpty());
            // salesSettled counts the sales paid so far. The history line shows it next to the
            // number of sales still queued.
            int settled = (int) v.salesSettled;
            assertEquals(List.of(K + "30ff4f3c1b27" + v.name, K + "6a602d755254" + settled + K + "76822f92bd71" + 0 + K + "9852d4f5e60a" + v.sales.size()),
                    game.command(steve, "/boubous historique"));
            // The next evening pays what the budget left over.
            game.server.m_129783_().m_8615_(24_000 + 17_990);
            game.tick(40);
            assertTrue(v.coins > coins + paid && v.salesSettled > settled);
        }
    }

    // J8: the day's furniture offers name items of the furniture mods; one is bought into the depot.
    @Test
    void furnitureOffersAreShownAndBoughtIntoTheDepot() {
        try (Game game = Game.start()) {
            ServerPlayer steve = game.join("Steve");
            RegistryState.Village v = found(game, steve, new BlockPos(0, 64, 0));
            // With coins set to 1000, the first listing line echoes this balance.
            v.coins = 1000;
            // DailyMarket.offers gives 7 offers for day 0, and the test buys the first.
            List<DailyMarket.Offer> offers = DailyMarket.offers(v, 0);
            assertEquals(7, offers.size());
            DailyMarket.Offer offer = offers.get(0);
            // Offer labels are text keys, and VillageText.english renders them as the listing
            // shows them.
            String label = VillageText.english(offer.label());
            List<String> shown = game.command(steve, "/boubous fournitures");
            assertEquals(K + "a1138389939b" + "1 · " + v.name + " · 1000" + K + "f37f47239153", shown.get(0));
            assertTrue(shown.contains(label + " · " + offer.price() + K + "8e5f6ff338ef" + 4 + K + "1acacd70d8ec"), shown.toString());
            // Each offer comes with a clickable line that runs the buy command with the offer id.
            assertTrue(shown.contains("[ " + K + "99fac9ec951a" + label + " ] {run: /boubous fournitures acheter " + offer.id() + "}"));
            assertEquals("§a" + label + K + "dbcb0e136988" + offer.price() + K + "e6b9b06f0e4d",
                    game.command(steve, "/boubous fournitures acheter " + offer.id()).get(0));
            // Buying takes the price from the coins and adds a single item of the offer to the
            // depot.
            assertEquals(1000 - offer.price(), v.coins);
            assertTrue(v.stock.values().stream().anyMatch(s -> s.item.equals(offer.item()) && s.count == 1));
            assertEquals(List.of("§c" + K + "ca39def80553"), game.command(steve, "/boubous fournitures acheter nope"));
            // With only 10 coins left, the same purchase is refused.
            v.coins = 10;
            assertEquals(List.of("§c" + K + "4411c2baa9f3"), game.command(steve, "/boubous fournitures acheter " + offer.id()));
        }
    }

    // J11: the README example's objective shows, is claimed once for its reward.
    @Test
    void theExampleObjectiveIsShownAndClaimedOnce() throws Exception {
        try (Game game = Game.start()) {
            // Copies the example objectives file, found relative to the test's working directory,
            // into this world's config folder.
            Path config = game.folder.resolve("config/little_village_life");
            Files.createDirectories(config);
            Files.copy(Path.of("../example/config/little_village_life/objectives.json"), config.resolve("objectives.json"));
            // Objectives are read once per JVM, as in the game; this test's world brings its own file.
            Field cache = Objectives.class.getDeclaredField("objectives");
            cache.setAccessible(true);
            cache.set(null, null);
            ServerPlayer steve = game.join("Steve");
            RegistryState.Village v = found(game, steve, new BlockPos(0, 64, 0));
            // The objective shows 1/1 because found already placed the counter, and a button runs
            // the claim for premier_comptoir.
            assertEquals(List.of(K + "63b3821a28db" + v.name + " · 1/1" + K + "9117d43bbd40" + 1, K + "33cba166cb5d",
                    "§e◆ First counter" + K + "52781d6b16f1", "Place your village counter.",
                    "[ " + K + "61602518d80f ] {run: /boubous objectif valider premier_comptoir}"), game.command(steve, "/boubous objectifs"));
            assertEquals(List.of(K + "5f83fda9f730" + "First counter (+50" + K + "e29223352a48"),
                    game.command(steve, "/boubous objectif valider premier_comptoir"));
            // The reward of 50 brings the coins to 300.
            assertEquals(300, v.coins);
            // A second claim of the same objective is refused, and so is a claim of an unknown id.
            assertEquals(List.of("§c" + K + "762b09cbd988"), game.command(steve, "/boubous objectif valider premier_comptoir"));
            assertEquals(List.of("§c" + K + "bf710c25500d"), game.command(steve, "/boubous objectif valider autre"));
            // Page 0 of the listing now marks the objective as done on its third line.
            assertEquals("§a✓ First counter", game.command(steve, "/boubous objectifs 0").get(2));
            // Clears the cache again, so later tests read their own objectives instead of this
            // file.
            cache.set(null, null);
        }
    }

    // J18: an operator writes the registry dump; a player without the level does not reach the command.
    @Test
    void debugRegistriesWritesTheDump() throws Exception {
        try (Game game = Game.start()) {
            // Joins with permission level 2, which the test uses as enough to run the debug
            // command.
            ServerPlayer op = game.join("Op", 2);
            Path dump = game.folder.resolve("boubous-debug/registries.json");
            // The reply gives the absolute path of the dump under the world folder.
            assertEquals(List.of(K + "5a339b3f4f98" + dump.toAbsolutePath()), game.command(op, "/boubous debug registries"));
            // The dump is a JSON object with arrays of item, block and advancement ids, including
            // mod content.
            JsonObject json = JsonParser.parseString(Files.readString(dump)).getAsJsonObject();
            assertTrue(json.getAsJsonArray("items").contains(new JsonPrimitive("little_village_life:comptoir")));
            assertTrue(json.getAsJsonArray("blocks").contains(new JsonPrimitive("whimsy_deco:phone")));
            assertTrue(json.getAsJsonArray("advancements").size() > 0);
            // Deleting the file first lets the last check show that a player without the level
            // writes nothing.
            Files.delete(dump);
            game.command(game.join("Steve"), "/boubous debug registries");
            assertFalse(Files.exists(dump));
        }
    }
}
