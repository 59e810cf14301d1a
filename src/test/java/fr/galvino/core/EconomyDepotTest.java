/*
 * Exercises the village depot end to end. A founded village takes items from the held stack by
 * command, then reserves and withdraws them, and takes more through the depot menu by a cursor
 * click and a shift-click. The second test writes a prepared transfer into the registry and places
 * a matching receipt in the player's persistent data. It then restarts the server and checks that
 * login settles the transfer into stock. Both tests use found, told and the K key prefix from
 * EconomyVillageTest.
 */
package fr.galvino.core;

import static fr.galvino.core.EconomyVillageTest.K;
import static fr.galvino.core.EconomyVillageTest.found;
import static fr.galvino.core.EconomyVillageTest.told;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.galvino.Game;

import java.nio.file.Files;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.storage.LevelResource;
import org.junit.jupiter.api.Test;

/** J5 the village depot: commands, the depot menu, and transfers settled at login. */
class EconomyDepotTest {
    /**
     * Sums wheat over inventory slots 0 to 35, which cover the hotbar and the main grid. The depot
     * test uses it to see where wheat went after withdrawals and menu moves.
     */
    static int wheat(ServerPlayer p) {
        int n = 0;
        for (int i = 0; i < 36; i++) if (p.m_150109_().m_8020_(i).m_41720_() == Items.f_42405_) n += p.m_150109_().m_8020_(i).m_41613_();
        return n;
    }

    // J5: deposit, reserve and withdraw by command, deposit by click and shift-click in the menu.
    @Test
    void depotCommandsAndMenuMoveItemsBetweenPlayerAndVillage() {
        try (Game game = Game.start()) {
            ServerPlayer steve = game.join("Steve");
            // Before any village exists, the depot command answers only with an error line, marked
            // by the red colour prefix.
            assertEquals(List.of("§c" + K + "28cda465bfb0"), game.command(steve, "/boubous depot"));
            RegistryState.Village v = found(game, steve, new BlockPos(0, 64, 0));
            // Once the village is founded, the first listing line carries its name, and an empty
            // depot lists just two lines.
            assertEquals(List.of(K + "9ce56da1b70c" + v.name, K + "448131faa74e"), game.command(steve, "/boubous depot"));

            // Ten wheat go in hand. Depositing 6 creates a single stock entry of 6 and leaves 4 in
            // hand.
            steve.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Items.f_42405_, 10));
            List<String> deposited = game.command(steve, "/boubous depot deposer 6");
            RegistryState.Stock s = v.stock.values().iterator().next();
            assertEquals(List.of(K + "8e35bc331e74" + 6 + K + "578f0f0d63d6" + s.id + ")."), deposited);
            assertEquals("minecraft:wheat", s.item);
            assertEquals(6, s.count);
            assertEquals(4, steve.m_21205_().m_41613_());
            // The deposit also leaves a .dat file named after the player's UUID in that world
            // folder.
            assertTrue(Files.isRegularFile(game.server.m_129843_(LevelResource.f_78176_).resolve(steve.m_20148_() + ".dat")));
            // Only 4 wheat remain in hand, so asking to deposit 5 is refused.
            assertEquals(List.of("§c" + K + "b3cefa341da5"), game.command(steve, "/boubous depot deposer 5"));

            // Reserving 2 of the 6 is accepted. Reserving 7 is more than the stock holds and is
            // refused.
            assertEquals(List.of(K + "74b11a7aef9b"), game.command(steve, "/boubous depot reserver " + s.id + " 2"));
            assertEquals(2, s.reserve);
            assertEquals(List.of("§c" + K + "e8b9e33d0833"), game.command(steve, "/boubous depot reserver " + s.id + " 7"));
            // Withdrawing 3 leaves 3 in stock, and the player then holds 4 + 3 = 7 wheat.
            assertEquals(List.of(K + "75183f1b2df5" + 3 + K + "273aaa440aa7"), game.command(steve, "/boubous depot retirer " + s.id + " 3"));
            assertEquals(3, s.count);
            assertEquals(7, wheat(steve));
            assertEquals(List.of("§c" + K + "45e98e9b6705"), game.command(steve, "/boubous depot retirer nope 1"));
            List<String> listed = game.command(steve, "/boubous depot");
            // The second listing line shows the stock id, its label and the remaining count of 3.
            assertEquals(s.id + " · " + s.label + " ×3" + K + "c3dd7748fd7f2)", listed.get(1));

            // The menu: the hotbar stack picked up onto the cursor and clicked on a depot slot, then a shift-click.
            game.command(steve, "/boubous depot ouvrir");
            // As the test uses them, menu indices 54 and 55 reach the player's inventory slots 0
            // and 1. Picking up index 54 therefore puts all 7 wheat on the cursor.
            DepotMenu menu = (DepotMenu) steve.f_36096_;
            menu.m_150399_(54, 0, ClickType.PICKUP, steve);
            assertEquals(7, menu.m_142621_().m_41613_());
            // Dropping the cursor stack on depot slot 4 deposits it. Stock goes from 3 to 3 + 7 =
            // 10, the cursor empties and the player is told once.
            List<String> clicked = told(steve, () -> menu.m_150399_(4, 0, ClickType.PICKUP, steve));
            assertEquals(List.of(K + "de0ad3499fc1" + "7 × " + s.label), clicked);
            assertTrue(menu.m_142621_().m_41619_());
            assertEquals(10, s.count);
            assertEquals(0, wheat(steve));
            // Five wheat are placed in inventory slot 1. Shift-clicking menu index 55 sends them
            // straight to the depot: 10 + 5 = 15.
            steve.m_150109_().m_6836_(1, new ItemStack(Items.f_42405_, 5));
            menu.m_150399_(55, 0, ClickType.QUICK_MOVE, steve);
            assertEquals(15, s.count);
            assertEquals(0, wheat(steve));
        }
    }

    // J5: a transfer the server recorded but never finished is settled when the player logs in again.
    @Test
    void aPendingDepositIsSettledAtTheNextLogin() {
        // This Game is not in a try-with-resources block because it is restarted, and the try
        // below closes the restarted instance.
        Game game = Game.start();
        ServerPlayer steve = game.join("Steve");
        RegistryState.Village v = found(game, steve, new BlockPos(0, 64, 0));
        VillageData data = VillageData.get(game.server);
        // Records a pending transfer of a stock with id w holding 9 wheat and returns its id.
        // flush writes the registry without completing the transfer.
        String id = data.state.prepareTransfer(v.owner, v.owner, new RegistryState.Stock("w", "minecraft:wheat", "{Count:1b,id:\"minecraft:wheat\"}", "Wheat", 9), true);
        data.flush(game.server);
        // The player's file got the receipt (the items left the inventory); the server stopped before the registry was told.
        CompoundTag receipts = new CompoundTag();
        // The receipt tag maps the transfer id to true and is stored under the inventory-receipts
        // key of the player's persistent data.
        receipts.m_128379_(id, true);
        steve.getPersistentData().m_128365_("little_village_life_inventory_receipts", receipts);
        try (Game again = game.restart()) {
            // Joining the restarted server settles the transfer: the player is told, and stock w
            // holds the 9 wheat.
            List<String> login = told(steve, () -> again.join("Steve"));
            assertTrue(login.contains(K + "ffce68961701"), login.toString());
            RegistryState.Village after = VillageData.get(again.server).state.require(v.owner);
            assertEquals(9, after.stock.get("w").count);
        }
    }
}
