package fr.galvino.client;

import static fr.galvino.Game.hold;
import static fr.galvino.Game.stack;
import static fr.galvino.Game.use;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.galvino.Game;
import fr.galvino.core.BoubousCore;
import fr.galvino.core.RegistryState;
import fr.galvino.core.VillageData;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.Level;
import org.junit.jupiter.api.Test;

/** J32 title, welcome and music; J33 journal key and VillageScreen; through the stand-in client. */
class JournalScreensTest {
    static final String UI = "ui.little_village_life.";

    /** The player places a counter at 0 64 3 (the village is founded, still to be named). */
    static RegistryState.Village found(Game game, ServerPlayer player) {
        hold(player, stack("little_village_life:comptoir", 1));
        use(player, new BlockPos(0, 64, 3));
        return VillageData.get(game.server).state.villages.get(BoubousCore.owner(player));
    }

    /** The last music track the client started. */
    static String track(Minecraft client) {
        List<SoundInstance> played = client.m_91106_().played().stream().filter(s -> s.source() == SoundSource.MUSIC).toList();
        return played.get(played.size() - 1).m_7904_().toString();
    }

    // J32: the title screen is replaced; the welcome screen's toggle writes the client settings;
    // the music follows the world: none (title), time of day, rain, dimension.
    @Test
    void titleWelcomeAndMusicFollowingTheWorld() throws Exception {
        try (Game game = Game.start()) {
            Minecraft client = Minecraft.m_91087_();
            client.m_91152_(null);
            assertInstanceOf(BoubousTitleScreen.class, client.f_91080_);
            game.play(20);
            assertEquals("little_village_life:music.accueil", track(client));
            game.click(UI + "the_league_journal_12fc6b2");
            assertInstanceOf(WelcomeScreen.class, client.f_91080_);
            Path settings = client.f_91069_.toPath().resolve("config/little_village_life-client.json");
            game.click(UI + "original_music_47391da" + UI + "on_5898fc8");
            assertEquals("{\"originalMusic\":false}", Files.readString(settings).strip());
            int played = client.m_91106_().played().size();
            game.play(40);
            assertEquals(played, client.m_91106_().played().size(), "no music while off");
            game.click(UI + "back_e5befb1");
            assertInstanceOf(BoubousTitleScreen.class, client.f_91080_);

            ServerPlayer steve = game.join("Steve");
            steve.m_284548_().m_8615_(1000);
            game.client(steve);
            client.m_91152_(new WelcomeScreen(null));
            game.click(UI + "original_music_47391da" + UI + "off_37031f9");
            assertEquals("{\"originalMusic\":true}", Files.readString(settings).strip());
            game.click(UI + "back_e5befb1");
            assertEquals(null, client.f_91080_);
            game.play(20);
            assertTrue(List.of("matin", "ferme", "rucher").contains(track(client).substring(26)), track(client));
            steve.m_284548_().m_8606_(0, 6000, true, false);
            game.client(steve);
            game.play(20);
            assertEquals("little_village_life:music.pluie", track(client));
            steve.m_8999_(game.server.m_129880_(Level.f_46430_), 0, 64, 0, 0, 0);
            game.client(steve);
            game.play(20);
            assertEquals("little_village_life:music.expedition", track(client));
        }
    }

    // J32 through the launcher: the client opens on the title screen, whose journal button works
    // before the player joins; the first other line (!wait) joins the world and waits there.
    @Test
    void launcherOpensOnTheTitleScreenAndJoinsAtTheFirstOtherLine() throws Exception {
        Path dir = Files.createTempDirectory("boubous-client");
        String out = Game.launch(dir, "net.minecraft.client.main.Main", "-Dboubous.qa=false", "!click " + UI
                + "the_league_journal_12fc6b2\n!screen\n!wait 5\n!key N\n!wait 2\n", "--gameDir", dir.toString(), "--username", "Steve");
        int title = out.indexOf("[client] screen BoubousTitleScreen:"), welcome = out.indexOf("[client] screen WelcomeScreen:");
        int login = out.indexOf("[Steve] "), journal = out.indexOf("[client] screen VillageScreen:");
        assertTrue(title >= 0 && title < welcome && welcome < login && login < journal, out);
    }

    // J32 on the console: the track the client starts prints as "[client] music <id>"; other
    // sounds (the journal's opening) print nothing.
    @Test
    void startedMusicTrackPrints() {
        try (Game game = Game.start()) {
            ServerPlayer steve = game.join("Steve");
            steve.m_284548_().m_8606_(0, 6000, true, false);
            game.client(steve);
            Minecraft client = game.client(steve); // joining again logs out: no track left playing
            Game.told();
            client.keyPress('N');
            game.play(20);
            assertEquals(List.of("[client] music little_village_life:music.pluie"),
                    Game.told().stream().filter(l -> l.startsWith("[client]")).toList());
        }
    }

    // J33: N opens the journal; the naming box and a path button name the village; the grid
    // opens a service; the counter pickup and refresh act on the server.
    @Test
    void journalKeyNamesTheVillageOpensServicesAndPicksUpTheCounter() {
        try (Game game = Game.start()) {
            ServerPlayer steve = game.join("Steve");
            RegistryState.Village village = found(game, steve);
            Minecraft client = game.client(steve);
            client.keyPress('N');
            game.play(1);
            assertInstanceOf(VillageScreen.class, client.f_91080_);
            assertTrue(Game.buttons().contains(UI + "fertile_lands_c04c95d"), Game.buttons().toString());
            client.f_91080_.m_6702_().stream().filter(c -> c instanceof net.minecraft.client.gui.components.EditBox)
                    .forEach(c -> ((net.minecraft.client.gui.components.EditBox) c).m_94144_("Bourg-Neuf <3"));
            game.click(UI + "arcane_gardens_d3540f5");
            assertEquals("Bourg-Neuf 3", village.name);
            assertEquals("jardins_arcaniques", village.orientation);
            assertInstanceOf(VillageScreen.class, client.f_91080_, "the server opens the journal again");
            assertTrue(Game.buttons().contains(UI + "welcome_parcel_b884dcd"), Game.buttons().toString());
            game.click(UI + "welcome_parcel_b884dcd");
            assertInstanceOf(ServiceScreen.class, client.f_91080_);
            assertTrue(village.claimedObjectives.contains("system:starter_v2"));
            game.click(UI + "my_village_6a12f6e");
            village.coins = 4321;
            game.click(UI + "refresh_9d3b2a7");
            assertTrue(client.frameText().stream().anyMatch(t -> t.contains("4321")), client.frameText().toString());

            steve.m_7678_(0.5, 65, 3.5, 0, 90);
            game.click(UI + "pick_up_the_counter_2060dfa");
            assertTrue(steve.m_284548_().m_8055_(new BlockPos(0, 64, 3)).m_60795_());
            assertFalse(village.buildings.containsValue("comptoir"));
        }
    }
}
