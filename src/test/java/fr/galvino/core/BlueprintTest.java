/*
 * Checks that building plans read from the example config can be listed, previewed, bought and
 * built. startWithExample copies every regular file under ../example into a fresh game folder,
 * nulls the static Buildings catalogue and restarts, so the plans come from that copy. The test
 * then buys a plan and holds the blueprint with its materials. Next it sends the Portable
 * Blueprints build packet and ticks until the village records the building, its blocks and the
 * spent items.
 */
package fr.galvino.core;

import static fr.galvino.core.ShippingBinTest.K;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.galvino.Game;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import nimble.portable_blueprints.PortableBlueprints;
import nimble.portable_blueprints.network.CtoS_CreateStructureByBlueprint;
import org.junit.jupiter.api.Test;

/** J12: building plans from the README example config, built through the Portable Blueprints mixins. */
class BlueprintTest {
    /** The README's example game folder (example/ at the repository root; tests run in mod/). */
    static final Path EXAMPLE = Path.of("../example");

    static Game startWithExample() throws Exception {
        Game first = Game.start();
        try (Stream<Path> files = Files.walk(EXAMPLE)) {
            for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                // Keeps the example's folder layout under the game folder; Files.copy throws if a
                // target file already exists.
                Path to = first.folder.resolve(EXAMPLE.relativize(file).toString());
                Files.createDirectories(to.getParent());
                Files.copy(file, to);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        // Buildings keeps its catalogue for the whole game process; this test's game is a new one.
        var catalog = Buildings.class.getDeclaredField("catalog");
        catalog.setAccessible(true);
        // The null instance argument targets the static field. Clearing it makes the restarted
        // game read the catalogue again, now with the copied plans.
        catalog.set(null, null);
        return first.restart();
    }

    // J12: the plans are listed, previewed and bought; the worn blueprint, used on the ground and
    // built by the mod's queue from the player's materials, registers the building.
    @Test
    void aBoughtPlanIsBuiltAndRegistered() throws Exception {
        try (Game game = startWithExample()) {
            ServerPlayer steve = game.join("Steve");
            RegistryState.Village village = ShippingBinTest.found(game, steve, new BlockPos(0, 64, 0));
            village.coins = 1000;
            // The expected price is computed with the same RegistryState rule for 40. The preview
            // line and the coin drop (1000 minus price) are both checked against it.
            long price = RegistryState.buildingCost(village, 40);
            List<String> list = game.command(steve, "/boubous batiments");
            assertTrue(list.contains("[ " + K + "e75c85de700fAbri de jardin ] {run: /boubous batiment acheter abri}"), list.toString());
            assertEquals("§6Abri de jardin" + K + "fa74f4e9406d" + price + K + "e6b9b06f0e4d",
                    game.command(steve, "/boubous batiment apercu abri").get(0));
            assertEquals(List.of(K + "41f52215db10Abri de jardin" + K + "97939429813a"), game.command(steve, "/boubous batiment acheter abri"));
            assertEquals(1000 - price, village.coins);

            // Finds the bought plan by its blueprint_name tag and moves it from the main inventory
            // into the hand, so it exists only once.
            ItemStack plan = steve.m_150109_().f_35974_.stream().filter(s -> s.m_41782_()
                    && s.m_41783_().m_128461_("blueprint_name").equals("little_village_life_abri")).findFirst().orElseThrow();
            steve.m_150109_().f_35974_.replaceAll(s -> s == plan ? ItemStack.f_41583_ : s);
            Game.hold(steve, plan);
            // Each entry is "name count" split on the space: 9 oak planks, 4 stone bricks and 1
            // torch are added as materials.
            for (String material : List.of("oak_planks 9", "stone_bricks 4", "torch 1")) {
                steve.m_150109_().m_36054_(Game.stack("minecraft:" + material.split(" ")[0], Integer.parseInt(material.split(" ")[1])));
            }
            BlockPos origin = new BlockPos(4, 64, 4);
            Game.use(steve, origin.m_7495_());
            Game.told();
            PortableBlueprints.CHANNEL.sendToServer(new CtoS_CreateStructureByBlueprint(plan.m_41777_(), false, true));
            // The build queue is polled for up to 400 rounds of one tick plus a 2 ms sleep,
            // stopping as soon as abri is registered.
            for (int i = 0; i < 400 && !village.buildings.containsValue("abri"); i++) {
                game.tick(1);
                Thread.sleep(2);
            }
            assertTrue(Game.told().contains("[Steve] §aAbri de jardin" + K + "4fbd305d48a7"));
            // Blueprint buildings are keyed by "structure:" plus the plan id, "|" and
            // origin.m_123344_(), not by a dimension key.
            assertEquals("abri", village.buildings.get("structure:abri|" + origin.m_123344_()));
            assertTrue(steve.m_9236_().m_8055_(origin.m_7918_(2, 1, 2)).m_60713_(Blocks.f_50222_));
            // The hand is empty and no oak planks remain, so the build used up both the plan and
            // the materials.
            assertTrue(steve.m_21205_().m_41619_());
            assertEquals(0, steve.m_150109_().m_18947_(Game.stack("minecraft:oak_planks", 1).m_41720_()));
        }
    }
}
