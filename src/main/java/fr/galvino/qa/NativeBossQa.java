/*
 * Runs a one-shot, opt-in test on the running server that checks that only a Naga from the native
 * Twilight Forest spawner block unlocks the agriculture research, and that the licence can then be
 * bought once. An operator command in a slot from 1 to 8 builds a sky arena, joins a fake player
 * over a connection with no network, and checks that the purchase is refused while the research is
 * missing. From there each server tick end moves the run through its phases in a fixed order: a
 * spawn-egg control, a command control, an explicit-NBT summon control, then the native spawner,
 * its kill and the purchase. The static run field is the only shared state. Every step rewrites a
 * JSON report, and finish undoes what the run created.
 */
package fr.galvino.qa;

import com.google.gson.GsonBuilder;
import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.arguments.IntegerArgumentType;

import fr.galvino.core.BoubousCore;
import fr.galvino.core.LeagueAdapter;
import fr.galvino.core.RegistryState;
import fr.galvino.core.VillageData;

import io.netty.channel.Channel;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.embedded.EmbeddedChannel;

import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.Connection;
import net.minecraft.network.ConnectionProtocol;
import net.minecraft.network.PacketSendListener;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.common.util.BlockSnapshot;
import net.minecraftforge.event.ForgeEventFactory;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

