/*
 * Drives a started Game through player actions to check the mod's placeable blocks and usable
 * items: journal openers, statues, clocks, the leaderboard, the prize machine, seed packets,
 * drinks and the legacy crate. The helpers found a village by using a counter item at a fixed
 * spot, place a block by holding and using it, read a block's output and count inventory items.
 * Each test opens its own Game in try-with-resources. Each test first drains the earlier lines
 * with Game.told(), then compares the chat lines gathered after that against keys built from KEY.
 */
package fr.galvino.core;

import static fr.galvino.Game.hold;
import static fr.galvino.Game.stack;
import static fr.galvino.Game.use;
import static fr.galvino.Game.useItem;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.galvino.Game;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.Test;

/** J20 journal blocks and items, J24 statues, clocks, leaderboard and prize, J25 packets and drinks, J26 legacy crate. */
class BlocksTest {
    /**
     * Prefix of the server translation keys that the expected chat lines are built from.
     */
    private static final String KEY = "text.little_village_life.server.";

    /**
     * Uses a counter item at (0, 64, 3) and returns the village that VillageData holds under the
     * player's owner id. The journal test relies on this spot when it right-clicks (0, 64, 3) as
     * the counter.
     */
    private static RegistryState.Village founded(Game game, ServerPlayer player) {
        hold(player, stack("little_village_life:comptoir", 1));
        use(player, new BlockPos(0, 64, 3));
        return VillageData.get(game.server).state.villages.get(BoubousCore.owner(player));
    }

    /**
     * Holds one item of id, uses it at pos, then empties the hand so later uses act bare-handed.
     * It returns the BlockState now at pos, which lets a caller check whether placement was
     * refused.
     */
    private static BlockState place(ServerPlayer player, String id, BlockPos pos) {
        hold(player, stack(id, 1));
        use(player, pos);
        hold(player, ItemStack.f_41583_);
        return player.m_284548_().m_8055_(pos);
    }

    // J20: right-clicking the counter or a lantern, or using the register or the founding deed,
    // shows the journal.
    @Test
    void journalBlocksAndItemsShowTheJournal() {
        try (Game game = Game.start()) {
            ServerPlayer steve = game.join("Steve");
            // A one-element array, so the lambda can increment it. Each journal opening that
            // reaches the sink adds one, and four are expected: two blocks plus two items.
            int[] opened = {0};
            JournalNetwork.clientJournalSink = () -> opened[0]++;
            founded(game, steve).licenses.add("chaos");
            place(steve, "little_village_life:lanterne", new BlockPos(2, 64, 0));
            // Drains the lines from founding and placing, so each check below sees only what the
            // following use printed.
            Game.told();
            for (BlockPos block : List.of(new BlockPos(0, 64, 3), new BlockPos(2, 64, 0))) {
                use(steve, block);
                assertTrue(Game.told().contains("[Steve] [ " + KEY + "cd5c2b42b792 ] {run: /boubous depot}"));
            }
            for (String item : List.of("registre", "acte_fondation")) {
                hold(steve, stack("little_village_life:" + item, 1));
                useItem(steve);
                assertTrue(Game.told().contains("[Steve] " + KEY + "1d8d50b6612b"));
            }
            assertEquals(4, opened[0]);
        }
    }

