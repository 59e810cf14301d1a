/*
 * Checks trade routes between two players' villages. The offer helper lays a grass floor, founds
 * both villages, deposits 20 wheat for the seller and posts an offer of 5 for 30 coins, then
 * returns the registry's shipment. The local test follows acceptance into escrow and the
 * llama-and-villager caravan, then removes both entities until the route stalls, recalls it and
 * checks delivery and payment. The far test checks that the routes licence and relay buildings
 * gate acceptance, runs the timed transit by ticking, and cancels a second offer.
 */
package fr.galvino.core;

import static fr.galvino.core.EconomyVillageTest.K;
import static fr.galvino.core.EconomyVillageTest.found;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.galvino.Game;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.animal.horse.Llama;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;

/** J10 routes between two players' villages: offers, the walking caravan, timed far routes. */
class EconomyRouteTest {
    /** Two villages on a grass floor, Steve's at x 0 and Alex's at x alexX; Steve's depot holds 20 wheat. */
    static RegistryState.Shipment offer(Game game, ServerPlayer steve, ServerPlayer alex, int alexX, List<String> board) {
        ServerLevel level = game.server.m_129783_();
        // Lays grass at y 63 from x -8 to min(alexX, 60) + 8 and z -8 to 8, so even the far case
        // covers at most x 68. Flag 3 updates neighbours and sends the change to clients.
        for (int x = -8; x <= Math.min(alexX, 60) + 8; x++) for (int z = -8; z <= 8; z++) level.m_7731_(new BlockPos(x, 63, z), Blocks.f_50440_.m_49966_(), 3);
        RegistryState.Village seller = found(game, steve, new BlockPos(0, 64, 0));
        found(game, alex, new BlockPos(alexX, 64, 0));
        Game.hold(steve, new ItemStack(Items.f_42405_, 20));
        game.command(steve, "/boubous depot deposer 20");
        // The seller's only stock id, offered to Alex as 5 items for 30 coins.
        String stock = seller.stock.keySet().iterator().next();
        board.addAll(game.command(steve, "/boubous route proposer Alex " + stock + " 5 30"));
        // Returns the first shipment in the registry, which is this offer because the world holds
        // no other.
        return VillageData.get(game.server).state.shipments.values().iterator().next();
    }

    static Entity entity(Game game, String id) {
        // A blank id means no entity is attached. Otherwise the UUID is looked up in the
        // overworld, giving null if the entity is gone.
        return id.isBlank() ? null : game.server.m_129783_().m_8791_(UUID.fromString(id));
    }

    // J10: a local route: the caravan spawns at the seller, walks to the buyer, delivers and pays the escrow.
    @Test
    void aLocalCaravanWalksToTheBuyerAndPays() {
        try (Game game = Game.start()) {
            ServerPlayer steve = game.join("Steve"), alex = game.join("Alex");
            List<String> board = new ArrayList<>();
            RegistryState.Shipment s = offer(game, steve, alex, 40, board);
            RegistryState state = VillageData.get(game.server).state;
            RegistryState.Village seller = state.require(s.seller), buyer = state.require(s.buyer);
            // The first board line gives the id, the cargo, the count 5, the price 30, the seller
            // and buyer, and the distance of 40.
            assertEquals(K + "f067229a15a1" + s.id + " : " + s.cargo.label + " ×5 · 30" + K + "a84f92bc3d0e" + seller.name + " → " + buyer.name
                    + K + "b57e9e29e196" + K + "beeffb553a91 (40" + K + "b733bf695bed", board.get(0));
            assertEquals(K + "d3ba830cd620", board.get(1));
            List<String> listed = game.command(alex, "/boubous expeditions");
            assertTrue(listed.contains("[ " + K + "42a52f201a5c ] {run: /boubous route accepter " + s.id + "}"), listed.toString());
            // The seller cannot accept its own offer.
            assertEquals(List.of("§c" + K + "4f8046692189"), game.command(steve, "/boubous route accepter " + s.id));

            // Acceptance takes 30 coins from the buyer into escrow (250 - 30 = 220) and 5 wheat
            // from the seller's stock (20 - 5 = 15).
            game.command(alex, "/boubous route accepter " + s.id);
            assertEquals(RegistryState.Status.IN_TRANSIT, s.status);
            assertEquals(220, buyer.coins);
            assertEquals(15, seller.stock.values().iterator().next().count);
            Entity llama = entity(game, s.visualEntityId), courier = entity(game, s.courierEntityId);
            assertTrue(llama instanceof Llama && courier instanceof Villager);
            // The llama spawns at x 4.5, next to the seller's counter at x 0.
            assertEquals(4.5, llama.m_20185_());
            // Lost on the way: no progress for 1200 ticks blocks the route, and the seller recalls it.
            llama.m_146870_();
            courier.m_146870_();
            Game.told();
            // 1300 ticks is past that limit, so the seller is told the route is blocked and
            // offered a recall button.
            game.tick(1300);
            assertTrue(Game.told().contains("[Steve] " + K + "9abab8b80c76" + seller.name + K + "09ac970139fe" + buyer.name + K + "1d95d29ba1f4"));
            assertTrue(game.command(steve, "/boubous expeditions").contains("[ " + K + "72e4f6e9daa7 ] {run: /boubous route rappeler " + s.id + "}"));
            assertEquals(List.of(K + "064108b3320f"), game.command(steve, "/boubous route rappeler " + s.id));
            // The recall spawns a new courier, so its id is read again.
            courier = entity(game, s.courierEntityId);
            Game.told();
            // Ticks in steps of 20, at most 60 steps or 1200 ticks, until the shipment is
            // delivered.
            for (int i = 0; i < 60 && s.status != RegistryState.Status.DELIVERED; i++) game.tick(20);
            assertEquals(RegistryState.Status.DELIVERED, s.status);
            assertTrue(Game.told().contains("[Alex] " + K + "79657b266d58" + buyer.name + K + "ac89afa72f41"));
            // The courier ends past x 30, on its way to the buyer at x 40.
            assertTrue(courier.m_20185_() > 30, "courier at " + courier.m_20185_());
            // Delivery releases the escrow to the seller (250 + 30 = 280) and gives the buyer the
            // 5 wheat and one counted delivery.
            assertEquals(280, seller.coins);
            assertEquals(5, buyer.stock.values().iterator().next().count);
            assertEquals(1, buyer.shipmentsDelivered);
        }
    }

