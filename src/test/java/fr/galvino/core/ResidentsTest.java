/*
 * Drives residents through commands and right-clicks: welcome, talk, gifts, paid invitations,
 * recall, housing in a bed, remaking a lost body, seasonal seed sales, the harvest festival and
 * the phone. body finds a resident's entity by the UUID saved in the village state, and dialog
 * takes and clears the last dialog the client handler would show. Assertions read village fields
 * such as friendship, coins and stock after each command, so each test depends on the order of its
 * calls.
 */
package fr.galvino.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.markusbordihn.easynpc.entity.easynpc.EasyNPC;
import fr.galvino.Game;
import io.github.chakyl.societytrading.screen.SelectorMenu;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.Test;
import top.yourzi.dialog.network.NetworkHandler;

/** J13 residents, J9 the harvest festival, J14 the telephone. */
class ResidentsTest {
    static final String K = "text.little_village_life.server.";

    static Entity body(ServerPlayer p, String role) {
        // A role missing from residents gives a null resident and this line throws.
        RegistryState.Resident r = BoubousCore.data(p).state.require(BoubousCore.owner(p)).residents.get(role);
        return p.m_284548_().m_8791_(UUID.fromString(r.entityId));
    }

    static String dialog() {
        // Clearing the field means each call reports only a dialog shown since the previous call;
        // null means none.
        NetworkHandler.ShowDialog shown = NetworkHandler.clientCurrent;
        NetworkHandler.clientCurrent = null;
        return shown == null ? null : shown.id();
    }

    // J13: welcome, talk (command and right-click), gift, paid invitation, recall, shop purchase.
    @Test
    void residentsAreWelcomedTalkedToGiftedAndRecalled() {
        try (Game game = Game.start()) {
            ServerPlayer steve = game.join("Steve");
            RegistryState.Village v = ResearchTest.found(game, steve, new BlockPos(0, 64, 5));
            assertTrue(game.command(steve, "/boubous habitants").contains("[ " + K + "6d97964ccf7a" + "Rosalie" + K + "aa54a721bd89 ] {run: /boubous accueil jardiniere}"));
            // The gardener is welcomed free; welcoming the cook the same way is refused.
            assertEquals(List.of("§aRosalie" + K + "c190f2125b9b"), game.command(steve, "/boubous accueil jardiniere"));
            Entity rosalie = body(steve, "jardiniere");
            assertTrue(rosalie instanceof EasyNPC<?> && rosalie.m_6084_());
            assertEquals(2, v.residents.get("jardiniere").nativeVersion);
            assertEquals(List.of("§c" + K + "d3fc99cdf065"), game.command(steve, "/boubous accueil cuisinier"));

            game.command(steve, "/boubous habitant parler jardiniere");
            assertNotNull(dialog());
            // Talking by command raises friendship from 0 to 5.
            assertEquals(5, v.residents.get("jardiniere").friendship);
            steve.m_36157_(rosalie, InteractionHand.MAIN_HAND);
            assertNotNull(dialog());
            ItemStack carrots = Game.hold(steve, Game.stack("minecraft:carrot", 3));
            game.command(steve, "/boubous habitant cadeau jardiniere");
            // One of the three carrots is given and friendship goes from 5 to 45; a second gift is
            // refused.
            assertEquals(45, v.residents.get("jardiniere").friendship);
            assertEquals(2, carrots.m_41613_());
            assertEquals(List.of("§c" + K + "3e2b958dd862"), game.command(steve, "/boubous habitant cadeau jardiniere"));
            assertTrue(game.advancements(steve).contains("little_village_life:vie/premier_cadeau"));

            assertEquals(List.of("§aMarius" + K + "c190f2125b9b"), game.command(steve, "/boubous habitant inviter cuisinier"));
            // Inviting the cook costs 75: the founding 250 coins drop to 175.
            assertEquals(175, v.coins);
            rosalie.m_6021_(40, 64, 40);
            // Moved to 40,64,40 the gardener is out of reach for a gift; recalling brings her
            // within 36 by the distance call.
            assertEquals(List.of("§c" + K + "2baa1aeef820"), game.command(steve, "/boubous habitant cadeau jardiniere"));
            assertEquals(List.of("Rosalie" + K + "bde1e6ba8deb"), game.command(steve, "/boubous habitant rappeler jardiniere"));
            assertTrue(rosalie.m_20280_(steve) <= 36);
            // A bed from its item on the grass before Steve, its head the way he faces (south); he looks down at it.
            Game.hold(steve, Game.stack("minecraft:red_bed", 1));
            // Used on the block at 0,63,1, the bed item puts the bed's head at 0,64,2.
            Game.use(steve, new BlockPos(0, 63, 1));
            BlockPos bed = new BlockPos(0, 64, 2);
            assertEquals(BedPart.HEAD, steve.m_9236_().m_8055_(bed).m_61143_(BedBlock.f_49440_));
            steve.m_146926_(45);
            // Housing stores the head's position, 0,64,2, and marks the gardener housed.
            assertEquals(List.of(K + "3176b53330e2Rosalie" + K + "2df472ba9601"), game.command(steve, "/boubous habitant loger jardiniere"));
            RegistryState.Resident jardiniere = v.residents.get("jardiniere");
            assertEquals(List.of(true, 0, 64, 2), List.of(jardiniere.housed, jardiniere.x, jardiniere.y, jardiniere.z));
            steve.m_9236_().m_7471_(bed, false);
            // A lost body is made again by NativeResidents.tick; a stray copy is kept out.
            rosalie.m_146870_();
            // With the body gone, the recall is told a different line and a new entity is made.
            assertEquals(List.of("Rosalie" + K + "4b2b3ab51a09"), game.command(steve, "/boubous habitant rappeler jardiniere"));
            Entity again = body(steve, "jardiniere");
            assertTrue(again != rosalie && again.m_6084_());
            // A copy tagged with the same owner and role is refused when added to the level, so
            // one body per role remains.
            Entity copy = again.m_6095_().m_20615_(steve.m_9236_());
            copy.getPersistentData().m_128359_("little_village_life_owner", v.owner);
            copy.getPersistentData().m_128359_("little_village_life_role", "jardiniere");
            assertFalse(steve.m_9236_().m_7967_(copy));

            // Spring: beetroot seeds are sold, melon seeds are not.
            assertTrue(game.command(steve, "/boubous habitant boutique jardiniere").contains("[ " + K + "99fac9ec951a" + "text.little_village_life.seed.betterave ] {run: /boubous habitant acheter jardiniere betterave}"));
            game.command(steve, "/boubous habitant acheter jardiniere betterave");
            // Sixteen beetroot seeds land in stock and their price is taken from 175 coins.
            assertTrue(v.stock.values().stream().anyMatch(s -> s.item.equals("minecraft:beetroot_seeds") && s.count == 16));
            assertEquals(175 - ResidentShops.offers("jardiniere").stream().filter(o -> o.id().equals("betterave")).findFirst().orElseThrow().price(), v.coins);
            // Even at friendship 50, melon seeds are refused in spring.
            v.residents.get("jardiniere").friendship = 50;
            assertEquals(List.of("§c" + K + "e06703bd3b18"), game.command(steve, "/boubous habitant acheter jardiniere melon"));
        }
    }