/** QA fixture for the native TF boss spawner, artificial spawn controls and the research-gated licence purchase. */
@Mod.EventBusSubscriber(modid = "little_village_life", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class NativeBossQa {
    /**
     * Holds the active test and is non-null only between a start that got past its checks and
     * finish. start refuses a second run while it is set, and tick does nothing while it is null.
     */
    private static Run run;

    @SubscribeEvent
    public static void commands(RegisterCommandsEvent event) {
        // Boolean.getBoolean reads a JVM system property, so the command does not exist at all
        // unless the server was launched with boubous.qa.server=true.
        if (!Boolean.getBoolean("boubous.qa.server")) return;
        // Builds the command "boubousbossqa start <slot>". The slot must be an integer from 1 to
        // 8, and the requires predicate with argument 4 limits who may run it.
        event.getDispatcher().register(Commands.m_82127_("boubousbossqa")
                .requires(sender -> sender.m_6761_(4))
                .then(Commands.m_82127_("start").then(Commands.m_82129_("slot",
                        IntegerArgumentType.integer(1, 8))
                        .executes(context -> start(context.getSource(),
                                IntegerArgumentType.getInteger(context, "slot"))))));
    }

    /**
     * Acts as both a guard and a path lookup. It throws unless the opt-in property is set and the
     * server root folder is literally named qa-server. start calls it before touching the world,
     * and write calls it again on every report.
     */
    private static Path directory(MinecraftServer server) throws Exception {
        Path root = server.m_6237_().toPath().toAbsolutePath().normalize();
        require(Boolean.getBoolean("boubous.qa.server") && root.getFileName().toString().equals("qa-server"),
                "Isolated qa-server directory and opt-in JVM property required.");
        Files.createDirectories(root.resolve("qa"));
        return root.resolve("qa");
    }

    private static void require(boolean value, String reason) {
        if (!value) throw new IllegalStateException(reason);
    }

    /**
     * Runs the command text as the fake player and returns the dispatcher's integer result.
     * Callers treat 1 as accepted and 0 as refused.
     */
    private static int command(ServerPlayer player, String command) {
        return player.f_8924_.m_129892_().m_230957_(
                player.m_20203_().m_81325_(0), command);
    }

    /**
     * A league with no research entry falls back to an empty set, so this is false until
     * "agriculture" is recorded for that league.
     */
    private static boolean unlocked(MinecraftServer server, Run test) {
        return VillageData.get(server).state.research.getOrDefault(test.league, Set.of())
                .contains("agriculture");
    }

    private static int start(CommandSourceStack source, int slot) {
        // start runs on the command thread, so this check is the only thing that keeps two tests
        // from sharing the static state.
        if (run != null) {
            source.m_81352_(Component.m_237113_("Un test de boss QA est déjà actif."));
            return 0;
        }
        MinecraftServer server = source.m_81377_();
        // The Run exists before the try block, so fail can still report a failure that happens
        // during setup.
        Run test = new Run(slot, server.m_129921_());
        try {
            directory(server);
            require(server.m_6846_().m_11309_() == 0,
                    "Finish all other player fixtures first.");
            ServerLevel world = server.m_129783_();
            require(world.m_46791_() != Difficulty.PEACEFUL,
                    "Native boss requires non-peaceful difficulty.");
            // The owner UUID is name-based, so a given slot always yields the same UUID. The check
            // below therefore allows each slot only once per world: the message asks for a fresh
            // slot, with no reset.
            test.owner = UUID.nameUUIDFromBytes(("les-boubous-native-boss-qa-" + slot)
                    .getBytes(StandardCharsets.UTF_8));
            require(!VillageData.get(server).state.villages.containsKey(test.owner.toString()),
                    "This slot already has evidence; use a fresh slot, no reset.");

            // Slots sit 256 blocks apart on x, so the 49-block-wide arenas cannot overlap. For
            // example, slot 1 is at x=7168 and slot 8 at x=7168+7*256=8960, with z fixed at 7168
            // and y set 48 below the value of m_151558_.
            test.center = new BlockPos(7168 + (slot - 1) * 256,
                    world.m_151558_() - 48, 7168);
            // Publishing the run here blocks any other start. Every failure path still reaches
            // finish, which clears the field again.
            run = test;
            // Covers every chunk that touches the ±24-block square. For center x=7168,
            // floorDiv(7144,16)=446 and floorDiv(7192,16)=449, giving 4 chunks per axis and 16 in
            // total. Only chunks that were not already forced are recorded, so finish unforces
            // just those.
            for (int cx = Math.floorDiv(test.center.m_123341_() - 24, 16);
                 cx <= Math.floorDiv(test.center.m_123341_() + 24, 16); cx++)
                for (int cz = Math.floorDiv(test.center.m_123343_() - 24, 16);
                     cz <= Math.floorDiv(test.center.m_123343_() + 24, 16); cz++) {
                    long key = ChunkPos.m_45589_(cx, cz);
                    if (!world.m_8902_().contains(key)) {
                        world.m_8602_(cx, cz, true);
                        test.forced.add(key);
                    }
                    world.m_6325_(cx, cz);
                }
            // The whole 49×8×49 box, from one layer below the center up to six above, must pass
            // the check before a single block is placed. A failure aborts with the first position
            // found and leaves the terrain untouched.
            for (BlockPos pos : BlockPos.m_121940_(test.center.m_7918_(-24, -1, -24),
                    test.center.m_7918_(24, 6, 24)))
                require(world.m_8055_(pos).m_60795_(), "QA arena would overwrite terrain: " + pos);
            // Fills only the layer at y-1 with a single block type, giving the mobs and the player
            // a flat floor.
            for (BlockPos pos : BlockPos.m_121940_(test.center.m_7918_(-24, -1, -24),
                    test.center.m_7918_(24, -1, 24)))
                world.m_7731_(pos, Blocks.f_50069_.m_49966_(), 3);

            // The player has a fixed profile name that ends in the slot number. It is joined
            // through QaConnection, so no packets ever leave the server.
            test.player = new ServerPlayer(server, world, new GameProfile(test.owner,
                    "BoubouBossQA" + slot));
            test.connection = new QaConnection();
            server.m_6846_().m_11261_(test.connection, test.player);
            test.player.m_143403_(GameType.SURVIVAL);
            // The player stands 15.5 blocks east of the center, beside the counter placed at +16.
            test.player.m_8999_(world, test.center.m_123341_() + 15.5, test.center.m_123342_(),
                    test.center.m_123343_() + 0.5, 0.0F, 0.0F);
            test.player.m_20331_(true);
            BlockPos counter = test.center.m_7918_(16, 0, 0);
            // The snapshot is taken before the counter block is set so that the Forge place event
            // sees the prior state. onBlockPlace returns true when the event is cancelled, which
            // is why the check requires false.
            BlockSnapshot snapshot = BlockSnapshot.create(world.m_46472_(), world, counter);
            world.m_7731_(counter, BoubousCore.COMPTOIR.get().m_49966_(), 3);
            require(!ForgeEventFactory.onBlockPlace(test.player, snapshot, Direction.UP),
                    "Fixture counter placement rejected.");
            // Naming the village only works if placing the counter created it. The result must be
            // exactly 1.
            require(command(test.player, "boubous definir sentiers_decouvertes Boss_QA_" + slot) == 1,
                    "Village naming failed after counter placement.");
            test.league = LeagueAdapter.resolve(test.player);
            require(!unlocked(server, test), "Research already exists before the controls.");
            // Gives the village 1200 coins, then requires the purchase to be refused with no
            // licence added and no coins taken. This is the negative case for the research gate.
            RegistryState.Village village = VillageData.get(server).state.require(test.owner.toString());
            village.coins = 1_200L;
            require(command(test.player, "boubous acheter agriculture") == 0
                            && !village.licenses.contains("agriculture")
                            && village.coins == 1_200L,
                    "Boss gate must reject purchase before research.");

            // These texts go into the report word for word and state what the test does and does
            // not exercise.
            test.facts.put("scope", "Real native block-entity spawning, Forge spawn/death events and "
                    + "production purchase command. Boss health is reduced to one and player-attributed "
                    + "damage is injected by the fixture; this is not a real combat/balance or "
                    + "authenticated-network test.");
            test.facts.put("fixture", "Noncreative ServerPlayer protected from damage; 1200 fixture "
                    + "coins; flat loaded sky arena. Egg/command negative controls run before native boss.");
            // From here on the tick handler drives the run. start only launches the first control.
            test.phase = "EGG_CONTROL";
            spawnControl(server, test, MobSpawnType.SPAWN_EGG);
            write(server, test);
            source.m_288197_(() -> Component.m_237113_("Test boss natif QA lancé, slot " + slot + "."),
                    false);
            return 1;
        } catch (Throwable error) {
            fail(server, test, error);
            return 0;
        }
    }

    /**
     * Creates a Naga directly from the registry and fires FinalizeSpawn with the given spawn type.
     * It then requires the ineligible flag in the entity's persistent data before the entity is
     * added to the world. The tick handler waits for this control's death.
     */
    private static void spawnControl(MinecraftServer server, Run test, MobSpawnType kind) {
        EntityType<?> type = ForgeRegistries.ENTITY_TYPES.getValue(
                new ResourceLocation("twilightforest", "naga"));
        require(type != null, "Pinned native Naga type missing.");
        Entity created = type.m_20615_(server.m_129783_());
        require(created instanceof Mob, "Native Naga is not a Mob.");
        test.boss = (Mob) created;
        test.boss.m_7678_(test.center.m_123341_() + 0.5, test.center.m_123342_(), test.center.m_123343_() + 0.5,
                0.0F, 0.0F);
        ForgeEventFactory.onFinalizeSpawn(test.boss, server.m_129783_(), server.m_129783_()
                .m_6436_(test.center), kind, null, null);
        require(test.boss.getPersistentData().m_128471_("little_village_life_ineligible_boss"),
                kind + " control must be marked ineligible.");
        require(server.m_129783_().m_7967_(test.boss), "Control entity rejected by native world.");
        test.facts.put(kind.name() + "Entity", test.boss.m_20148_().toString());
        // Resets the phase clock for the new control.
        test.phaseStarted = server.m_129921_();
        attack(test);
    }

    /**
     * Sets health to 1 so that one 100-point hit is always enough. The damage source is built from
     * the fake player, which makes the death player-attributed, the condition the controls test.
     * f_19802_ is reset to 0 before every hit, including the repeats every 20 ticks.
     */
    private static void attack(Run test) {
        test.boss.m_21153_(1.0F);
        test.boss.f_19802_ = 0;
        test.boss.m_6469_(test.player.m_269291_().m_269075_(test.player), 100.0F);
    }

    /**
     * The summon command runs as the server source with an NBT tag unique to this run. The new
     * entity is not returned to the caller, so the WAIT_COMMAND_NBT phase finds it by that tag.
     */
    private static void summonNbtControl(MinecraftServer server, Run test) {
        String literal = "summon twilightforest:naga " + (test.center.m_123341_() + 0.5) + " "
                + test.center.m_123342_() + " " + (test.center.m_123343_() + 0.5)
                + " {Tags:[\"" + test.commandTag + "\"]}";
        require(server.m_129892_().m_230957_(server.m_129893_(),
                literal) == 1, "Real summon command with explicit NBT failed.");
        test.facts.put("COMMAND_NBTLiteral", literal);
        test.phase = "WAIT_COMMAND_NBT";
        test.phaseStarted = server.m_129921_();
    }

    @SubscribeEvent
    public static void tick(TickEvent.ServerTickEvent event) {
        // Acts only at the end of each server tick, and only while a run is active.
        if (run == null || event.phase != TickEvent.Phase.END) return;
        Run test = run;
        MinecraftServer server = event.getServer();
        try {
            // This is one overall deadline measured from start, not per phase. WAIT_NATIVE has no
            // timeout of its own beyond it.
            require(server.m_129921_() - test.started < 1_200,
                    "Native boss fixture exceeded 1200 ticks.");
            if (test.phase.equals("WAIT_COMMAND_NBT")) {
                // Looks for a live Naga that carries this run's tag within 24 blocks of the
                // center. The tag keeps Nagas from other runs out of the match.
                List<Mob> matches = server.m_129783_().m_6443_(Mob.class,
                        new AABB(test.center).m_82400_(24.0), entity ->
                                "twilightforest:naga".equals(Objects.toString(
                                        ForgeRegistries.ENTITY_TYPES.getKey(entity.m_6095_())))
                                        && entity.m_6084_()
                                        && entity.m_19880_().contains(test.commandTag));
                int elapsed = server.m_129921_() - test.phaseStarted;
                test.facts.put("COMMAND_NBTLookup", Map.of("elapsedTicks", elapsed,
                        "liveMatches", matches.size(), "chunkAvailable",
                        server.m_129783_().m_46805_(test.center)));
                // Fails if more than one entity matches, listing their UUIDs.
                require(matches.size() <= 1, "Multiple live Naga entities in the explicit-NBT fixture: "
                        + String.valueOf(matches.stream()
                        .map(e -> e.m_20148_().toString()).toList()));
                if (matches.isEmpty()) {
                    // At elapsed 100, the world-wide Naga list is saved in facts first, and then
                    // the require below fails. This way the FAIL report written by finish contains
                    // the diagnostics.
                    if (elapsed >= 100) {
                        List<Map<String, Object>> candidates = new ArrayList<>();
                        for (Entity entity : server.m_129783_().m_8583_())
                            if ("twilightforest:naga".equals(Objects.toString(ForgeRegistries.ENTITY_TYPES
                                    .getKey(entity.m_6095_()))))
                                candidates.add(Map.of("uuid", entity.m_20148_().toString(), "x",
                                        entity.m_20185_(), "y", entity.m_20186_(), "z", entity.m_20189_(),
                                        "alive", entity.m_6084_(), "fixtureTag",
                                        entity.m_19880_().contains(test.commandTag)));
                        test.facts.put("COMMAND_NBTGlobalNagaDiagnostics", candidates);
                    }
                    // Rewrites the report every 20 ticks while waiting, so progress stays visible.
                    if (elapsed % 20 == 0) write(server, test);
                    require(elapsed < 100, "Explicit-NBT entity was not visible within 100 ticks: "
                            + test.facts.get("COMMAND_NBTLookup"));
                    return;
                }
                test.boss = matches.get(0);
                // The ineligible flag must be present even on this summon path, which, as the
                // message says, bypasses FinalizeSpawn.
                require(test.boss.getPersistentData().m_128471_(
                        "little_village_life_ineligible_boss"),
                        "Explicit-NBT summon must be marked ineligible even when FinalizeSpawn is bypassed.");
                test.facts.put("COMMAND_NBTEntity", test.boss.m_20148_().toString());
                test.phase = "COMMAND_NBT_CONTROL";
                attack(test);
                write(server, test);
                return;
            }
            if (test.phase.equals("EGG_CONTROL") || test.phase.equals("COMMAND_CONTROL")
                    || test.phase.equals("COMMAND_NBT_CONTROL")) {
                // While the control is alive it gets hit again every 20 ticks. The phase only
                // moves on after its death.
                if (test.boss.m_6084_()) {
                    if (server.m_129921_() % 20 == 0) attack(test);
                    return;
                }
                // Once the control is dead, a player-attributed death from any artificial source
                // must still leave the research locked.
                require(!unlocked(server, test), test.phase + " improperly granted research.");
                test.facts.put(test.phase, "PASS_NO_RESEARCH_AFTER_REAL_PLAYER_DEATH_EVENT");
                // The entity is discarded and the field cleared before the next phase assigns a
                // new boss.
                test.boss.m_146870_();
                test.boss = null;
                if (test.phase.equals("EGG_CONTROL")) {
                    test.phase = "COMMAND_CONTROL";
                    spawnControl(server, test, MobSpawnType.COMMAND);
                } else if (test.phase.equals("COMMAND_CONTROL")) {
                    test.phase = "COMMAND_NBT_CONTROL";
                    summonNbtControl(server, test);
                } else {
                    // After the last control, the native spawner block goes at the exact center. A
                    // null lookup or a fallback to f_50016_ both count as missing.
                    Block spawner = ForgeRegistries.BLOCKS.getValue(new ResourceLocation(
                            "twilightforest", "naga_boss_spawner"));
                    require(spawner != null && spawner != Blocks.f_50016_,
                            "Native naga_spawner block missing.");
                    server.m_129783_().m_7731_(test.center, spawner.m_49966_(), 3);
                    require(server.m_129783_().m_7702_(test.center) != null,
                            "Native spawner block entity was not created.");
                    test.facts.put("nativeSpawnerBlockEntity", server.m_129783_()
                            .m_7702_(test.center).getClass().getName());
                    test.phase = "WAIT_NATIVE";
                    test.phaseStarted = server.m_129921_();
                }
                write(server, test);
                return;
            }
            if (test.phase.equals("WAIT_NATIVE")) {
                // Polls every tick for any live Naga near the center. There is no tag filter here,
                // because the earlier controls were already discarded.
                List<Mob> nativeBosses = server.m_129783_().m_6443_(Mob.class,
                        new AABB(test.center).m_82400_(24.0), entity ->
                                "twilightforest:naga".equals(Objects.toString(
                                        ForgeRegistries.ENTITY_TYPES.getKey(entity.m_6095_())))
                                        && entity.m_6084_());
                if (nativeBosses.isEmpty()) return;
                // Exactly one is required. The boss must not carry the ineligible flag, must carry
                // the native-spawner flag, and has its spawn reason recorded.
                require(nativeBosses.size() == 1, "Expected exactly one Naga spawned by the native block.");
                test.boss = nativeBosses.get(0);
                require(!test.boss.getPersistentData().m_128471_(
                        "little_village_life_ineligible_boss"),
                        "Native TF spawner boss was incorrectly excluded.");
                require(test.boss.getPersistentData().m_128471_(
                        "little_village_life_native_boss_spawner"), "Native context diagnostic missing.");
                test.facts.put("nativeBossUuid", test.boss.m_20148_().toString());
                test.facts.put("nativeSpawnReason", test.boss.getPersistentData()
                        .m_128461_("little_village_life_boss_spawn_reason"));
                // Research must still be locked before the native boss dies, so that the unlock
                // can be traced to its death alone.
                require(!unlocked(server, test), "Research must still be closed before native boss death.");
                test.phase = "KILL_NATIVE";
                attack(test);
                write(server, test);
                return;
            }
            if (!test.phase.equals("KILL_NATIVE")) return;
            // After the native death, agriculture must be unlocked. With the fixture's 1200 coins,
            // a purchase that succeeds must leave exactly 600.
            if (!test.boss.m_6084_()) {
                require(unlocked(server, test), "Native player-attributed boss death did not grant agriculture.");
                RegistryState.Village village = VillageData.get(server).state
                        .require(test.owner.toString());
                long before = village.coins;
                require(command(test.player, "boubous acheter agriculture") == 1,
                        "Production purchase failed after native research.");
                require(village.licenses.contains("agriculture") && village.coins == before - 600L,
                        "Licence or debit mismatch.");
                long after = village.coins;
                // The repeat purchase's return value is ignored. Only an unchanged balance is
                // checked, so a second debit is what fails the test.
                command(test.player, "boubous acheter agriculture");
                require(village.coins == after, "Repeated licence purchase debited twice.");
                test.facts.put("research", "agriculture");
                test.facts.put("coinsBefore", before);
                test.facts.put("coinsAfter", after);
                test.facts.put("elapsedTicks", server.m_129921_() - test.started);
                test.status = "PASS_NATIVE_BOSS_RESEARCH_PURCHASE_AND_ARTIFICIAL_SPAWN_CONTROLS";
                // Flushes the village data before cleanup so that the purchase is persisted.
                VillageData.get(server).flush(server);
                finish(server, test);
            } else if (server.m_129921_() % 20 == 0) attack(test);
        } catch (Throwable error) {
            fail(server, test, error);
        }
    }

    /**
     * Records the error text, logs the stack trace and still runs the full cleanup.
     */
    private static void fail(MinecraftServer server, Run test, Throwable error) {
        test.status = "FAIL";
        test.failures.add(error.toString());
        BoubousCore.LOG.error("Native boss QA failed", error);
        finish(server, test);
    }

    /**
     * Undoes the run's world changes whatever state it reached. Every step checks for null because
     * setup may have failed early.
     */
    private static void finish(MinecraftServer server, Run test) {
        if (test.boss != null) test.boss.m_146870_();
        // Tagged entities are collected first and discarded afterwards, so nothing is removed
        // while the world's entity collection is being iterated.
        List<Entity> taggedCleanup = new ArrayList<>();
        for (Entity entity : server.m_129783_().m_8583_())
            if (entity.m_19880_().contains(test.commandTag)) taggedCleanup.add(entity);
        for (Entity entity : taggedCleanup) entity.m_146870_();
        test.facts.put("taggedEntitiesCleaned", taggedCleanup.size());
        // The block is removed only if it is still the Naga spawner, so the method never clears
        // something else at the center.
        if (test.center != null && ForgeRegistries.BLOCKS.getKey(server.m_129783_()
                .m_8055_(test.center).m_60734_()).toString().equals("twilightforest:naga_boss_spawner"))
            server.m_129783_().m_7471_(test.center, false);
        if (test.player != null && server.m_6846_().m_11314_().contains(test.player)) {
            server.m_6846_().m_11286_(test.player);
            test.player.m_8967_().m_7670_();
        }
        if (test.connection != null) test.connection.closeFixture();
        // Unforces only the chunks this run forced itself, leaving chunks that were already forced
        // forced.
        for (long key : test.forced) {
            ChunkPos chunk = new ChunkPos(key);
            server.m_129783_().m_8602_(chunk.f_45578_, chunk.f_45579_, false);
        }
        write(server, test);
        // Clearing the field last lets the final report be written from the still-published run.
        run = null;
        BoubousCore.LOG.info("Native boss QA: {}", test.status);
    }

    /**
     * The file name uses the slot and the attempt id, so each run rewrites only its own report.
     * Errors, including a failed directory guard, are logged and swallowed, so reporting never
     * interrupts the test.
     */
    private static void write(MinecraftServer server, Run test) {
        try {
            Map<String, Object> report = new LinkedHashMap<>();
            report.put("status", test.status);
            report.put("phase", test.phase);
            report.put("facts", test.facts);
            report.put("failures", test.failures);
            Files.writeString(directory(server).resolve(
                    "native-boss-" + test.slot + "-" + test.attempt + ".json"),
                    new GsonBuilder().setPrettyPrinting().create().toJson(report), StandardCharsets.UTF_8);
        } catch (Exception error) {
            BoubousCore.LOG.error("Cannot write native boss QA report", error);
        }
    }

    /**
     * Mutable per-run state that start and tick share through the static field.
     */
    private static final class Run {
        final int slot;
        final int started;
        /**
         * The first 8 characters of a random UUID. They name the report file and build the entity
         * tag, so tag cleanup in finish only reaches this run's entities.
         */
        final String attempt = UUID.randomUUID().toString().substring(0, 8);
        final String commandTag = "little_village_life_qa_boss_" + attempt;
        int phaseStarted;
        UUID owner;
        String league;
        String phase = "PREPARING";
        String status = "RUNNING";
        BlockPos center;
        ServerPlayer player;
        QaConnection connection;
        Mob boss;
        Set<Long> forced = new LinkedHashSet<>();
        Map<String, Object> facts = new LinkedHashMap<>();
        List<String> failures = new ArrayList<>();

        Run(int slot, int started) {
            this.slot = slot;
            this.started = started;
        }
    }

    /**
     * A Connection with no socket behind it. Outgoing sends are ignored, m_129531_ always returns
     * true, and the address is loopback with port 0.
     */
    private static final class QaConnection extends Connection {
        /**
         * The embedded channel places this connection in its pipeline as "packet_handler".
         * closeFixture releases the channel when the run ends.
         */
        private final EmbeddedChannel embedded = new EmbeddedChannel(new ChannelInitializer<Channel>() {
            @Override
            protected void initChannel(Channel channel) {
                channel.pipeline().addLast("packet_handler", QaConnection.this);
            }
        });

        /**
         * Built as serverbound and set to the PLAY protocol before it is handed to the player
         * list.
         */
        QaConnection() {
            super(PacketFlow.SERVERBOUND);
            BoubousServerQa.initializeForgeFixture(this);
            m_129498_(ConnectionProtocol.PLAY);
        }

        @Override
        public void m_129512_(Packet<?> packet) {}

        @Override
        public void m_243124_(Packet<?> packet, PacketSendListener listener) {}

        @Override
        public boolean m_129531_() {
            return true;
        }

        @Override
        public SocketAddress m_129523_() {
            return new InetSocketAddress("127.0.0.1", 0);
        }

        void closeFixture() {
            embedded.finishAndReleaseAll();
        }
    }
}