    // J10: a far route needs the routes licence and relays in both villages, then is timed; an offer can be cancelled.
    @Test
    void aFarRouteNeedsRelaysAndIsTimed() {
        try (Game game = Game.start()) {
            ServerPlayer steve = game.join("Steve"), alex = game.join("Alex");
            List<String> board = new ArrayList<>();
            RegistryState.Shipment s = offer(game, steve, alex, 1000, board);
            RegistryState state = VillageData.get(game.server).state;
            RegistryState.Village seller = state.require(s.seller), buyer = state.require(s.buyer);
            // At 1000 blocks, the second board line carries different keys than it does for a
            // local route.
            assertEquals(K + "2090c2705ceb" + K + "2fa0a44d28d2", board.get(1));
            // Without the licence and a relay in each village, acceptance is refused.
            assertEquals(List.of("§c" + K + "cda94a41e09e"), game.command(alex, "/boubous route accepter " + s.id));
            for (RegistryState.Village v : List.of(seller, buyer)) {
                v.licenses.add("routes");
                v.buildings.put("relay", "relais");
            }
            game.command(alex, "/boubous route accepter " + s.id);
            // A far route is due 9200 ticks after departure.
            assertEquals(s.depart + 9200, s.due);
            // A timed route cannot be recalled.
            assertEquals(List.of("§c" + K + "bb547c50f02e"), game.command(steve, "/boubous route rappeler " + s.id));
            assertNotNull(entity(game, s.visualEntityId));
            // After 700 ticks the visual entity is gone and its id is cleared. At 8700 ticks the
            // shipment is still in transit, and by 9300 it is past due and delivered.
            game.tick(700);
            assertTrue(s.visualEntityId.isBlank());
            game.tick(8000);
            assertEquals(RegistryState.Status.IN_TRANSIT, s.status);
            game.tick(600);
            assertEquals(RegistryState.Status.DELIVERED, s.status);
            assertEquals(5, buyer.stock.values().iterator().next().count);

            // A second offer is made directly on the registry: 5 items for 10 coins. The seller
            // cancels it, and a later cancel by the buyer is refused.
            String other = state.offer(seller.owner, buyer.owner, seller.stock.keySet().iterator().next(), 5, 10);
            assertEquals(List.of(K + "594a17e9f53b"), game.command(steve, "/boubous route annuler " + other));
            assertEquals(RegistryState.Status.CANCELLED, state.shipment(other).status);
            assertEquals(List.of("§c" + K + "22b9297d2d83"), game.command(alex, "/boubous route annuler " + other));
        }
    }
}
