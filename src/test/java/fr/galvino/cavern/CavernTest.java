/*
 * Drives the cavern feature end to end through a started game and the player's own actions. A
 * founder places a counter, then places and uses the entrance, tries and then makes a rope
 * descent, and returns through the return anchor. The saved run is then checked after a restart.
 * The second test covers the rules for placing and breaking the entrance, and shows that moving
 * the clock a full day ahead resets the run's floors. Assertions compare printed translation keys
 * captured from the output with CavernData.Run fields, CavernLayout positions and entity counts
 * read straight from the server.
 */
package fr.galvino.cavern;

import static fr.galvino.Game.breakBlock;
import static fr.galvino.Game.hold;
import static fr.galvino.Game.stack;
import static fr.galvino.Game.use;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.galvino.Game;

import java.nio.file.Files;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.storage.LevelResource;
import org.junit.jupiter.api.Test;

/** J19 caverns, through the player's actions in the stand-in host. */
class CavernTest {
    /**
     * Expected messages are this prefix plus a key, sometimes followed by an argument such as the
     * player name.
     */
    private static final String KEY = "text.little_village_life.server.";
    /**
     * Near the counter that founder places at (0,64,3); (100,64,0) is refused below as too far.
     */
    private static final BlockPos ENTRANCE = new BlockPos(4, 64, 0);

    /**
     * Joins with permission level 2 and uses a counter item at (0,64,3), giving the player the
     * village that the entrance rules are checked against.
     */
    private static ServerPlayer founder(Game game, String name) {
        ServerPlayer player = game.join(name, 2);
        hold(player, stack("little_village_life:comptoir", 1));
        use(player, new BlockPos(0, 64, 3));
        return player;
    }

    /**
     * Counts every entity in the cavern level tagged with the cavern owner key in its persistent
     * data, whichever player owns it.
     */
    private static long threats(ServerLevel cave) {
        return cave.entities().stream().filter(e -> e.getPersistentData().m_128441_("little_village_life_cavern_owner")).count();
    }

    // J19: the entrance is recorded, entered (floor 1 built), a rope goes down, the return anchor
    // comes back, the confinement sends a stray player home, and the run is kept over a restart.
    @Test
    void entranceFloorsAnchorsConfinementAndSave() throws Exception {
        Game game = Game.start();
        ServerPlayer steve = founder(game, "Steve");
        assertEquals(List.of(KEY + "c9afa88505fb"), game.command(steve, "/boubousmine"));
        hold(steve, stack("little_village_life:entree_cavernes", 1));
        // Used on an air position with the entrance item in hand, the item is placed there, and
        // the run records that overworld position.
        use(steve, ENTRANCE);
        assertTrue(Game.told().contains("[Steve] " + KEY + "277f76920792Steve" + KEY + "75f3f9d188ea"));
        CavernData.Run run = CavernData.get(game.server).runs.get(steve.m_20148_());
        assertEquals("minecraft:overworld|4,64,0", run.entranceDimension + "|" + run.entranceX + "," + run.entranceY + "," + run.entranceZ);

        // With the block now in place, the same use enters the cavern, landing at the floor-1
        // arrival point of the run's slot.
        use(steve, ENTRANCE);
        ServerLevel cave = steve.m_284548_();
        assertEquals(CavernModule.DIMENSION, cave.m_46472_());
        assertEquals(CavernLayout.arrival(run.slot, 1), steve.m_20183_());
        ChestBlockEntity chest = (ChestBlockEntity) cave.m_7702_(CavernLayout.origin(run.slot, 1).m_7918_(8, 1, 4));
        assertFalse(chest.m_8020_(12).m_41619_());
        assertTrue(CavernRooms.hasMarker(cave, run, 1));
        // Floor 1 brings one tagged entity; after the descent the count is 1 + 2, so floor 2 adds
        // two.
        assertEquals(1, threats(cave));
        // mask=2 means only bit 1 is set, that is, only floor 1 has been generated, matching the 1
        // << 1 checked after the daily reset.
        assertEquals(List.of(KEY + "fc6f4566c9090" + KEY + "ece2fbb2c4d50" + KEY + "ec28de818fc61 mask=2"),
                game.command(steve, "/boubousmine qa"));

        // Without a rope in hand, the descent anchor only prints an error line with the red
        // formatting code, and the floor stays 1.
        use(steve, CavernLayout.descentAnchor(run.slot, 1));
        assertEquals(List.of("[Steve] \u00a7c" + KEY + "2fb8e939be08"), Game.told());
        ItemStack rope = hold(steve, stack("little_village_life:corde_expedition", 2));
        // With two ropes held, the descent consumes exactly one: the floor becomes 2, one rope
        // remains, and the player stands at floor 2's arrival.
        use(steve, CavernLayout.descentAnchor(run.slot, 1));
        assertEquals(2, run.floor);
        assertEquals(1, rope.m_41613_());
        assertEquals(CavernLayout.arrival(run.slot, 2), steve.m_20183_());
        assertEquals(1 + 2, threats(cave));

        // The return anchor of floor 2 sends the player to the overworld, at the position the test
        // derives from ENTRANCE.
        use(steve, CavernLayout.returnAnchor(run.slot, 2));
        assertEquals(Level.f_46428_, steve.m_9236_().m_46472_());
        assertEquals(ENTRANCE.m_7494_(), steve.m_20183_());
        // Reads the saved JSON file rather than in-memory progress, so the three cavern
        // advancements must already be written out.
        String advancements = Files.readString(game.server.m_129843_(new LevelResource("advancements"))
                .resolve(steve.m_20148_() + ".json"));
        for (String name : List.of("entree", "palier_2", "retour")) assertTrue(advancements.contains("cavernes/" + name), name);

        // The same day, the entrance leads back to floor 2; a player outside the room is sent home.
        use(steve, ENTRANCE);
        // The run is kept for the day, so re-entering leads to floor 2 rather than to a fresh
        // floor 1.
        assertEquals(CavernLayout.arrival(run.slot, 2), steve.m_20183_());
        steve.m_6021_(0.5, 64, 0.5);
        // Clears earlier output so that the confinement message found below comes from these 20
        // ticks.
        Game.told();
        game.tick(20);
        assertEquals(Level.f_46428_, steve.m_9236_().m_46472_());
        assertTrue(Game.told().contains("[Steve] " + KEY + "ee4a30a99ec8"));

        // The restart reopens the same folder, so the command's three-line status shows the run
        // survived saving.
        try (Game again = game.restart()) {
            ServerPlayer back = again.join("Steve", 2);
            assertEquals(List.of(KEY + "a6d91e92a0452" + KEY + "c88893ae407a0" + KEY + "4d7cf5fa2658"),
                    again.command(back, "/boubousmine"));
        }
    }

