/*
 * Starts the game through Game and checks that mod start registers the named blocks, items and
 * block entity, the rope, a creative tab entry, the boubous command and the cavern dimension. It
 * then checks what /boubous, its help and its journal answer with and without a village, and that
 * a village flushed to disk is loaded again after a restart. Villages here are founded directly in
 * the registry state, with no counter block placed in the world.
 */
package fr.galvino.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.galvino.Game;
import fr.galvino.cavern.CavernModule;

import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.Test;

/** J1 mod start and J2 journal and help, through the stand-in host as the launcher starts it. */
class StartTest {
    @Test
    void modStartRegistersEveryEntryAndTheCommand() {
        try (Game game = Game.start()) {
            // Each id doubles as the assertion message, so a missing entry is named when the test
            // fails.
            for (String id : List.of("comptoir", "lanterne", "foyer_habitant", "caisse_expedition", "entree_cavernes",
                    "ancrage_corde", "minerai_sparkstone")) {
                assertTrue(ForgeRegistries.BLOCKS.containsKey(new ResourceLocation(BoubousCore.ID, id)), id);
            }
            for (String id : List.of("registre", "acte_fondation", "permis", "ecu", "chapter_36", "corde_expedition",
                    "invitation_" + Residents.ROLES.get(0).id())) {
                assertTrue(ForgeRegistries.ITEMS.containsKey(new ResourceLocation(BoubousCore.ID, id)), id);
            }
            assertTrue(ForgeRegistries.BLOCK_ENTITY_TYPES.containsKey(new ResourceLocation(BoubousCore.ID, "foyer_habitant")));
            assertNotNull(CavernModule.ROPE.get());
            List<ItemStack> tab = BoubousCreativeTabs.BOUBOUS.get().m_261235_();
            assertTrue(tab.stream().anyMatch(s -> s.m_41720_() == BoubousCore.REGISTRE.get()));
            assertNotNull(game.server.m_129892_().getDispatcher().getRoot().getChild("boubous"));
            assertNotNull(game.server.m_129880_(CavernModule.DIMENSION));
        }
    }

    @Test
    void journalAndHelpAnswerWithAndWithoutAVillage() {
        try (Game game = Game.start()) {
            ServerPlayer steve = game.join("Steve");
            // Without a village the bare command answers with exactly two keys; the second must be
            // gone from the journal once a village exists.
            List<String> alone = game.command(steve, "/boubous");
            assertEquals(List.of("text.little_village_life.server.1d8d50b6612b",
                    "text.little_village_life.server.54d303b040da"), alone);
            List<String> help = game.command(steve, "/boubous aide");
            // Help gives ten lines, each of them a server message key.
            assertEquals(10, help.size());
            assertTrue(help.stream().allMatch(l -> l.startsWith("text.little_village_life.server.")));

            VillageData data = VillageData.get(game.server);
            // Founds straight in the state at (0, 64, 0) in the overworld for Steve's id.
            data.state.foundAtCounter(BoubousCore.playerId(steve), "Steve", "minecraft:overworld", 0, 64, 0, "serveur_prive");
            List<String> journal = game.command(steve, "/boubous journal");
            assertTrue(journal.size() > 10, journal.toString());
            // The journal must hold a clickable line that runs /boubous depot.
            assertTrue(journal.contains("[ text.little_village_life.server.cd5c2b42b792 ] {run: /boubous depot}"), journal.toString());
            assertFalse(journal.contains("text.little_village_life.server.54d303b040da"));
        }
    }

    @Test
    void aSecondStartLoadsTheSavedRegistry() {
        // The first game is not closed here; only the game returned by restart is closed by the
        // try.
        Game game = Game.start();
        ServerPlayer steve = game.join("Steve");
        VillageData data = VillageData.get(game.server);
        data.state.foundAtCounter(BoubousCore.playerId(steve), "Steve", "minecraft:overworld", 0, 64, 0, "serveur_prive");
        // Writes the registry out so the restarted server can load it.
        data.flush(game.server);
        try (Game again = game.restart()) {
            assertTrue(VillageData.get(again.server).state.villages.containsKey(BoubousCore.playerId(steve)));
        }
    }
}