    // J24: the moon statue blesses at night, the ancient statue waits a day; the clocks follow the
    // time of day; the leaderboard ranks the treasuries; the prize machine puts the daily souvenir
    // into the depot once a day.
    @Test
    void statuesClocksLeaderboardAndPrize() {
        try (Game game = Game.start()) {
            ServerPlayer steve = game.join("Steve");
            RegistryState.Village village = founded(game, steve);
            ServerLevel world = steve.m_284548_();
            BlockPos moon = new BlockPos(2, 64, 0), ancient = new BlockPos(3, 64, 0);
            place(steve, "little_village_life:statue_lune", moon);
            place(steve, "little_village_life:statue_deesse_ancienne", ancient);
            Game.told();
            // This use comes before the time call, so the statue answers with a single message and
            // applies nothing.
            use(steve, moon);
            assertEquals(List.of("[Steve] " + KEY + "93d69b499d99"), Game.told());
            // After this call with 14_000, using the moon statue applies an effect and consumes
            // one of the two held crystals, leaving 1.
            world.m_8615_(14_000);
            ItemStack crystal = hold(steve, stack("little_village_life:cristal_lueur", 2));
            use(steve, moon);
            assertTrue(steve.m_21023_(MobEffects.f_19611_));
            assertEquals(1, crystal.m_41613_());
            hold(steve, stack("little_village_life:charge_etincelle", 2));
            use(steve, ancient);
            assertTrue(steve.m_21023_(MobEffects.f_19605_));
            Game.told();
            // A second use of the ancient statue straight after the first gives an effect no more;
            // the reply is one line with a number between two keys.
            use(steve, ancient);
            assertEquals(List.of("[Steve] " + KEY + "48e47b6a17931200" + KEY + "426185f6d799"), Game.told());

            world.m_8615_(100);
            List<BlockPos> clocks = List.of(new BlockPos(5, 64, 0), new BlockPos(6, 64, 0), new BlockPos(7, 64, 0));
            List<String> ids = List.of("horloge_doree", "horloge_iridescente", "horloge_mana");
            for (int i = 0; i < 3; i++) place(steve, "little_village_life:" + ids.get(i), clocks.get(i));
            game.tick(2);
            // At 100 the golden and iridescent clocks give 15 and the mana clock 0. After 14_000
            // and 21 ticks the pattern flips to 0, 0, 15.
            assertEquals(List.of(15, 15, 0), clocks.stream().map(pos -> signal(world, pos)).toList());
            world.m_8615_(14_000);
            game.tick(21);
            assertEquals(List.of(0, 0, 15), clocks.stream().map(pos -> signal(world, pos)).toList());

            // With 200 coins the board lists this village with 200 écus. After the prize machine
            // is used, 20 remain, so the souvenir costs 180.
            village.coins = 200;
            BlockPos board = new BlockPos(8, 64, 0), prize = new BlockPos(9, 64, 0);
            place(steve, "little_village_life:classement_ecus", board);
            place(steve, "little_village_life:machine_prix", prize);
            Game.told();
            use(steve, board);
            assertTrue(Game.told().contains("[Steve] \u00a7e1. \u00a7fVillage of Steve \u00a77\u2014 \u00a76200 \u00e9cus"));
            use(steve, prize);
            assertEquals(20, village.coins);
            // The souvenir rotates with the day index. floorMod(day, 3) picks fanion for 0,
            // lanterne for 1 and statuette for 2, and it stays in 0..2 even for a negative day.
            long day = DailyMarket.day(steve);
            String souvenir = "little_village_life:" + List.of("fanion_festival", "lanterne_festival", "statuette_festival")
                    .get((int) Math.floorMod(day, 3));
            // The depot stock must hold exactly one entry, and that entry is the day's souvenir.
            assertEquals(List.of(souvenir), village.stock.values().stream().map(s -> s.item).toList());
            Game.told();
            // A second order on the same day is refused with a single red message.
            use(steve, prize);
            assertEquals(List.of("[Steve] \u00a7cVotre village a d\u00e9j\u00e0 command\u00e9 le souvenir du jour."), Game.told());
        }
    }

    /**
     * Returns the int output the block's method gives for its state at pos on the NORTH side. The
     * clock checks expect only 0 or 15 here.
     */
    private static int signal(ServerLevel world, BlockPos pos) {
        BlockState state = world.m_8055_(pos);
        return state.m_60734_().m_6378_(state, world, pos, Direction.NORTH);
    }