    // J9: the harvest festival needs autumn (Serene Seasons), the evening, both residents and the basket.
    @Test
    void theHarvestFestivalIsHeldInAnAutumnEvening() {
        try (Game game = Game.start()) {
            ServerPlayer steve = game.join("Steve");
            RegistryState.Village v = ResearchTest.found(game, steve, new BlockPos(0, 64, 5));
            game.command(steve, "/boubous definir terres_fertiles Prairie");
            game.command(steve, "/boubous accueil jardiniere");
            v.coins = 1000;
            game.command(steve, "/boubous habitant inviter cuisinier");
            // Three stacks of 8 wheat, carrots and pumpkins go into the depot for the basket.
            for (String item : List.of("minecraft:wheat", "minecraft:carrot", "minecraft:pumpkin")) {
                Game.hold(steve, Game.stack(item, 8));
                game.command(steve, "/boubous depot deposer 8");
            }
            List<String> spring = game.command(steve, "/boubous fete");
            assertTrue(spring.contains(K + "d8de05ce72cb"), spring.toString());
            // Time set to 16*24000+13000 = 397000, tick 13000 of its day, which is evening; the
            // spring refusal then turns into an offer.
            steve.m_284548_().m_8615_(16 * 24000L + 13000L);
            List<String> autumn = game.command(steve, "/boubous fete");
            assertTrue(autumn.contains("[ " + K + "3fe3f78b3ba7 ] {run: /boubous fete offrir}"), autumn.toString());
            List<String> held = game.command(steve, "/boubous fete offrir");
            assertEquals(K + "75bdd5c37901", held.get(0));
            assertEquals(1, v.harvestFestivals);
            // Coins: 1000, minus the cook's 75, plus HarvestFestival.REWARD.
            assertEquals(1000 - 75 + HarvestFestival.REWARD, v.coins);
            // All 8 wheat are used while 6 of 8 pumpkins remain, so the festival took 2 pumpkins.
            assertEquals(0, HarvestFestival.available(v, "minecraft:wheat"));
            assertEquals(6, HarvestFestival.available(v, "minecraft:pumpkin"));
            assertTrue(game.advancements(steve).contains("little_village_life:vie/fete_recoltes"));
            // Once held, asking again shows a different line.
            assertTrue(game.command(steve, "/boubous fete").contains(K + "82bebd49d21b"));
        }
    }

    // J14: a phone opens the selector and a phone session; a resident is called and hung up on.
    @Test
    void thePhoneOpensTheSelectorAndCallsAResident() {
        try (Game game = Game.start()) {
            ServerPlayer steve = game.join("Steve");
            BlockPos phone = new BlockPos(1, 64, 1);
            steve.m_9236_().m_7731_(phone, ForgeRegistries.BLOCKS.getValue(new ResourceLocation("whimsy_deco", "phone")).m_49966_(), 3);
            // Without a village, using the phone only tells a warning.
            List<String> alone = ResearchTest.told(steve, () -> Game.use(steve, phone));
            assertEquals(List.of("§e" + K + "28cda465bfb0"), alone);
            ResearchTest.found(game, steve, new BlockPos(0, 64, 5));
            game.command(steve, "/boubous accueil jardiniere");
            body(steve, "jardiniere").m_6021_(60, 64, 60);
            // Without a phone session, calling the far-away gardener is refused.
            assertEquals(List.of("§c" + K + "db26a28806cd"), game.command(steve, "/boubous telephone appeler jardiniere"));
            Game.use(steve, phone);
            assertTrue(steve.f_36096_ instanceof SelectorMenu);
            // Drops any dialog left from opening the phone, so the next check sees only the
            // call's.
            dialog();
            game.command(steve, "/boubous telephone appeler jardiniere");
            assertNotNull(dialog());
            // Hanging up ends the session, so the same call is refused again.
            game.command(steve, "/boubous telephone raccrocher");
            assertEquals(List.of("§c" + K + "db26a28806cd"), game.command(steve, "/boubous telephone appeler jardiniere"));
            assertFalse(ResidentDialogs.hasPhoneSession(steve));
        }
    }
}
