/*
 * Tests founding and running a village through player actions. It also supplies the helpers the
 * other economy tests import: K, use, told and found. The tests walk through the counter's
 * placement and its guards, naming, and orientation cost and cooldown. They also cover building
 * records and who may break them, pickup by the mayor and the refusals that follow, item recovery
 * in survival, and the starter kit.
 */
package fr.galvino.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.galvino.Game;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import org.junit.jupiter.api.Test;

/** J3 founding and naming a village, J4 the starter, through the stand-in host's player actions. */
class EconomyVillageTest {
    /**
     * Prefix of the mod's server text keys. Replies are compared as key strings, so the assertions
     * hold in any language.
     */
    static final String K = "text.little_village_life.server.";

    /**
     * Puts the stack in the main hand and uses it on pos. The counter test shows the passed stack
     * is the one consumed.
     */
    static InteractionResult use(ServerPlayer p, ItemStack stack, BlockPos pos) {
        Game.hold(p, stack);
        return Game.use(p, pos);
    }

    /** Runs action and returns what the player was told meanwhile. */
    static List<String> told(ServerPlayer p, Runnable action) {
        // Clears the told buffer first, so only lines sent during the action are returned.
        Game.told();
        action.run();
        // Buffer lines are tagged with the player's name in brackets. Only this player's lines are
        // kept, with the tag stripped.
        String prefix = "[" + p.m_36316_().getName() + "] ";
        return Game.told().stream().filter(l -> l.startsWith(prefix)).map(l -> l.substring(prefix.length())).toList();
    }

    /** The player places a counter at pos, founding a village. */
    static RegistryState.Village found(Game game, ServerPlayer p, BlockPos pos) {
        // The village is then looked up by the player's id. require is expected to find it, since
        // placing the counter founds it.
        use(p, new ItemStack(BoubousCore.COMPTOIR.get()), pos);
        return VillageData.get(game.server).state.require(BoubousCore.playerId(p));
    }

    static Block block(ServerPlayer p, BlockPos pos) {
        // The block type at pos in the player's level.
        return p.m_9236_().m_8055_(pos).m_60734_();
    }

