/*
 * Runs the cooperation screen for two players through the client. Alice founds and names a
 * village, invites Bob, cancels and invites again. Bob declines, then accepts and leaves through
 * confirm dialogs. Finally, a membership made by chat commands is removed from Alice's screen.
 * After each step the test reads VillageCooperation from the registry state, or BoubousCore.owner,
 * to see the effect.
 */
package fr.galvino.client;

import static fr.galvino.client.JournalScreensTest.found;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.galvino.Game;
import fr.galvino.core.BoubousCore;
import fr.galvino.core.RegistryState;
import fr.galvino.core.VillageData;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.ConfirmScreen;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;

/** J36 cooperation screen: tabs and their actions, through the stand-in client. */
class CooperationScreenTest {
    /**
     * Button labels here are raw keys, so actions are found by this prefix plus the action name.
     */
    static final String COOP = "ui.little_village_life.coop.";

    /** The client plays as the player and opens the cooperation screen from the journal. */
    static Minecraft open(Game game, ServerPlayer player) {
        Minecraft client = game.client(player);
        client.keyPress('N');
        game.play(1);
        // Matched by containment because labels are cut to the button's width; this button opens
        // the cooperation screen.
        game.click("ui.little_village_l");
        assertInstanceOf(CooperationScreen.class, client.f_91080_);
        return client;
    }

    // J36: the mayor invites and cancels from the invite and outgoing tabs; the invitee declines,
    // then accepts (confirmed) on the incoming tab and leaves (confirmed); the mayor removes a member.
    @Test
    void tabsInviteCancelDeclineAcceptLeaveAndRemove() {
        try (Game game = Game.start()) {
            ServerPlayer alice = game.join("Alice");
            ServerPlayer bob = game.join("Bob");
            found(game, alice);
            game.command(alice, "/boubous definir terres_fertiles Bourg");
            RegistryState state = VillageData.get(game.server).state;
            // VillageCooperation is keyed by these ids, not by the players' names.
            String aliceId = BoubousCore.playerId(alice), bobId = BoubousCore.playerId(bob);

            open(game, alice);
            // The mayor sees four tab buttons, whose cut labels all end with the same truncated
            // prefix.
            assertEquals(4, Game.buttons().stream().filter(b -> b.endsWith("ui.little_village_lif")).count(), "four tabs for the mayor");
            game.click(COOP + "tab.invite");
            game.click(COOP + "invite");
            assertEquals(1, state.cooperation.pendingFor(bobId, state.clock).size());
            game.click(COOP + "tab.outgoing");
            game.click(COOP + "cancel");
            // Cancelling on the outgoing tab removes Bob's only invitation.
            assertTrue(state.cooperation.pendingFor(bobId, state.clock).isEmpty());
            game.click(COOP + "tab.invite");
            game.click(COOP + "invite");

            open(game, bob);
            // For Bob the members tab comes first, and the incoming tab, showing its count, is the
            // open one, so its button is inactive and carries the '-'.
            assertEquals(List.of(COOP + "tab.members", "-" + COOP + "tab.incoming (1)"), Game.buttons().subList(0, 2), "the incoming tab opens first");
            game.click(COOP + "decline");
            assertTrue(state.cooperation.pendingFor(bobId, state.clock).isEmpty());

            open(game, alice);
            game.click(COOP + "tab.invite");
            game.click(COOP + "invite");
            Minecraft client = open(game, bob);
            // Accepting first asks for confirmation; the membership changes only after gui.yes is
            // clicked.
            game.click(COOP + "accept");
            assertInstanceOf(ConfirmScreen.class, client.f_91080_);
            game.click("gui.yes");
            assertEquals(aliceId, BoubousCore.owner(bob));
            game.play(1);
            game.click(COOP + "leave");
            game.click("gui.yes");
            assertEquals(bobId, BoubousCore.owner(bob));

            // Builds the membership through chat commands, with Alice's id as the accept argument,
            // so removal is tested on a member the screen did not create.
            game.command(alice, "/boubous village inviter Bob");
            game.command(bob, "/boubous village accepter " + aliceId);
            open(game, alice);
            game.click(COOP + "remove");
            game.click("gui.yes");
            assertEquals(bobId, BoubousCore.owner(bob));
            // Removal deletes Bob's entry in memberOf, leaving Alice with no members.
            assertTrue(state.cooperation.members(aliceId).isEmpty());
        }
    }
}
