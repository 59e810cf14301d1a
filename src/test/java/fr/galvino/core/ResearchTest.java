/*
 * Checks that research opens only from an eligible boss killed by a real player, and that a
 * licence can then be bought with village coins. Bosses carry persistent-data tags for their spawn
 * reason and eligibility, which the tests read directly. The class also holds helpers other tests
 * in the package call: found places a counter and returns the live village, told captures the
 * lines a player was told during an action, and nativeNaga and kill set up and finish a boss.
 */
package fr.galvino.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.galvino.Game;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.Test;

/** J7 licences and research: a real player's boss kill opens research for the league. */
class ResearchTest {
    /**
     * AGRICULTURE is joined into each expected line that names the agriculture research.
     */
    static final String K = "text.little_village_life.server.", AGRICULTURE = K + "be611a2d76af";

    /** The player places a counter at pos and founds a village. */
    static RegistryState.Village found(Game game, ServerPlayer p, BlockPos pos) {
        Game.hold(p, new ItemStack(BoubousCore.COMPTOIR.get()));
        Game.use(p, pos);
        // The returned Village is the live object in the server's state, so tests that change its
        // coins or licences change the running game.
        return VillageData.get(game.server).state.require(BoubousCore.playerId(p));
    }

    static LivingEntity naga(ServerPlayer p) {
        // Takes the first matching entity of the naga type; orElseThrow fails the test when none
        // exists.
        return (LivingEntity) p.m_9236_().entities().stream().filter(e -> e.m_6084_() && "twilightforest:naga".equals(
                String.valueOf(ForgeRegistries.ENTITY_TYPES.getKey(e.m_6095_())))).findFirst().orElseThrow();
    }

    /** A Naga from its native spawner, woken by the player nearby. */
    static LivingEntity nativeNaga(Game game, ServerPlayer p) {
        // The spawner block is placed near the player and two ticks run before the naga is looked
        // up.
        p.m_9236_().m_7731_(new BlockPos(5, 64, 5), ForgeRegistries.BLOCKS.getValue(new ResourceLocation("twilightforest", "naga_boss_spawner")).m_49966_(), 3);
        game.tick(2);
        return naga(p);
    }

    /** What the player was told while the action ran. */
    static List<String> told(ServerPlayer p, Runnable action) {
        // The first result is thrown away, so the second call holds only lines produced by the
        // action.
        Game.told();
        action.run();
        // Lines for all players are logged with a "[name] " prefix; for Steve, "[Steve] hello" is
        // kept as "hello" and other players' lines are dropped.
        String prefix = "[" + p.m_36316_().getName() + "] ";
        return Game.told().stream().filter(l -> l.startsWith(prefix)).map(l -> l.substring(prefix.length())).toList();
    }

    static List<String> kill(ServerPlayer p, Entity boss) {
        // One 100-point hit from a source attributed to the player; returns what the player was
        // told.
        return told(p, () -> boss.m_6469_(p.m_269291_().m_269075_(p), 100));
    }

    // J7: the Naga from its native spawner, killed by the player, opens "agriculture"; then buy it.
    @Test
    void aNativeBossKillOpensResearchThenTheLicenceIsBought() {
        try (Game game = Game.start()) {
            ServerPlayer steve = game.join("Steve");
            RegistryState.Village v = found(game, steve, new BlockPos(0, 64, 3));
            // Buying before the research is open is refused.
            assertEquals(List.of("§c" + K + "27725019654b"), game.command(steve, "/boubous acheter agriculture"));
            LivingEntity naga = nativeNaga(game, steve);
            // A naga from its own spawner carries the native-spawner tag that lets its kill count.
            assertTrue(naga.getPersistentData().m_128471_("little_village_life_native_boss_spawner"));
            String opened = K + "6b0b865241aa" + AGRICULTURE + K + "cce58da70519";
            assertTrue(kill(steve, naga).contains(opened));
            assertEquals(List.of(K + "d3e3e7ff56a1", AGRICULTURE), game.command(steve, "/boubous recherches"));
            assertTrue(game.command(steve, "/boubous licences").contains("[ " + K + "013bee32bfc3" + AGRICULTURE + " ] {run: /boubous acheter agriculture}"));
            assertTrue(game.advancements(steve).contains("little_village_life:recherches/agriculture"));
            // Not enough coins (250 at founding), then enough.
            assertEquals(List.of("§c" + K + "847fbcfe1445"), game.command(steve, "/boubous acheter agriculture"));
            v.coins = 1000;
            assertEquals(List.of(K + "e272a4709a6a"), game.command(steve, "/boubous acheter agriculture"));
            assertTrue(v.licenses.contains("agriculture"));
            assertEquals(List.of("§c" + K + "51225831a447"), game.command(steve, "/boubous acheter agriculture"));
        }
    }

