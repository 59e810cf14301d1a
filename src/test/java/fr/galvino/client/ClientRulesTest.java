/*
 * Checks that client screens refuse bad input before sending or opening anything. One test covers
 * the service screen: it ignores replies of another kind, opens the contract form only for
 * well-formed stock ids, and disables the form's send button for bad values. The other covers
 * naming and beds: a name made only of filtered characters leaves the village unnamed, and a
 * pending bed choice survives an unrelated click but is cancelled by the journal key. Each test
 * starts a game, plays the client as a joined player, drives screens through Game's click and play
 * helpers, and reads the outcome from button labels or registry state.
 */
package fr.galvino.client;

import static fr.galvino.client.JournalScreensTest.UI;
import static fr.galvino.client.JournalScreensTest.found;
import static fr.galvino.client.ResidentScreensTest.rightClick;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;

import fr.galvino.Game;
import fr.galvino.core.RegistryState;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;

/** The rules the client screens rest on: their guards on what they send and open. */
class ClientRulesTest {
    /**
     * Returns the text fields in the order the screen holds them; in the contract form these are
     * name, quantity and price.
     */
    static List<EditBox> boxes(Minecraft client) {
        return client.f_91080_.m_6702_().stream().filter(c -> c instanceof EditBox).map(c -> (EditBox) c).toList();
    }

    // A reply for another service kind is dropped; "@offer" opens the contract form only for a
    // stock id (a UUID or the short form); the form sends only a valid name, quantity and price.
    @Test
    void offerActionsAndContractFormRules() {
        try (Game game = Game.start()) {
            ServerPlayer steve = game.join("Steve");
            game.join("Alex");
            Minecraft client = game.client(steve);
            ServiceScreen stock = new ServiceScreen("stock");
            client.m_91152_(stock);
            // Three offer actions: a path-like id, an eight-character short id and a full UUID,
            // each followed by a quantity.
            String rows = "\"page\":0,\"pages\":1,\"rows\":[{\"title\":\"Wheat\",\"actions\":[{\"label\":\"bad\",\"command\":\"@offer ../x 3\"},"
                    + "{\"label\":\"short\",\"command\":\"@offer 0a1b2c3d 5\"},{\"label\":\"uuid\",\"command\":\"@offer 6f1c7a86-5c6e-3b9e-9d2e-0c4d2b1e8f00 700\"}]}]";
            // The stock screen drops a reply whose kind is plans, so no uuid button appears.
            stock.received(JsonParser.parseString("{\"kind\":\"plans\"," + rows + "}").getAsJsonObject());
            assertFalse(Game.buttons().contains("uuid"));
            stock.received(JsonParser.parseString("{\"kind\":\"stock\"," + rows + "}").getAsJsonObject());
            // The malformed id leaves the stock screen open instead of opening the form.
            game.click("bad");
            assertEquals(stock, client.f_91080_);
            game.click("short");
            assertInstanceOf(RouteOfferScreen.class, client.f_91080_);
            // Reopens the stock screen so the UUID action can be clicked as well.
            client.m_91152_(stock);
            game.click("uuid");
            assertInstanceOf(RouteOfferScreen.class, client.f_91080_);
            List<EditBox> form = boxes(client);
            // The form opens filled with Alex, 64 and 100.
            assertEquals(List.of("Alex", "64", "100"), form.stream().map(EditBox::m_94155_).toList());
            String send = UI + "propose_contract_96c698a";
            // Each row breaks one rule (quantity 513, a name with a space, quantity 0, price -1),
            // and for each the send button must show as inactive, with its '-' prefix.
            for (String[] values : new String[][] {{"Alex", "513", "100"}, {"Al ex", "64", "100"}, {"Alex", "0", "100"}, {"Alex", "64", "-1"}}) {
                for (int i = 0; i < 3; i++) form.get(i).m_94144_(values[i]);
                game.play(1);
                assertTrue(Game.buttons().contains("-" + send), String.join(" ", values));
            }
            // Given that 513 and -1 were refused, 512 is the largest quantity and 0 the smallest
            // price shown here to enable sending.
            form.get(1).m_94144_("512");
            form.get(2).m_94144_("0");
            game.play(1);
            assertTrue(Game.buttons().contains(send));
        }
    }

    // A name left blank by the filter sends nothing; a pending bed choice ignores other blocks and
    // the journal key cancels it.
    @Test
    void namingAndBedChoiceGuards() {
        try (Game game = Game.start()) {
            ServerPlayer steve = game.join("Steve");
            RegistryState.Village village = found(game, steve);
            Minecraft client = game.client(steve);
            client.keyPress('N');
            game.play(1);
            // This name holds only section signs, spaces and angle brackets; the filter blanks it,
            // so the click sends nothing and needsNaming stays true.
            boxes(client).get(0).m_94144_("§§ <>");
            game.click(UI + "fertile_lands_c04c95d");
            assertTrue(village.needsNaming);
            assertInstanceOf(VillageScreen.class, client.f_91080_);

            // Adds the resident cuisinier, for whom the bed choice is then made.
            game.command(steve, "/boubous accueil cuisinier");
            BlockPos bed = new BlockPos(3, 64, 0);
            steve.m_284548_().m_7731_(bed, Blocks.RED_BED.m_49966_(), 3);
            steve.m_7678_(3.5, 65, 0.5, 0, 90);
            RegistryState.Resident cook = village.residents.get("cuisinier");
            client.m_91152_(new ResidentScreen("cuisinier"));
            game.click(UI + "choose_a_bed_23893d2");
            // Right-clicking the counter while a choice is pending still runs the counter's own
            // use, which opens the village screen, and does not end the choice.
            rightClick(client, new BlockPos(0, 64, 3));
            assertInstanceOf(VillageScreen.class, client.f_91080_, "the counter's own use");
            // 256 is the GLFW escape key code and closes the screen, so the next right-click
            // reaches the bed.
            client.keyPress(256);
            rightClick(client, bed);
            assertTrue(cook.housed, "the choice was still pending");

            // Resets the flag so that the second attempt can show the cancel taking effect.
            cook.housed = false;
            client.m_91152_(new ResidentScreen("cuisinier"));
            game.click(UI + "choose_a_bed_23893d2");
            // Opening the journal while the choice is pending cancels it, so the later bed click
            // houses no one.
            client.keyPress('N');
            game.play(1);
            client.keyPress(256);
            rightClick(client, bed);
            assertFalse(cook.housed, "the journal key cancelled the choice");
        }
    }
}
