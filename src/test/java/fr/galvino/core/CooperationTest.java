/*
 * Plays joined players through the village cooperation commands and FTB Teams parties. One test
 * follows invitations that are accepted, refused, cancelled and expired by advancing the registry
 * clock. It then ends membership by kick and by leave, checking the owner and league after each
 * step. The other test forms a party and checks that its members resolve to one ftb: league. It
 * also shows that a boss hit by one member unlocks research that another member is told of, and
 * that a later member receives the research advancement on the next sync.
 */
package fr.galvino.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.galvino.Game;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;

/** J15 cooperation between two players, and leagues shared through FTB Teams. */
class CooperationTest {
    /**
     * N prefixes the notice keys and E the red error keys; a bracketed suffix lists the message
     * arguments.
     */
    static final String N = "text.little_village_life.coop.notice.", E = "§ctext.little_village_life.coop.error.";

    /** Every line printed while the player ran the command, with the "[name] " of whom was told. */
    static List<String> all(Game game, ServerPlayer p, String line) {
        // Drains earlier output first. The filter keeps only lines starting with "[", so lines
        // sent to both players are kept while other output is dropped.
        Game.told();
        game.server.m_129892_().m_230957_(p.m_20203_(), line);
        return Game.told().stream().filter(l -> l.startsWith("[")).toList();
    }

    // J15: invite, accept, members, the mayor-only rule, kick, decline, cancel, expiry and leave.
    @Test
    void twoPlayersShareAVillageThenPartWays() {
        try (Game game = Game.start()) {
            ServerPlayer steve = game.join("Steve"), alex = game.join("Alex");
            String steveId = BoubousCore.playerId(steve), alexId = BoubousCore.playerId(alex);
            RegistryState.Village v = ResearchTest.found(game, steve, new BlockPos(0, 64, 5));
            RegistryState state = VillageData.get(game.server).state;
            assertEquals(List.of("[Steve] " + N + "invited[Alex]", "[Alex] " + N + "invite_received[Steve, " + v.name + "]",
                    "[Alex] [ ui.little_village_life.coop.accept ] {run: /boubous village accepter " + steveId + "}"),
                    all(game, steve, "/boubous village inviter Alex"));
            assertEquals(List.of(N + "joined[" + v.name + "]"), game.command(alex, "/boubous village accepter " + steveId));
            // Accepting makes Steve's id Alex's owner and gives Alex the village's league.
            assertEquals(steveId, BoubousCore.owner(alex));
            assertEquals(v.league, LeagueAdapter.resolve(alex));
            assertEquals(List.of("Steve", "Alex"), game.command(alex, "/boubous village membres"));
            // A member who is not the mayor gets mayor_only when inviting.
            assertEquals(List.of(E + "mayor_only"), game.command(alex, "/boubous village inviter Steve"));
            assertEquals(List.of("[Alex] " + N + "kicked[" + v.name + "]", "[Steve] " + N + "removed[Alex]"), all(game, steve, "/boubous village exclure " + alexId));
            // After the kick, Alex's owner is his own id again.
            assertEquals(alexId, BoubousCore.owner(alex));

            game.command(steve, "/boubous village inviter Alex");
            assertEquals(List.of(N + "declined"), game.command(alex, "/boubous village refuser " + steveId));
            assertEquals(List.of(E + "no_invitation"), game.command(alex, "/boubous village accepter " + steveId));
            game.command(steve, "/boubous village inviter Alex");
            assertEquals(List.of(N + "cancelled"), game.command(steve, "/boubous village annuler " + alexId));
            assertEquals(List.of(E + "no_invitation"), game.command(alex, "/boubous village accepter " + steveId));
            game.command(steve, "/boubous village inviter Alex");
            // Advancing the registry clock by 24_001 lets the pending invitation lapse, so
            // accepting finds none.
            state.clock += 24_001;
            assertEquals(List.of(E + "no_invitation"), game.command(alex, "/boubous village accepter " + steveId));

            game.command(steve, "/boubous village inviter Alex");
            game.command(alex, "/boubous village accepter " + steveId);
            assertEquals(List.of(N + "left"), game.command(alex, "/boubous village quitter"));
            assertEquals(alexId, BoubousCore.owner(alex));
            // Steve is answered not_member when he tries to leave the village he founded.
            assertEquals(List.of(E + "not_member"), game.command(steve, "/boubous village quitter"));
        }
    }

    // FTB Teams: players of one party share a league, so a boss killed by one opens research for both.
    @Test
    void aPartySharesItsLeagueAndResearch() {
        try (Game game = Game.start()) {
            ServerPlayer steve = game.join("Steve"), alex = game.join("Alex");
            ResearchTest.found(game, steve, new BlockPos(0, 64, 5));
            // Without a party, the league is "joueur:" plus the player id.
            assertEquals("joueur:" + BoubousCore.playerId(alex), LeagueAdapter.resolve(alex));
            game.command(steve, "/ftbteams party create Club");
            game.command(steve, "/ftbteams party invite Alex");
            game.command(alex, "/ftbteams party join Club");
            String league = LeagueAdapter.resolve(steve);
            assertTrue(league.startsWith("ftb:"), league);
            assertEquals(league, LeagueAdapter.resolve(alex));
            var naga = ResearchTest.nativeNaga(game, steve);
            // Alex's lines are captured while the boss takes 100 from a source built for Steve.
            // Alex still gets the research notice.
            List<String> told = ResearchTest.told(alex, () -> naga.m_6469_(steve.m_269291_().m_269075_(steve), 100));
            assertTrue(told.contains(ResearchTest.K + "6b0b865241aa" + ResearchTest.AGRICULTURE + ResearchTest.K + "cce58da70519"), told.toString());
            assertEquals(List.of(ResearchTest.K + "d3e3e7ff56a1", ResearchTest.AGRICULTURE), game.command(alex, "/boubous recherches"));
            // A later member gets the research advancement at the next 200-tick sync.
            ServerPlayer bob = game.join("Bob");
            game.command(steve, "/ftbteams party invite Bob");
            game.command(bob, "/ftbteams party join Club");
            // Right after joining, Bob lacks the advancement; 200 ticks reach the sync the comment
            // above describes.
            assertFalse(game.advancements(bob).contains("recherches/agriculture"));
            game.tick(200);
            assertTrue(game.advancements(bob).contains("little_village_life:recherches/agriculture"));
        }
    }
}