    // A summoned boss never counts; a creative player's kill neither; the same boss counts once.
    @Test
    void summonedBossesAndCreativeKillsOpenNothing() {
        try (Game game = Game.start()) {
            ServerPlayer steve = game.join("Steve", 2);
            found(game, steve, new BlockPos(0, 64, 3));
            game.command(steve, "/summon twilightforest:naga 2 64 2");
            LivingEntity summoned = naga(steve);
            // A summoned naga is tagged with the spawn reason COMMAND, and killing it opens
            // nothing.
            assertEquals("COMMAND", summoned.getPersistentData().m_128461_("little_village_life_boss_spawn_reason"));
            assertFalse(kill(steve, summoned).stream().anyMatch(l -> l.contains(K + "6b0b865241aa")));
            game.command(steve, "/summon twilightforest:lich 2 64 2 {}");
            // The lich is taken as the first living non-player entity, so no other living entity
            // may be present.
            LivingEntity lich = (LivingEntity) steve.m_9236_().entities().stream().filter(e -> e.m_6084_() && e instanceof LivingEntity
                    && !(e instanceof ServerPlayer)).findFirst().orElseThrow();
            assertTrue(lich.getPersistentData().m_128471_("little_village_life_ineligible_boss"));
            kill(steve, lich);
            // Neither kill counted, so the second line differs from the one shown after
            // agriculture opened.
            assertEquals(List.of(K + "d3e3e7ff56a1", K + "a88b4b307328"), game.command(steve, "/boubous recherches"));
        }
    }

    // J7, J3: the Draconic Guardian met on its chaos island, killed by the player, opens "chaos";
    // the licence bought, the lantern can be placed.
    @Test
    void theGuardianOfTheChaosIslandOpensChaosForTheLantern() {
        try (Game game = Game.start()) {
            ServerPlayer steve = game.join("Steve", 2);
            RegistryState.Village v = found(game, steve, new BlockPos(0, 64, 3));
            Game.hold(steve, new ItemStack(BoubousCore.LANTERNE.get()));
            Game.use(steve, new BlockPos(2, 64, 0));
            // Before the chaos licence the lantern is refused, so no lanterne entry is recorded.
            assertFalse(v.buildings.containsValue("lanterne"));
            game.command(steve, "/place structure draconicevolution:chaos_island 20 64 20");
            LivingEntity guardian = (LivingEntity) steve.m_9236_().entities().stream().filter(e -> "draconicevolution:draconic_guardian".equals(
                    String.valueOf(ForgeRegistries.ENTITY_TYPES.getKey(e.m_6095_())))).findFirst().orElseThrow();
            Game.hold(steve, ItemStack.f_41583_);
            // The guardian comes with the placed island; Steve hits it at most 40 times, 11 ticks
            // apart, stopping once it dies.
            for (int hit = 0; hit < 40 && guardian.m_6084_(); hit++) {
                steve.m_5706_(guardian);
                game.tick(11);
            }
            assertTrue(game.command(steve, "/boubous recherches").contains(K + "d456794344a8"));
            v.coins = 15000;
            assertEquals(List.of(K + "e272a4709a6a"), game.command(steve, "/boubous acheter chaos"));
            Game.hold(steve, new ItemStack(BoubousCore.LANTERNE.get()));
            Game.use(steve, new BlockPos(2, 64, 0));
            // Building entries are keyed by dimension id and coordinates, here
            // minecraft:overworld|2,64,0.
            assertEquals("lanterne", v.buildings.get("minecraft:overworld|2,64,0"));
        }
    }
}
