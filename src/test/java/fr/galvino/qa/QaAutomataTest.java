/*
 * Runs the QA command automata on dedicated servers started in temporary folders, and the client
 * QA driver in a separately launched client. The boubous.qa.server property is set before all
 * tests and cleared after them; refusedOutsideQaServer clears it partway and sets it back in its
 * finally block so later tests still see it. qaServer builds the server folder, console runs one
 * command and keeps what the console was told, and reports reads the JSON files the automata write
 * under qa/. await ticks a server until a report leaves its running states.
 */
package fr.galvino.qa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import fr.galvino.Game;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The acceptance automata (J39, J40) on a dedicated server in a qa-server folder, and the client QA driver (J41). */
class QaAutomataTest {
    @BeforeAll
    static void flag() {
        // The automata answer only while this property is true.
        System.setProperty("boubous.qa.server", "true");
    }

    @AfterAll
    static void unflag() {
        System.clearProperty("boubous.qa.server");
    }

    /** A new qa-server folder holding the given files (path, text, path, text...). */
    private static Path qaServer(String... files) throws IOException {
        // The folder is always named qa-server inside a fresh temporary directory, the name the
        // automata require.
        Path dir = Files.createTempDirectory("boubous-qa").resolve("qa-server");
        // files alternates path and content, so an odd count throws ArrayIndexOutOfBoundsException
        // on the last path.
        for (int i = 0; i < files.length; i += 2) {
            Files.createDirectories(dir.resolve(files[i]).getParent());
            Files.writeString(dir.resolve(files[i]), files[i + 1]);
        }
        return dir;
    }

    /** Runs a console command (operator level 4); what the console was told. */
    private static List<String> console(Game game, String line) {
        Game.told();
        // Runs the line with the server's own command source, so the lines read back carry the
        // [Server] prefix.
        game.server.m_129892_().m_230957_(game.server.m_129893_(), line);
        // 9 is the length of "[Server] ", so only console lines remain, without that prefix.
        return Game.told().stream().filter(l -> l.startsWith("[Server] ")).map(l -> l.substring(9)).toList();
    }

