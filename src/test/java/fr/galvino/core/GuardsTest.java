/*
 * Runs a whole game to check the village guards: linking a MineColonies colony and refusing its
 * actions to players without the owner's place or colony rights, gating machines by a village
 * licence for placing, use, breaking, attaching and Immersive Engineering forming, keeping a
 * refused break's block and record, and taking unlicensed armour off a player who leaves. Each
 * test starts its own game, founds a village through ResearchTest.found and drives players through
 * use and told, comparing the exact lines each player was told. Several steps write straight into
 * the live village or RegistryState between calls to set up or undo a case, so the order of steps
 * matters.
 */
package fr.galvino.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.minecolonies.api.colony.IColonyManager;
import com.minecolonies.api.colony.permissions.IPermissions;
import com.minecolonies.api.tileentities.AbstractTileEntityRack;
import fr.galvino.Game;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.fml.loading.StandInLoader;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.Test;

/** J16 the MineColonies colony and its site guards, J17 machine licences, IE forming and armour returns. */
class GuardsTest {
    /**
     * Expected lines join this prefix to key suffixes, because players are told the message keys
     * as plain text rather than translated sentences.
     */
    static final String K = "text.little_village_life.server.";

    /**
     * The stack is put in the hand before the use, so the use acts with it; only lines told to
     * this player during the use are returned.
     */
    static List<String> use(ServerPlayer p, ItemStack held, BlockPos pos) {
        Game.hold(p, held);
        return ResearchTest.told(p, () -> Game.use(p, pos));
    }

    /**
     * The result is not checked, so every id passed here must be registered in the test game.
     */
    static Block block(String id) {
        return ForgeRegistries.BLOCKS.getValue(new ResourceLocation(id));
    }

    // J16: a town hall founds the colony the village links to; others need its owner or its rights.
    @Test
    void aColonyIsLinkedAndGuardsItsSites() {
        // Game is AutoCloseable, so the try block closes the game even when an assertion fails
        // midway.
        try (Game game = Game.start()) {
            ServerPlayer steve = game.join("Steve"), alex = game.join("Alex");
            RegistryState.Village v = ResearchTest.found(game, steve, new BlockPos(0, 64, 5));
            // With no town hall yet, the colony command answers with two lines.
            assertEquals(List.of(K + "3d983e141aa0", K + "66073c58591f"), game.command(steve, "/boubous colonie"));
            BlockPos hall = new BlockPos(3, 64, 3);
            // The first use places the town hall; the second use on the placed block founds the
            // colony, told as one plain line.
            use(steve, Game.stack("minecolonies:blockhuttownhall", 1), hall);
            assertEquals(List.of("Founded the colony Steve's colony"), use(steve, ItemStack.f_41583_, hall));
            List<String> shown = game.command(steve, "/boubous colonie");
            assertTrue(shown.get(0).startsWith("§6Village of Steve : Steve's colony"), shown.toString());
            // The flags and the citizen count of 4 are read from the same Village object found
            // returned, so founding updates the live state.
            assertTrue(v.colonyLinked && v.colonyTownHall && v.colonyCitizens == 4);
            // A built warehouse and its rack are read through the adapter.
            use(steve, Game.stack("minecolonies:blockhutwarehouse", 1), new BlockPos(3, 64, 8));
            // A second use on the placed warehouse, done the same way as for the town hall.
            use(steve, ItemStack.f_41583_, new BlockPos(3, 64, 8));
            use(steve, Game.stack("minecolonies:blockminecoloniesrack", 1), new BlockPos(4, 64, 8));
            ((AbstractTileEntityRack) steve.m_9236_().m_7702_(new BlockPos(4, 64, 8))).getInventory().insertItem(0, Game.stack("minecraft:wheat", 12), false);
            game.command(steve, "/boubous colonie");
            ColonyAdapter.WarehouseView warehouse = ColonyAdapter.warehouse(steve);
            // The rack's wheat comes back as one stock line of 12, and one rack counts as loaded.
            assertEquals(List.of(new ColonyAdapter.StockLine("minecraft:wheat", 12)), warehouse.topItems());
            assertEquals(1, warehouse.loadedRacks());

            // Alex, not yet a member of any village, is refused a counter here with one red line.
            assertEquals(List.of("§c" + K + "c0111909d507"), use(alex, Game.stack("little_village_life:comptoir", 1), new BlockPos(8, 64, 8)));
            // Alex joins by invitation and by accepting with Steve's player id; membership alone
            // gives neither the mayor's place nor colony rights.
            game.command(steve, "/boubous village inviter Alex");
            game.command(alex, "/boubous village accepter " + BoubousCore.playerId(steve));
            // As a member who is not the mayor, Alex cannot place a second town hall.
            assertEquals(List.of("§ctext.little_village_life.coop.error.mayor_only"), use(alex, Game.stack("minecolonies:blockhuttownhall", 1), new BlockPos(6, 64, 6)));
            // Inviting a resident needs colony permissions, which membership alone does not give.
            assertEquals(List.of("§ctext.little_village_life.coop.error.colony_permissions"), game.command(alex, "/boubous habitant inviter jardiniere"));
            // The colony is found from the hall's position; giving Alex the officer rank there is
            // what lifts the refusal, so the same invitation then succeeds.
            IPermissions rights = IColonyManager.getInstance().getColonyByPosFromWorld(steve.m_9236_(), hall).getPermissions();
            rights.addPlayer(alex.m_20148_(), "Alex", rights.getRankOfficer());
            assertEquals(List.of("§aRosalie" + K + "c190f2125b9b"), game.command(alex, "/boubous habitant inviter jardiniere"));
        }
    }

