/*
 * Tests resident dialogs end to end between the server and a test client. After founding a village
 * and welcoming the carpenter, the player is moved near the resident and the client's frame text
 * is checked. Talking then opens a DialogScreen whose shop, gift and goodbye buttons are each
 * clicked in a fresh dialog. command() reads the choice commands from the JSON of the dialog the
 * client currently holds. That lets a saved shop command be sent again to show that a choice runs
 * only once.
 */
package fr.galvino.core;

import static fr.galvino.core.ShippingBinTest.K;
import static fr.galvino.core.ShippingBinTest.told;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import fr.galvino.Game;

import io.github.chakyl.societytrading.screen.ShopMenu;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import org.junit.jupiter.api.Test;
import top.yourzi.dialog.network.ExecuteServerCommandPacket;
import top.yourzi.dialog.network.NetworkHandler;
import top.yourzi.dialog.ui.DialogScreen;

/** J29: the Dialog mod's dialogs of the residents; their choices come back through SVDialogCommandMixin. */
class DialogTest {
    /**
     * Button labels, in the order the dialog shows them.
     */
    static final String SHOP = K + "75e941a1e97e", GIFT = K + "c15db6911709", GOODBYE = K + "a5f5637aacbe";

    /** The command the shown dialog's choice sends (little_village_life_dialog <token> <action>). */
    static String command(String action) {
        // Walks every entry of the dialog JSON, skipping entries without options. It returns the
        // first option whose first command string ends with a space and the action.
        for (JsonElement entry : JsonParser.parseString(NetworkHandler.clientCurrent.json()).getAsJsonObject().getAsJsonArray("entries")) {
            if (!entry.getAsJsonObject().has("options")) continue;
            for (JsonElement option : entry.getAsJsonObject().getAsJsonArray("options")) {
                String command = option.getAsJsonObject().getAsJsonArray("command").get(0).getAsString();
                if (command.endsWith(" " + action)) return command;
            }
        }
        // Fails the test when the shown dialog offers no such choice.
        throw new AssertionError("No choice " + action);
    }

    // J29: talking shows the dialog screen with shop, gift and goodbye; a click on a choice runs it
    // on the server as a validated resident choice, once per dialog. The client draws the resident,
    // looked at, with its resident skin.
    @Test
    void talkingShowsADialogWhoseChoicesRunOnTheServer() {
        try (Game game = Game.start()) {
            ServerPlayer steve = game.join("Steve");
            ShippingBinTest.found(game, steve, new BlockPos(0, 64, 0));
            game.command(steve, "/boubous accueil charpentier");
            Minecraft client = game.client(steve);
            Entity resident = Residents.present(steve, "charpentier");
            // Steve is placed two blocks from the resident along z. After one frame, the client
            // reports looking at it with its resident skin.
            steve.m_7678_(resident.m_20185_(), resident.m_20186_(), resident.m_20189_() - 2, 0, 0);
            game.play(1);
            assertEquals("looking at easy_npc:humanoid: little_village_life:textures/entity/residents/charpentier.png", client.frameText().get(0));
            game.command(steve, "/boubous habitant parler charpentier");
            assertTrue(NetworkHandler.clientCurrent.id().startsWith("little_village_life_charpentier_"));
            assertInstanceOf(DialogScreen.class, client.f_91080_);
            assertEquals(List.of(SHOP, GIFT, GOODBYE), Game.buttons());
            // The shop command is saved before clicking. Sending it again after the click draws
            // one message, which shows that a choice runs once per dialog.
            String shop = command("shop");
            game.click(SHOP);
            assertInstanceOf(ShopMenu.class, steve.f_36096_);
            assertEquals(List.of(K + "0a3cda4368ae"), told(steve, () -> NetworkHandler.sendToServer(new ExecuteServerCommandPacket(shop))));

            steve.m_6915_();
            game.command(steve, "/boubous habitant parler charpentier");
            Game.hold(steve, Game.stack("minecraft:oak_planks", 1));
            List<String> gift = told(steve, () -> game.click(GIFT));
            // With planks in hand, the gift choice ends with a clickable line that runs the gift
            // command for the carpenter.
            assertEquals("[ " + K + "65819611eb31 ] {run: /boubous habitant cadeau charpentier}", gift.get(gift.size() - 1));

            game.command(steve, "/boubous habitant parler charpentier");
            game.click(GOODBYE);
            // Goodbye replaces the dialog with the farewell one, still drawn on a DialogScreen.
            assertEquals("little_village_life_farewell_charpentier", NetworkHandler.clientCurrent.id());
            assertInstanceOf(DialogScreen.class, client.f_91080_);
        }
    }
}