    // J3: a placed counter founds the village; naming, orientation, records and their guards, pickup.
    @Test
    void aPlacedCounterFoundsTheVillageThenNamingOrientationAndPickup() {
        try (Game game = Game.start()) {
            ServerPlayer steve = game.join("Steve");
            // Before founding, the starter gives a counter in the first inventory slot.
            assertEquals(List.of(K + "902da2fd1161"), game.command(steve, "/boubous depart"));
            ItemStack counter = steve.m_150109_().m_8020_(0);
            assertEquals(BoubousCore.COMPTOIR.get().m_5456_(), counter.m_41720_());
            BlockPos at = new BlockPos(0, 65, 3);
            List<String> founded = told(steve, () -> use(steve, counter, at));
            // The founding reply names the village after the player by default.
            assertEquals(List.of(K + "24edf6023a0e" + "Village of Steve" + K + "824e3fb142a7", K + "d2a1ab6ab20b"), founded);
            assertTrue(counter.m_41619_());
            RegistryState state = VillageData.get(game.server).state;
            RegistryState.Village v = state.require(BoubousCore.playerId(steve));
            // Buildings are keyed as dimension|x,y,z.
            assertEquals("comptoir", v.buildings.get("minecraft:overworld|0,65,3"));
            // A second counter is refused and its placement reverted.
            BlockPos second = new BlockPos(4, 65, 3);
            assertEquals(List.of("§c" + K + "c116d941a901"), told(steve, () -> use(steve, new ItemStack(BoubousCore.COMPTOIR.get()), second)));
            // The spot where the second counter was placed is air again.
            assertTrue(steve.m_9236_().m_8055_(second).m_60795_());

            // The name is the rest of the command after the specialization, spaces included. A
            // second definition is refused.
            List<String> named = game.command(steve, "/boubous definir forge_carrieres Beauval sur Mer");
            assertEquals(K + "a1b13e54d1aa" + "Beauval sur Mer" + K + "95faf18a1195"
                    + "text.little_village_life.specialization.forge_carrieres.", named.get(0));
            assertEquals(List.of("§c" + K + "d4afb1159d86"), game.command(steve, "/boubous definir artisans_negoce Autre"));

            // Orientation costs coins. It is refused at the starting balance, and at 4500 it is
            // accepted, leaving 2500, so a change costs 2000.
            assertEquals(List.of("§c" + K + "8c27475cc3cb"), game.command(steve, "/boubous orientation ruchers_vergers"));
            v.coins = 4500;
            assertEquals(List.of(K + "dd70c1341f99"), game.command(steve, "/boubous orientation ruchers_vergers"));
            assertEquals("ruchers_vergers", v.orientation);
            assertEquals(2500, v.coins);
            // A second change right away is refused. Once day time reaches 7 days of 24000 ticks
            // it goes through, costing another 2000 (2500 - 2000 = 500).
            assertEquals(List.of("§c" + K + "f24be817354c"), game.command(steve, "/boubous orientation terres_fertiles"));
            game.server.m_129783_().m_8615_(7 * 24000L);
            game.command(steve, "/boubous orientation terres_fertiles");
            assertEquals(500, v.coins);

            BlockPos lantern = new BlockPos(2, 64, 0), foyer = new BlockPos(-2, 64, 0);
            v.licenses.add("chaos"); // LicenseGuard gates the lantern behind this licence
            // The lantern placement is announced with the village name, and both the lantern and
            // the foyer are recorded by their keys.
            assertEquals(List.of(K + "f24d4ceca0cf" + "Beauval sur Mer."),
                    told(steve, () -> use(steve, new ItemStack(BoubousCore.LANTERNE.get()), lantern)));
            use(steve, new ItemStack(BoubousCore.FOYER_ITEM.get()), foyer);
            assertEquals("lanterne", v.buildings.get("minecraft:overworld|2,64,0"));
            assertEquals("foyer", v.buildings.get("minecraft:overworld|-2,64,0"));

            // Another village's record cannot be broken; a member who is not the mayor keeps off the counter.
            ServerPlayer alex = game.join("Alex");
            // Alex gets a village of its own straight through the registry. Breaking Steve's foyer
            // is then refused, and the block stays.
            state.foundAtCounter(BoubousCore.playerId(alex), "Alex", "minecraft:overworld", 200, 64, 0, "serveur_prive");
            assertEquals(List.of(K + "a9580d1128b2" + "Beauval sur Mer."), told(alex, () -> Game.breakBlock(alex, foyer)));
            assertEquals(BoubousCore.FOYER_HABITANT.get(), block(alex, foyer));
            // Removing that village lets Alex join Steve's by invitation. As a member, Alex may
            // neither break the counter nor pick it up.
            state.villages.remove(BoubousCore.playerId(alex));
            game.command(steve, "/boubous village inviter Alex");
            game.command(alex, "/boubous village accepter " + BoubousCore.playerId(steve));
            assertEquals(BoubousCore.playerId(steve), BoubousCore.owner(alex));
            assertEquals(List.of("text.little_village_life.coop.error.mayor_only"), told(alex, () -> Game.breakBlock(alex, at)));
            assertEquals(BoubousCore.COMPTOIR.get(), block(alex, at));
            assertEquals(List.of("§ctext.little_village_life.coop.error.mayor_only"), game.command(alex, "/boubous comptoir ramasser"));

            // The mayor looks at the counter and picks it up: the block and its record go.
            steve.m_7678_(0.5, 64, 0.5, 0, 0);
            List<String> picked = game.command(steve, "/boubous comptoir ramasser");
            assertEquals(List.of(K + "894bc153e326", K + "b4de4eea4da3"), picked);
            assertTrue(steve.m_9236_().m_8055_(at).m_60795_());
            assertFalse(v.buildings.containsValue("comptoir"));
            // Without a counter the village services answer with their refusal.
            assertEquals(List.of("§c" + K + "7e909fd1bb50"), game.command(steve, "/boubous depot ouvrir"));
            assertEquals(List.of("§c" + K + "cf2cc43bb96f"), game.command(steve, "/boubous vendre x 1"));
            // Uses the id of day 7's first offer, matching the day time set earlier.
            assertEquals(List.of("§c" + K + "86002bcd750d"),
                    game.command(steve, "/boubous fournitures acheter " + DailyMarket.offers(v, 7).get(0).id()));
        }
    }