    // The rules the entrance rests on: near the village only, one per player, owner-only breaking,
    // nothing placed in the cavern, and a new day starting over from floor 1.
    @Test
    void entranceRulesAndDailyReset() {
        try (Game game = Game.start()) {
            ServerPlayer steve = founder(game, "Steve");
            hold(steve, stack("little_village_life:entree_cavernes", 3));
            // Too far from the village: an error line is printed and the position stays air.
            use(steve, new BlockPos(100, 64, 0));
            assertTrue(Game.told().contains("[Steve] \u00a7c" + KEY + "b0d9df87ea2b"));
            assertTrue(steve.m_284548_().m_8055_(new BlockPos(100, 64, 0)).m_60795_());
            use(steve, ENTRANCE);
            // A second entrance next to the first is refused, since each player keeps only one.
            use(steve, new BlockPos(5, 64, 0));
            assertTrue(Game.told().contains("[Steve] \u00a7c" + KEY + "8b922cfc2d39"));

            ServerPlayer alex = game.join("Alex");
            // Another player cannot break the owner's entrance: breakBlock returns false and that
            // player is told why.
            assertFalse(breakBlock(alex, ENTRANCE));
            assertTrue(Game.told().contains("[Alex] " + KEY + "2ad47a8dcf82"));

            // With an empty hand, the use goes to the entrance block without any held item taking
            // part.
            hold(steve, ItemStack.f_41583_);
            use(steve, ENTRANCE);
            CavernData.Run run = CavernData.get(game.server).runs.get(steve.m_20148_());
            hold(steve, stack("minecraft:dirt", 1));
            BlockPos inRoom = CavernLayout.arrival(run.slot, 1).m_7918_(1, 0, 0);
            // Dirt used inside the room is refused with a message and the spot stays air, so
            // nothing is placed in the cavern.
            use(steve, inRoom);
            assertTrue(Game.told().contains("[Steve] " + KEY + "425be2aa9d29"));
            assertTrue(steve.m_284548_().m_8055_(inRoom).m_60795_());
            hold(steve, stack("little_village_life:corde_expedition", 1));
            use(steve, CavernLayout.descentAnchor(run.slot, 1));
            assertEquals(2, run.floor);

            // The next day the run is stale: the stray player is sent home and the floors start over.
            game.server.m_129783_().m_8615_(24_000);
            // Both clocks move to 24000, one full game day, which makes the day-0 run stale; after
            // the next entry run.day is 1.
            game.server.m_129783_().setGameTime(24_000);
            Game.told();
            game.tick(20);
            // The player still in the stale cavern gets this message as they are sent home.
            assertTrue(Game.told().contains("[Steve] " + KEY + "c04767cd7765"));
            hold(steve, ItemStack.f_41583_);
            use(steve, ENTRANCE);
            assertEquals(1, run.day);
            assertEquals(1, run.floor);
            // generatedMask holds one bit per generated floor, indexed by floor number: after the
            // reset only bit 1 is set, and floor 2's marker is gone.
            assertEquals(1 << 1, run.generatedMask);
            assertFalse(CavernRooms.hasMarker(steve.m_284548_(), run, 2));
        }
    }
}