    // J17: placing, using, breaking and attaching gated machines; IE forming records the oven.
    @Test
    void gatedMachinesNeedTheLicenceAndTheirVillage() {
        try (Game game = Game.start()) {
            ServerPlayer steve = game.join("Steve"), alex = game.join("Alex");
            RegistryState.Village v = ResearchTest.found(game, steve, new BlockPos(0, 64, 5));
            // machineOwners maps LicenseGuard.key of a level and position to the owning player's
            // id.
            RegistryState state = VillageData.get(game.server).state;
            BlockPos brick = new BlockPos(2, 64, 0);
            // Without the forges licence, placing a coke brick is refused with a message.
            assertEquals(List.of(K + "ab61fa9ee1ac"), use(steve, Game.stack("immersiveengineering:cokebrick", 64), brick));
            assertTrue(steve.m_9236_().m_8055_(brick).m_60795_());
            // Adding the licence straight to the village's set is enough: the retry places the
            // brick and records Steve as its owner.
            v.licenses.add("forges");
            use(steve, steve.m_21205_(), brick);
            assertEquals(BoubousCore.playerId(steve), state.machineOwners.get(LicenseGuard.key(steve.m_9236_(), brick)));
            // Alex, outside Steve's village, is refused using, breaking, the hammer and his
            // m_5706_ call on Steve, each with its own line; the hammer refusal repeats the key of
            // the unlicensed placement.
            assertEquals(List.of(K + "1a683d9eabe0"), use(alex, ItemStack.f_41583_, brick));
            assertEquals(List.of(K + "ce1988a4298d"), ResearchTest.told(alex, () -> Game.breakBlock(alex, brick)));
            Game.hold(alex, Game.stack("immersiveengineering:hammer", 1));
            assertEquals(List.of(K + "ab61fa9ee1ac"), ResearchTest.told(alex, () -> Game.useItem(alex)));
            assertEquals(List.of(K + "1e48c3079d87"), ResearchTest.told(alex, () -> alex.m_5706_(steve)));

            // This brick is put into the world by a level call rather than by a player's use, so
            // it has no owner until the attach command records Steve.
            BlockPos aimed = new BlockPos(0, 65, 3);
            steve.m_9236_().m_7731_(aimed, block("immersiveengineering:cokebrick").m_49966_(), 3);
            assertEquals(List.of(K + "18ae1953e896Village of Steve" + K + "55ac5901b678"), game.command(steve, "/boubous machine rattacher"));
            assertEquals(BoubousCore.playerId(steve), state.machineOwners.get(LicenseGuard.key(steve.m_9236_(), aimed)));

            // A coke brick cube whose centre Steve placed: hammering it forms the oven unless a block around is another's.
            BlockPos center = new BlockPos(10, 70, 10);
            // Every position of the 3x3x3 cube except center gets a brick by a level call; center
            // is then placed by Steve's use, so only center starts with his record.
            for (BlockPos pos : BlockPos.m_121940_(center.m_7918_(-1, -1, -1), center.m_7918_(1, 1, 1)))
                if (!pos.equals(center)) steve.m_9236_().m_7731_(pos.m_7949_(), block("immersiveengineering:cokebrick").m_49966_(), 3);
            use(steve, Game.stack("immersiveengineering:cokebrick", 1), center);
            // The cube spans center-1 to center+1, from (9,69,9) to (11,71,11); this record at
            // center-3, (7,67,7), lies two blocks beyond it, yet an owner there other than Steve
            // refuses the forming.
            String corner = LicenseGuard.key(steve.m_9236_(), center.m_7918_(-3, -3, -3));
            state.machineOwners.put(corner, BoubousCore.playerId(alex));
            assertEquals(List.of("§c" + K + "da998818b1fc"), use(steve, Game.stack("immersiveengineering:hammer", 1), center));
            // With the foreign record removed, hammering again forms the oven; one tick is run
            // before the checks.
            state.machineOwners.remove(corner);
            use(steve, steve.m_21205_(), center);
            game.tick(1);
            // All 27 positions become coke oven blocks and each is recorded as Steve's, not only
            // the centre he placed.
            for (BlockPos pos : BlockPos.m_121940_(center.m_7918_(-1, -1, -1), center.m_7918_(1, 1, 1))) {
                assertTrue(steve.m_9236_().m_8055_(pos).m_60713_(block("immersiveengineering:coke_oven")));
                assertEquals(BoubousCore.playerId(steve), state.machineOwners.get(LicenseGuard.key(steve.m_9236_(), pos)));
            }
        }
    }

