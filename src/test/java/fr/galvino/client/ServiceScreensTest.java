/*
 * Opens every service page of the journal through the client, along with the detail screens its
 * rows lead to. After each button it checks what the frame draws and what the server state
 * records. openService reaches a page from any open screen by pressing 256 (Escape), then N,
 * playing one frame and clicking the grid label, and frameShows fails with the frame's full text
 * when a string is missing. Before players join, the test writes a one-building catalogue and a
 * blueprint setting into the config folder and sets the static catalog field of Buildings to null
 * by reflection. Alex's counter at 200 64 3 founds a second village.
 */
package fr.galvino.client;

import static fr.galvino.client.JournalScreensTest.UI;
import static fr.galvino.client.JournalScreensTest.found;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;

import fr.galvino.Game;
import fr.galvino.core.Buildings;
import fr.galvino.core.RegistryState;
import fr.galvino.core.VillageData;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;

/** J34 service pages of every kind and the detail screens they open, through the stand-in client. */
class ServiceScreensTest {
    /**
     * Prefix of the server text keys, which ResidentScreensTest also imports.
     */
    static final String K = "text.little_village_life.server.";

    /**
     * Matches by substring, so a drawn line holding the text among other words still passes.
     */
    static void frameShows(Minecraft client, String text) {
        assertTrue(client.frameText().stream().anyMatch(t -> t.contains(text)), text + " not in " + client.frameText());
    }

    /** From the journal (Escape closes the open screen, N opens the journal), the grid button of a service. */
    static void openService(Game game, Minecraft client, String label) {
        // Escape is sent only when a screen is open. Without the check, the journal would open
        // from no screen.
        if (client.f_91080_ != null) client.keyPress(256);
        client.keyPress('N');
        // One frame lets the journal open before its grid button is clicked.
        game.play(1);
        game.click(label);
        assertInstanceOf(ServiceScreen.class, client.f_91080_);
    }

    // J34: each service kind shows its page from the server; licence, plan, item, stock offer and
    // route rows open their detail screens, whose buttons send their commands.
    @Test
    void everyServicePageAndItsDetailScreens() throws Exception {
        try (Game game = Game.start()) {
            Path config = game.folder.resolve("config/little_village_life");
            Files.createDirectories(config);
            Files.writeString(config.resolve("buildings.json"), "{\"buildings\":[{\"id\":\"cabane\",\"name\":\"Cabane\",\"cost\":40,"
                    + "\"size\":[5,4,5],\"description\":\"A hut\"}]}");
            Files.writeString(config.resolve("portable_blueprints.json"), "{\"enableBoubousPlans\":true}");
            // Clears Buildings.catalog by reflection after buildings.json is written, because the
            // field is private and static.
            Field cache = Buildings.class.getDeclaredField("catalog");
            cache.setAccessible(true);
            cache.set(null, null);
            ServerPlayer steve = game.join("Steve");
            ServerPlayer alex = game.join("Alex");
            RegistryState.Village village = found(game, steve);
            game.command(steve, "/boubous definir terres_fertiles Bourg");
            game.command(steve, "/boubous depart");
            // A large treasury, so the furnishing purchase can be paid and its cost seen as a drop
            // in coins.
            village.coins = 5000;
            // Alex moves far from Steve's village before placing his own counter.
            alex.m_7678_(200, 64, 0, 0, 0);
            Game.hold(alex, Game.stack("little_village_life:comptoir", 1));
            Game.use(alex, new BlockPos(200, 64, 3));
            Minecraft client = game.client(steve);

            // Maps each grid label to the server key that must appear on its page. Map.of has no
            // fixed order, so each page is opened on its own through openService.
            Map<String, String> titles = Map.of(UI + "village_objectives_7cfa7f2", "cba3baf48024", UI + "licences_and_research_d48a586", "127512475f7f",
                    UI + "homes_and_buildings_04527fb", "11ee3445762c", UI + "depot_and_goods_dedb4c9", "dedb4c9f8a64",
                    UI + "routes_and_shipments_4ae9fe4", "1374643614cb", UI + "daily_furnishings_2f327cd", "401e77061a2c",
                    UI + "town_hall_and_supplies_876f188", "5af7b20b7380");
            for (var kind : titles.entrySet()) {
                openService(game, client, kind.getKey());
                frameShows(client, K + kind.getValue());
            }
            openService(game, client, UI + "village_objectives_7cfa7f2");
            game.click(K + "b4def24d560e");
            frameShows(client, K + "678a54e2fecb");

            openService(game, client, UI + "licences_and_research_d48a586");
            game.click(K + "54937b3a4f8c", 0);
            assertInstanceOf(LicenseInfoScreen.class, client.f_91080_);
            frameShows(client, UI + "requirement_8a73f85");
            // The loading text must be gone, which shows the licence detail has arrived from the
            // server.
            assertTrue(client.frameText().stream().noneMatch(t -> t.contains(UI + "loading_5547a88")), "the licence detail arrived");
            game.click(UI + "back_to_licences_2c6febf");
            assertInstanceOf(ServiceScreen.class, client.f_91080_);
            // A summary without a price is drawn with the loading text in its place.
            client.m_91152_(new LicenseInfoScreen(new JsonObject(), "licenses", 0));
            // One frame is played so the empty summary is drawn before its text is checked.
            game.play(1);
            frameShows(client, UI + "requirement_8a73f85");

            openService(game, client, UI + "homes_and_buildings_04527fb");
            game.click(K + "08690b7ce2f0");
            assertInstanceOf(BuildingPreviewScreen.class, client.f_91080_);
            frameShows(client, "Cabane");
            Game.told();
            game.click(UI + "buy_this_blueprint_ac41bab");
            // Only checks that some chat line reached Steve, not what the purchase answer said.
            assertTrue(Game.told().stream().anyMatch(l -> l.startsWith("[Steve] ")), "the server answered the purchase");
            assertInstanceOf(ServiceScreen.class, client.f_91080_);

            openService(game, client, UI + "daily_furnishings_2f327cd");
            game.click(K + "8a754f1f426c", 0);
            assertInstanceOf(ItemPreviewScreen.class, client.f_91080_);
            game.click(UI + "buy_53fdf20");
            // Only a drop below 5000 coins is checked, not the exact price.
            assertTrue(village.coins < 5000, "the furnishing was paid");

            openService(game, client, UI + "depot_and_goods_dedb4c9");
            game.click(K + "d008bdd9b981", 0);
            assertInstanceOf(RouteOfferScreen.class, client.f_91080_);
            game.click(UI + "propose_contract_96c698a");
            // Takes the first shipment in state; iterator().next() throws if the proposal created
            // none.
            RegistryState.Shipment offer = VillageData.get(game.server).state.shipments.values().iterator().next();
            assertEquals(RegistryState.Status.OFFERED, offer.status);
            assertInstanceOf(ServiceScreen.class, client.f_91080_);
            game.click(K + "9a9ab128ceca");
            assertInstanceOf(RouteDetailScreen.class, client.f_91080_);
            // The route detail button moves that same shipment from OFFERED to CANCELLED.
            game.click(K + "49ba3292420c");
            assertEquals(RegistryState.Status.CANCELLED, offer.status);
        }
    }
}