    // J3: a survival mayor gets back, by the blocks' loot tables and item pickup, a broken foyer and
    // the counter picked up by command.
    @Test
    void aSurvivalMayorGetsTheFoyerAndTheCounterBack() {
        try (Game game = Game.start()) {
            ServerPlayer steve = game.join("Steve");
            found(game, steve, new BlockPos(0, 65, 1));
            BlockPos foyer = new BlockPos(1, 64, 0);
            use(steve, new ItemStack(BoubousCore.FOYER_ITEM.get()), foyer);
            // The hand is emptied, so the foyer is broken by hand and its drop comes from its loot
            // table.
            Game.hold(steve, ItemStack.f_41583_);
            assertTrue(Game.breakBlock(steve, foyer));
            game.command(steve, "/boubous comptoir ramasser");
            // The ticks give the dropped items time to be picked up into the inventory.
            game.tick(11);
            // The item types in the main inventory list must include both the foyer item and the
            // counter's item.
            List<Item> held = steve.m_150109_().f_35974_.stream().map(ItemStack::m_41720_).toList();
            assertTrue(held.containsAll(List.of(BoubousCore.FOYER_ITEM.get(), BoubousCore.COMPTOIR.get().m_5456_())), held.toString());
        }
    }

    // J4: before founding the starter is a counter, once; after founding, the kit goes into the depot.
    @Test
    void theStarterGivesACounterThenTheKitIntoTheDepot() {
        try (Game game = Game.start()) {
            ServerPlayer steve = game.join("Steve");
            assertEquals(List.of(K + "902da2fd1161"), game.command(steve, "/boubous depart"));
            // A second starter before founding is refused, so the counter is given only once.
            assertEquals(List.of("§c" + K + "f409d8344e9e"), game.command(steve, "/boubous depart"));
            // Using the counter from the starter on the ground founds the village.
            Game.use(steve, new BlockPos(0, 64, 0));
            RegistryState.Village v = VillageData.get(game.server).state.require(BoubousCore.playerId(steve));
            // After founding, the starter puts the kit in the depot and replies with a button that
            // opens it.
            assertEquals(List.of(K + "f399844852df", "[ " + K + "295b5aaf9e35 ] {run: /boubous depot}"), game.command(steve, "/boubous depart"));
            // The kit is three single items. A count suffix would appear only for counts other
            // than 1.
            assertEquals(List.of("whimsy_deco:phone", "minecolonies:supplycampdeployer", "structurize:sceptergold"),
                    v.stock.values().stream().map(s -> s.item + (s.count == 1 ? "" : " x" + s.count)).toList());
            // A second kit is refused.
            assertEquals(List.of("§c" + K + "417aae2ac13b"), game.command(steve, "/boubous depart"));
            // A village whose counter is not standing gets a counter in its kit too.
            ServerPlayer alex = game.join("Alex");
            // This village is founded straight in the registry at x 90, where no counter block
            // stands. Its kit then has 4 stocks: the 3 above plus a counter.
            RegistryState.Village w = VillageData.get(game.server).state.foundAtCounter(BoubousCore.playerId(alex), "Alex", "minecraft:overworld", 90, 64, 0, "serveur_prive");
            game.command(alex, "/boubous depart");
            assertEquals(4, w.stock.size());
            assertTrue(w.stock.values().stream().anyMatch(s -> s.item.equals("little_village_life:comptoir")));
        }
    }
}