    /** The reports under qa/ whose names start with prefix. */
    private static List<JsonObject> reports(Path dir, String prefix) {
        // Reports are matched by file-name prefix in whatever order the listing gives; with no qa
        // folder the listing throws, wrapped as UncheckedIOException.
        try (Stream<Path> files = Files.list(dir.resolve("qa"))) {
            return files.filter(f -> f.getFileName().toString().startsWith(prefix)).map(f -> {
                try {
                    return JsonParser.parseString(Files.readString(f)).getAsJsonObject();
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            }).toList();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static JsonObject report(Path dir, String prefix) {
        // Takes the first matching report; with none it throws IndexOutOfBoundsException.
        return reports(dir, prefix).get(0);
    }

    private static String status(Path dir, String prefix) {
        return report(dir, prefix).get("status").getAsString();
    }

    /**
     * Ticks while the report still runs (at most max ticks); its final status. A pause every 20
     * ticks lets work the game does off the server thread (a blueprint's file is read by a worker)
     * keep up, as it does at 20 ticks per second.
     */
    private static String await(Game game, Path dir, String prefix, int max) throws InterruptedException {
        // t advances 20 ticks a round, so a max of 600 allows at most 30 rounds; the status is
        // read again before each round and the loop stops once it is neither RUNNING nor
        // PREPARING.
        for (int t = 0; t < max && Stream.of("RUNNING", "PREPARING").anyMatch(status(dir, prefix)::equals); t += 20) {
            game.tick(20);
            Thread.sleep(30);
        }
        return status(dir, prefix);
    }

    // J39: /boubousqa status|prepare|resume|emc and /boubousqualityqa at operator level on the dedicated server.
    @Test
    void serverAcceptance() throws Exception {
        // The custom EMC file gives diamond 8192, which the emc report must list as its only
        // positive runtime value.
        Path dir = qaServer("config/ProjectE/custom_emc.json", "{\"entries\": [{\"item\": \"minecraft:diamond\", \"emc\": 8192}]}");
        try (Game game = Game.dedicated(dir, null)) {
            // The status line must report a boot value, no pending run, and the qa/ report folder.
            assertTrue(console(game, "/boubousqa status").get(0).matches("Boubous QA: boot=.+, pending=false, reports in qa/"));
            assertEquals(List.of("Boubous QA EMC: PASS_EXACT_EMC_WHITELIST (qa/boubous-emc.json)"), console(game, "/boubousqa emc"));
            assertEquals("{\"minecraft:diamond\":8192}", report(dir, "boubous-emc").getAsJsonObject("facts").get("positiveRuntimeValues").toString());
            // On a QA server the quality command must not answer with the refusal key that
            // refusedOutsideQaServer expects elsewhere.
            assertFalse(console(game, "/boubousqualityqa").get(0).contains("f992f5269e69"));
            console(game, "/boubousqa prepare");
            JsonObject prepare = report(dir, "boubous-prepare");
            List<String> passed = new ArrayList<>();
            // Collects the names of the checks marked passed so the three required ones can be
            // looked up together.
            prepare.getAsJsonArray("checks").forEach(c -> { if (c.getAsJsonObject().get("passed").getAsBoolean()) passed.add(c.getAsJsonObject().get("name").getAsString()); });
            assertTrue(passed.containsAll(List.of("same actual FTB Teams party", "both villages founded by physical counters",
                    "foreign counter ownership rejects break")), prepare.toString());
            // Prepare must leave no fixture players behind.
            assertEquals(0, prepare.getAsJsonObject("facts").get("remainingFixturePlayers").getAsInt());
        }
    }

    // J40: the route, shipping, colony, blueprint, migration and boss automata; verify and resume after a real restart.
    @Test
    void nativeAutomata() throws Exception {
        Path dir = qaServer("config/little_village_life/portable_blueprints.json", "{\"enableBoubousPlans\": true}");
        // No try-with-resources because restart replaces game partway; the finally closes
        // whichever game is current.
        Game game = Game.dedicated(dir, null);
        try {
            console(game, "/boubousqa prepare");
            assertEquals(List.of("Vérification native MineColonies lancée, limite de 400 ticks."), console(game, "/boubouscolonyqa start"));
            // Forty ticks give the colony check time to record its owner lookups.
            game.tick(40);
            assertTrue(report(dir, "colony-ownership-").getAsJsonObject("facts").get("lookups").toString().contains("owner=9898db54-38ea-4caa-a4fd-836c18d499a2"));
            assertEquals(List.of("Trajet physique QA lancé, slot 1. Durée maximale : 6000 ticks."), console(game, "/boubousrouteqa start 1"));
            assertEquals("PASS_PHYSICAL_NAVIGATION_AND_SINGLE_DELIVERY", await(game, dir, "physical-route-1-", 6000));
            // A second start on slot 1 is refused because the slot already has evidence, and the
            // refusal is itself written as a report.
            console(game, "/boubousrouteqa start 1");
            assertTrue(reports(dir, "physical-route-1-").toString().contains("This test slot already has evidence"));
            console(game, "/boubousshippingqa start 1");
            // The shipping run may end in FAIL or in its pass status; it only has to finish within
            // 600 ticks.
            assertTrue(List.of("FAIL", "PASS_NATIVE_BLOCK_PERSONAL_INVENTORY_NIGHT_AND_SLEEP").contains(await(game, dir, "shipping-native-1-", 600)));
            console(game, "/boubousblueprintqa start 1");
            assertEquals("PASS_NATIVE_PACKET_FILE_QUEUE_CLAIM_COST_CONSUMPTION_PROGRESS", await(game, dir, "blueprint-native-1-", 600));
            assertEquals(List.of("Test boss natif QA lancé, slot 1."), console(game, "/boubousbossqa start 1"));
            assertEquals("PASS_NATIVE_BOSS_RESEARCH_PURCHASE_AND_ARTIFICIAL_SPAWN_CONTROLS", await(game, dir, "native-boss-1-", 1200));
            // restart reuses the same folder and world, so what the automata built before must
            // still be there.
            game = game.restart();
            // y is 48 below the value the level reports, the height at which the block at 12288,
            // 12288 is checked.
            int y = game.server.m_129783_().m_151558_() - 48;
            assertEquals(Blocks.f_50222_, game.server.m_129783_().m_8055_(new BlockPos(12288, y, 12288)).m_60734_());
            console(game, "/boubouscolonyqa verify");
            game.tick(40);
            assertTrue(reports(dir, "colony-ownership-").stream().map(JsonObject::toString).anyMatch(r ->
                    r.contains("VERIFY_EXISTING_NATIVE_COLONIES") && r.contains("owner=9898db54-38ea-4caa-a4fd-836c18d499a2")));
            // Without the checkpoint file, resume must fail and name that file among its failures.
            console(game, "/boubousqa resume");
            assertTrue(report(dir, "boubous-resume").get("failures").toString().contains("boubous-checkpoint.json"));
        } finally {
            game.close();
        }
        // The empty marker file selects the migration fixture for this server folder.
        Path migration = qaServer(".boubous-v4-fixture", "");
        // Prepare asks for a restart, and verify in the same process is refused because it needs a
        // real restart of the same QA world.
        try (Game same = Game.dedicated(migration, "boubous-qa-v4-migration")) {
            assertEquals(List.of("Migration QA préparée. Arrêtez puis redémarrez le serveur avant boubousmigrationqa verify 1."),
                    console(same, "/boubousmigrationqa prepare 1"));
            assertEquals(List.of("Migration QA verify échouée : Le test doit être exécuté après un vrai redémarrage du même monde QA."),
                    console(same, "/boubousmigrationqa verify 1"));
        }
        // A separate server process over the same folder reads the verify command from its console
        // input, which counts as the real restart.
        String verified = Game.launch(migration, "net.minecraft.server.Main", "-Dboubous.qa.server=true", "/boubousmigrationqa verify 1\n", "--world", "boubous-qa-v4-migration");
        assertTrue(verified.contains("[Server] Migration QA réussie : bloc natif, propriétaire et vente unique vérifiés."), verified);
        assertEquals("PASS", status(migration, "migration-1-verified"));
        // A failure after the QA player logged in still writes its report.
        Path blocked = qaServer(".boubous-v4-fixture", "");
        try (Game same = Game.dedicated(blocked, "boubous-qa-v4-migration")) {
            ServerLevel level = same.server.m_129783_();
            // A block placed at this spot before prepare makes the legacy staging fail after the
            // QA player joined, and the failure report must name that phase.
            level.m_7731_(new BlockPos(21763, level.m_151558_() - 48, 21760), Blocks.f_50069_.m_49966_(), 3);
            console(same, "/boubousmigrationqa prepare 1");
            assertEquals("stage_legacy_block_and_sale", report(blocked, "migration-1-prepare-failed").get("phase").getAsString());
        }
    }

    // J41: the client QA driver (-Dboubous.qa=true, client-style start) runs qa-actions.jsonl and appends qa-observations.jsonl;
    // the client player holds what the server gave, and the hotbar slot it picks holds on the server; its photo takes the
    // 840x520 window the launcher was given.
    @Test
    void clientDriver() throws Exception {
        Path dir = Files.createTempDirectory("boubous-qa-client");
        // Marker file in the game folder, beside the action list.
        Files.createFile(dir.resolve(".boubous-v5-photo-client"));
        // Ten actions, each answered by one line in qa-observations.jsonl.
        Files.writeString(dir.resolve("qa-actions.jsonl"), String.join("\n", "{\"action\":\"observe\"}", "{\"action\":\"hotbar\",\"slot\":1}",
                "{\"action\":\"journal\"}", "{\"action\":\"screenshot\",\"name\":\"journal view\"}", "{\"action\":\"look\",\"yaw\":90,\"pitch\":10}",
                "{\"action\":\"fly\"}", "{\"action\":\"quests\"}", "{\"action\":\"close\"}", "{\"action\":\"photoMode\"}", "{\"action\":\"photo\",\"name\":\"village_photo.png\"}"));
        // Console input: !screen, two /give commands for Steve, then !wait 240; the window size is
        // what the final photo must match.
        Game.launch(dir, "net.minecraft.client.main.Main", "-Dboubous.qa=true", "!screen\n/give Steve minecraft:dirt 5\n/give Steve minecraft:apple 3\n!wait 240\n",
                "--gameDir", dir.toString(), "--username", "Steve", "--width", "840", "--height", "520");
        List<JsonObject> seen = Files.readAllLines(dir.resolve("qa-observations.jsonl")).stream().map(l -> JsonParser.parseString(l).getAsJsonObject()).toList();
        // One observation per action, errors included.
        assertEquals(10, seen.size(), seen.toString());
        assertEquals("none", seen.get(0).get("screen").getAsString());
        // Before any hotbar action the main hand holds the dirt given first; after hotbar slot 1
        // it holds the apples.
        assertEquals("5 dirt", seen.get(0).getAsJsonObject("playerState").get("mainHand").getAsString());
        assertEquals("fr.galvino.client.VillageScreen", seen.get(3).get("screen").getAsString());
        assertEquals("3 apple", seen.get(3).getAsJsonObject("playerState").get("mainHand").getAsString());
        assertTrue(seen.get(3).getAsJsonObject("village").has("registered"), seen.get(3).toString());
        // The screenshot name journal view is written as journal_view.png.
        assertNotNull(ImageIO.read(dir.resolve("screenshots/journal_view.png").toFile()));
        assertEquals(90.0F, seen.get(4).getAsJsonObject("playerState").get("yaw").getAsFloat());
        // The error's index counts from 1: fly is the sixth action, so its observation sits at
        // position 5 counted from 0.
        assertEquals("{\"error\":\"java.lang.IllegalArgumentException\",\"message\":\"Unknown QA action fly\",\"index\":6}", seen.get(5).toString());
        assertEquals("dev.ftb.mods.ftbquests.client.QuestScreen", seen.get(6).get("screen").getAsString());
        assertEquals("none", seen.get(7).get("screen").getAsString());
        assertFalse(seen.get(9).has("error"), seen.get(9).toString());
        // The photo is as wide as the 840 the launcher was given.
        assertEquals(840, ImageIO.read(dir.resolve("screenshots/village_photo.png").toFile()).getWidth());
    }

    // The automata run only with -Dboubous.qa.server=true in a server folder named qa-server; elsewhere they refuse and write nothing.
    @Test
    void refusedOutsideQaServer() throws Exception {
        // The folder is named server, not qa-server, so the automata must refuse.
        Path dir = Files.createTempDirectory("boubous-qa").resolve("server");
        Game game = Game.dedicated(dir, null);
        try {
            assertEquals(List.of("text.little_village_life.server.f992f5269e69"), console(game, "/boubousqualityqa"));
            assertEquals(List.of("Boubous QA prepare: FAIL (qa/boubous-prepare.json)"), console(game, "/boubousqa prepare"));
            assertEquals(List.of("Échec de préparation du trajet QA ; rapport conservé."), console(game, "/boubousrouteqa start 1"));
            // A refusal writes no qa folder at all.
            assertFalse(Files.exists(dir.resolve("qa")));
            // With the property cleared, the restarted server no longer has the QA commands, so
            // status is an unknown command.
            System.clearProperty("boubous.qa.server");
            game = game.restart();
            assertEquals(List.of("Unknown command at position 0: <--[HERE]"), console(game, "/boubousqa status"));
        } finally {
            game.close();
            // Restores the property for the tests that follow.
            System.setProperty("boubous.qa.server", "true");
        }
    }
}
