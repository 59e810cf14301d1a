/*
 * Tests the resident foyer. Placing one records a building, and using it again sends an Open
 * payload, captured here by swapping the client-open hook for a list. Selections through
 * ResidentFoyerNetwork house a resident at the block above, or unhouse it. Invitations become role
 * foyers, which bring and house their resident when placed with enough coins; otherwise the
 * placement is undone and the item handed back. Tick-driven maintenance is checked both to keep a
 * resident on its own foyer and to unhouse one housed elsewhere.
 */
package fr.galvino.core;

import static fr.galvino.Game.hold;
import static fr.galvino.Game.stack;
import static fr.galvino.Game.use;
import static fr.galvino.Game.useItem;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.galvino.Game;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

/** J21 foyer, through the player's actions and the foyer packets in the stand-in host. */
class FoyerTest {
    private static final String KEY = "text.little_village_life.server.";
    private static final String DIM = "minecraft:overworld";

    /**
     * Places a counter at (0, 64, 3) and returns the village registered under the player's owner.
     */
    private static RegistryState.Village founded(Game game, ServerPlayer player) {
        hold(player, stack("little_village_life:comptoir", 1));
        use(player, new BlockPos(0, 64, 3));
        return VillageData.get(game.server).state.villages.get(BoubousCore.owner(player));
    }

    // J21: a placed foyer is recorded, its use sends Open, Select houses and unhouses; the
    // invitation turns into a role foyer which, placed, brings its resident.
    @Test
    void foyerHousesResidentsAndTheRoleFoyerBringsOne() {
        try (Game game = Game.start()) {
            ServerPlayer steve = game.join("Steve");
            RegistryState.Village village = founded(game, steve);
            List<ResidentFoyerNetwork.Open> opened = new ArrayList<>();
            // Replaces the client-open hook, so each Open payload is appended to the list instead
            // of going to a client.
            ResidentFoyerNetwork.clientOpen = opened::add;
            BlockPos foyer = new BlockPos(2, 64, 0);
            hold(steve, stack("little_village_life:foyer_habitant", 1));
            use(steve, foyer);
            assertEquals("foyer", village.buildings.get(DIM + "|2,64,0"));
            // Using the placed foyer sends Open with an empty selection and no entries, since no
            // resident has been welcomed yet.
            use(steve, foyer);
            assertEquals(List.of(new ResidentFoyerNetwork.Open(DIM, foyer, "", List.of())), opened);

            game.command(steve, "/boubous accueil cuisinier");
            RegistryState.Resident cook = village.residents.get("cuisinier");
            // Selecting the cook houses it at the block above the foyer, at y 64 + 1. Open is then
            // sent again with the cook selected and listed as housed.
            ResidentFoyerNetwork.select(DIM, foyer, "cuisinier");
            assertTrue(cook.housed);
            assertEquals(List.of(2, 65, 0), List.of(cook.x, cook.y, cook.z));
            assertEquals(new ResidentFoyerNetwork.Open(DIM, foyer, "cuisinier",
                    List.of(new ResidentFoyerNetwork.Entry("cuisinier", "Marius", true))), opened.get(1));
            game.tick(400);
            assertTrue(cook.housed, "a resident on its own foyer keeps it");
            // Selecting an empty id unhouses the cook.
            ResidentFoyerNetwork.select(DIM, foyer, "");
            assertFalse(cook.housed);

            hold(steve, stack("little_village_life:invitation_pecheur", 1));
            // Using the invitation turns the held stack into a role foyer, whose tag stores the
            // role.
            useItem(steve);
            ItemStack roleFoyer = steve.m_21205_();
            assertEquals("pecheur", roleFoyer.m_41783_().m_128461_("little_village_life_role"));
            // The coins are set to 75, and placing the role foyer spends them all. The fisher
            // arrives housed at y 65, the foyer is recorded and the item is used up.
            village.coins = 75;
            use(steve, new BlockPos(-2, 64, 0));
            RegistryState.Resident fisher = village.residents.get("pecheur");
            assertTrue(fisher.housed);
            assertEquals(List.of(-2, 65, 0), List.of(fisher.x, fisher.y, fisher.z));
            assertEquals("foyer", village.buildings.get(DIM + "|-2,64,0"));
            assertEquals(0, village.coins);
            assertTrue(roleFoyer.m_41619_());
            assertTrue(Residents.present(steve, "pecheur") != null);
        }
    }

    // A role foyer that cannot bring its resident is taken back and handed back; the maintenance
    // still unhouses a resident whose home is neither a bed nor its foyer; foreign items are refused.
    @Test
    void refusedRoleFoyerIsHandedBackAndStrayHomesAreDropped() {
        try (Game game = Game.start()) {
            ServerPlayer steve = game.join("Steve");
            RegistryState.Village village = founded(game, steve);
            game.command(steve, "/boubous accueil cuisinier");
            // An invitation for a role already welcomed is refused.
            hold(steve, stack("little_village_life:invitation_cuisinier", 1));
            useItem(steve);
            assertTrue(Game.told().contains("[Steve] \u00a7c" + KEY + "a8cc0e6c7ddb"));

            hold(steve, stack("little_village_life:invitation_pecheur", 1));
            useItem(steve);
            BlockPos spot = new BlockPos(-2, 64, 0);
            // With no coins the role foyer cannot bring its resident. The refusal joins two keys,
            // the block is removed, no record stays and the player still holds the pecheur role
            // foyer.
            village.coins = 0;
            use(steve, spot);
            assertTrue(Game.told().contains("[Steve] \u00a7c" + KEY + "b76fbbeff761" + KEY + "f3997f45e71a"));
            assertTrue(steve.m_284548_().m_8055_(spot).m_60795_());
            assertFalse(village.buildings.containsKey(DIM + "|-2,64,0"));
            assertEquals("pecheur", steve.m_21205_().m_41783_().m_128461_("little_village_life_role"));

            ServerPlayer alex = game.join("Alex");
            // A copy of that role foyer, placed by a player with no village, is refused.
            hold(alex, steve.m_21205_().m_41777_());
            use(alex, new BlockPos(-3, 64, 0));
            assertTrue(Game.told().contains("[Alex] \u00a7c" + KEY + "349d8e6e85d8"));

            RegistryState.Resident cook = village.residents.get("cuisinier");
            // Marks the cook housed with no bed or foyer as its home, and 200 ticks of maintenance
            // unhouse it.
            cook.housed = true;
            game.tick(200);
            assertFalse(cook.housed);
        }
    }
}