    // J3, J17: a break the licence guard refuses (an unlicensed tool in hand) keeps the block and its record.
    @Test
    void aRefusedBreakKeepsTheRecords() {
        try (Game game = Game.start()) {
            ServerPlayer steve = game.join("Steve");
            // The counter founds the village and the foyer is placed next, both as recorded
            // buildings, before the unlicensed dynamo is taken in hand.
            BlockPos counter = new BlockPos(0, 64, 5), foyer = new BlockPos(3, 64, 3);
            RegistryState.Village v = ResearchTest.found(game, steve, counter);
            use(steve, Game.stack("little_village_life:foyer_habitant", 1), foyer);
            Game.hold(steve, Game.stack("thermal:dynamo_stirling", 1));
            for (BlockPos pos : List.of(foyer, counter)) {
                // Each break is refused with the same message while the dynamo is held, and both
                // the block and its buildings entry under BoubousCore.posKey remain.
                assertEquals(List.of(K + "171809c5f757"), ResearchTest.told(steve, () -> Game.breakBlock(steve, pos)));
                assertFalse(steve.m_9236_().m_8055_(pos).m_60795_());
                assertTrue(v.buildings.containsKey(BoubousCore.posKey(steve.m_9236_(), pos)), v.buildings.toString());
            }
        }
    }

    // J17: armour a village no longer licenses comes off, back into the inventory, later when it is full.
    @Test
    void unlicensedArmourIsTakenOffAndReturned() {
        try (Game game = Game.start()) {
            ServerPlayer steve = game.join("Steve"), alex = game.join("Alex");
            // The forges licence lets Alex, once a member, wear the steel chestplate.
            ResearchTest.found(game, steve, new BlockPos(0, 64, 5)).licenses.add("forges");
            game.command(steve, "/boubous village inviter Alex");
            game.command(alex, "/boubous village accepter " + BoubousCore.playerId(steve));
            Game.hold(alex, Game.stack("immersiveengineering:armor_steel_chest", 1));
            Game.useItem(alex);
            assertFalse(alex.m_6844_(EquipmentSlot.CHEST).m_41619_());
            // All 36 main inventory slots are filled with dirt, so armour taken off on leaving has
            // nowhere to go.
            for (int slot = 0; slot < 36; slot++) alex.m_150109_().m_6836_(slot, Game.stack("minecraft:dirt", 64));
            // Leaving takes away the village's licence for Alex: the chest slot is emptied at once
            // and a pending notice is told.
            List<String> left = game.command(alex, "/boubous village quitter");
            assertTrue(left.contains("text.little_village_life.coop.notice.equipment_pending"), left.toString());
            assertTrue(alex.m_6844_(EquipmentSlot.CHEST).m_41619_());
            // Freeing slot 7 gives the pending piece a place; within 20 ticks the return is told
            // and the chestplate lands in exactly that slot.
            alex.m_150109_().m_6836_(7, ItemStack.f_41583_);
            List<String> returned = ResearchTest.told(alex, () -> game.tick(20));
            assertEquals(List.of("text.little_village_life.coop.notice.equipment_returned"), returned);
            assertEquals("immersiveengineering:armor_steel_chest", String.valueOf(ForgeRegistries.ITEMS.getKey(alex.m_150109_().m_8020_(7).m_41720_())));
            // CompatFixes gave Farmlife's platefish its attributes.
            assertTrue(StandInLoader.attributes().containsKey(ForgeRegistries.ENTITY_TYPES.getValue(new ResourceLocation("farmlife", "platefish"))));
        }
    }
}