    // J25: a seed packet gives its seeds; a drink gives back a glass bottle.
    @Test
    void seedPacketsAndDrinks() {
        try (Game game = Game.start()) {
            ServerPlayer steve = game.join("Steve");
            ItemStack packet = hold(steve, stack("little_village_life:sachet_potager", 2));
            useItem(steve);
            // Opening one of two packets leaves one in hand and yields 16 wheat seeds, summed over
            // all slots.
            assertEquals(1, packet.m_41613_());
            assertEquals(16, count(steve, "minecraft:wheat_seeds"));
            hold(steve, stack("little_village_life:vin_rouge_boubou", 2));
            useItem(steve);
            // Drinking one of two leaves one in hand and adds one glass bottle. Drinking the last
            // one leaves the bottle in the hand itself.
            assertEquals(1, steve.m_21205_().m_41613_());
            assertEquals(1, count(steve, "minecraft:glass_bottle"));
            useItem(steve);
            assertEquals("minecraft:glass_bottle", ForgeRegistries.ITEMS.getKey(steve.m_21205_().m_41720_()).toString());
        }
    }

    /**
     * Sums the counts of every inventory slot whose item's registry key equals id, so seeds or
     * bottles split across slots add up.
     */
    private static int count(ServerPlayer player, String id) {
        int total = 0;
        for (int slot = 0; slot < player.m_150109_().m_6643_(); slot++) {
            ItemStack stack = player.m_150109_().m_8020_(slot);
            if (new ResourceLocation(id).equals(ForgeRegistries.ITEMS.getKey(stack.m_41720_()))) total += stack.m_41613_();
        }
        return total;
    }

    // J26: the legacy crate cannot be placed; a crate left in the world takes sales from a hopper
    // above it, and using it moves the village's crates to the native shipping bin.
    @Test
    void legacyCrateRefusedQueuesSalesAndMigrates() {
        try (Game game = Game.start()) {
            ServerPlayer steve = game.join("Steve");
            RegistryState.Village village = founded(game, steve);
            BlockPos crate = new BlockPos(2, 64, 0);
            // The returned state is checked to show the crate did not stay in place, and the
            // player is sent a refusal line.
            assertTrue(place(steve, "little_village_life:caisse_expedition", crate).m_60795_());
            assertTrue(Game.told().contains("[Steve] " + KEY + "efcf96c2c723"));

            ServerLevel world = steve.m_284548_();
            // Because placing is refused, the crate state is set straight into the world and bound
            // to Steve. Its building entry is then written by hand under the same dimension|x,y,z
            // key that the migration later rewrites.
            world.m_7731_(crate, BoubousCore.CAISSE_EXPEDITION.get().m_49966_(), 3);
            ((ShippingBinBlockEntity) world.m_7702_(crate)).bind(steve);
            village.buildings.put("minecraft:overworld|2,64,0", "caisse_expedition");
            steve.m_20260_(true);
            // The hopper is placed by using the crate's position while m_20260_(true) is set, and
            // that flag is cleared right after.
            place(steve, "minecraft:hopper", crate);
            steve.m_20260_(false);
            hold(steve, stack("minecraft:pumpkin", 10));
            use(steve, crate.m_7494_());
            // Quick-moves menu slot 32 after opening the hopper with ten pumpkins. Eighty ticks
            // let all ten reach the crate, where their cargo counts sum to 10 queued sales.
            steve.f_36096_.m_150399_(32, 0, ClickType.QUICK_MOVE, steve);
            game.tick(80);
            assertEquals(10, village.sales.stream().mapToInt(sale -> sale.cargo.count).sum());

            Game.told();
            // Using the old crate swaps the block for the shipping bin and renames the building
            // entry at the same key.
            use(steve, crate);
            assertEquals("shippingbin:shipping_bin", ForgeRegistries.BLOCKS.getKey(world.m_8055_(crate).m_60734_()).toString());
            assertEquals("shipping_bin", village.buildings.get("minecraft:overworld|2,64,0"));
            assertTrue(Game.told().contains("[Steve] " + KEY + "d6c69ee1c5d3"));
        }
    }
}
