/*
 * Drives the resident screens through the client: the residents list, a single resident, bed
 * choice, the telephone contacts and the foyer screen. After each click it checks the village
 * state that the server keeps. Both tests found a village with JournalScreensTest.found and use
 * the resident key cuisinier, whose button label starts with Marius. rightClick sends block
 * interactions through client.f_91072_ instead of Game.use, so the client's own use path is
 * exercised.
 */
package fr.galvino.client;

import static fr.galvino.client.JournalScreensTest.UI;
import static fr.galvino.client.JournalScreensTest.found;
import static fr.galvino.client.ServiceScreensTest.K;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.galvino.Game;
import fr.galvino.core.RegistryState;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.Test;

/** J35 residents, resident, telephone and bed choice; J21's foyer screen; through the stand-in client. */
class ResidentScreensTest {
    /** The client's player right-clicks the top of the block. */
    static InteractionResult rightClick(Minecraft client, BlockPos pos) {
        // The hit names pos as the block, with Vec3.m_82512_(pos) as the hit point and the upper
        // face. The caller gets whatever InteractionResult that use returns.
        return client.f_91072_.m_233732_(client.f_91074_, InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.m_82512_(pos), Direction.UP, pos, false));
    }

    // J35: the residents list opens a resident, whose first welcome invites it; "choose a bed" then
    // a right-click on a bed houses it; the phone's contacts call an invited resident.
    @Test
    void residentsScreensInviteHouseAndCall() {
        try (Game game = Game.start()) {
            ServerPlayer steve = game.join("Steve");
            RegistryState.Village village = found(game, steve);
            // Runs the command before the client joins, so the journal opened next already
            // reflects it.
            game.command(steve, "/boubous definir terres_fertiles Bourg");
            Minecraft client = game.client(steve);
            client.keyPress('N');
            game.play(1);
            game.click(UI + "residents_91801f2");
            assertInstanceOf(ResidentsScreen.class, client.f_91080_);
            assertTrue(Game.buttons().stream().anyMatch(b -> b.startsWith("Marius")), Game.buttons().toString());
            // Buttons are clicked by label, and the resident's button begins with its name.
            game.click("Marius");
            assertInstanceOf(ResidentScreen.class, client.f_91080_);
            // Inviting through this button adds the resident to the village's residents map under
            // key cuisinier.
            game.click(UI + "first_resident_is_free_656e260");
            assertTrue(village.residents.containsKey("cuisinier"));
            // Forty ticks pass before the choose-a-bed button is expected on the resident screen.
            game.play(40);
            assertTrue(Game.buttons().contains(UI + "choose_a_bed_23893d2"), Game.buttons().toString());

            BlockPos bed = new BlockPos(3, 64, 0);
            Game.hold(steve, Game.stack("minecraft:red_bed", 1));
            // The bed is placed by using the block below its position, and then the player is
            // moved next to it.
            Game.use(steve, bed.m_7495_());
            steve.m_7678_(3.5, 65, 0.5, 0, 90);
            // Clears the collected chat lines so the next check sees only what the bed button
            // caused.
            Game.told();
            game.click(UI + "choose_a_bed_23893d2");
            // Choosing a bed closes the screen and prints the assignment hint to the player.
            assertEquals(null, client.f_91080_);
            assertTrue(Game.told().contains("[Steve] " + UI + "right_click_the_bed_to_assign_it_n_cancels_this_selection_a0bd562"));
            assertEquals(InteractionResult.SUCCESS, rightClick(client, bed));
            RegistryState.Resident cook = village.residents.get("cuisinier");
            assertTrue(cook.housed);
            // The resident's recorded position is 3 64 1 rather than the bed position 3 64 0,
            // which the assertion message names the head of the bed.
            assertEquals(List.of(3, 64, 1), List.of(cook.x, cook.y, cook.z), "the head of the bed");

            BlockPos phone = new BlockPos(1, 64, 0);
            // The phone is set straight into the world with flag 3, not placed by the player.
            steve.m_284548_().m_7731_(phone, ForgeRegistries.BLOCKS.getValue(new ResourceLocation("whimsy_deco", "phone")).m_49966_(), 3);
            rightClick(client, phone);
            game.play(1);
            game.click(UI + "talk_to_residents_539ec1d");
            assertInstanceOf(TelephoneContactsScreen.class, client.f_91080_);
            // Before paging, the contact list shows an entry marked not invited.
            assertTrue(Game.buttons().contains("-" + UI + "not_invited_ea0891a"), Game.buttons().toString());
            game.click(UI + "page_108d9ea");
            // After one page, exactly one call button is shown.
            assertEquals(List.of(UI + "call_de49ee0"), Game.buttons().stream().filter(b -> b.contains("call_de49ee0")).toList());
            game.click(UI + "call_de49ee0");
            assertTrue(cook.introduced, "the resident answered the call");
        }
    }

    // J21 (client): using a foyer opens the foyer screen with the residents the server sent; a
    // resident's button selects it for the home, and "unassign" frees it.
    @Test
    void foyerScreenListsResidentsAndSelects() {
        try (Game game = Game.start()) {
            ServerPlayer steve = game.join("Steve");
            RegistryState.Village village = found(game, steve);
            // Welcomes the cook by command, so the foyer screen has a resident to list.
            game.command(steve, "/boubous accueil cuisinier");
            BlockPos foyer = new BlockPos(2, 64, 0);
            Game.hold(steve, Game.stack("little_village_life:foyer_habitant", 1));
            Game.use(steve, foyer);
            Minecraft client = game.client(steve);
            rightClick(client, foyer);
            assertInstanceOf(ResidentFoyerScreen.class, client.f_91080_);
            // The resident's button label joins its name and its availability text.
            game.click("Marius" + UI + "available_eb65dd7");
            RegistryState.Resident cook = village.residents.get("cuisinier");
            assertTrue(cook.housed);
            // The foyer sits at 2 64 0, but the resident's recorded position is one block higher,
            // at 2 65 0.
            assertEquals(List.of(2, 65, 0), List.of(cook.x, cook.y, cook.z));
            // After selection, the same resident's label changes to the lives-here text.
            assertTrue(Game.buttons().contains("Marius" + UI + "lives_here_510de3f"), Game.buttons().toString());
            game.click(UI + "unassign_9449100");
            assertFalse(cook.housed);
        }
    }
}
