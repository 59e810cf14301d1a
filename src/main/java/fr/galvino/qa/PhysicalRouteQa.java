/*
 * Runs a one-shot test of a physical caravan route on a dedicated QA server, started by an
 * operator command and then checked once per server tick. Setup builds a flat road in forced
 * chunks, logs in two fixture players with in-memory connections, and drives the deposit, offer
 * and acceptance commands as those players. The tick handler follows the courier and llama
 * entities, samples their positions and checks balances and stock after delivery. The static run
 * field is the only shared state: it is set once setup passes the slot checks and cleared by
 * finish, which every pass or failure path reaches, and each progress step rewrites a JSON report.
 */
package fr.galvino.qa;

import com.google.gson.GsonBuilder;
import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.arguments.IntegerArgumentType;

import fr.galvino.core.BoubousCore;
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
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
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
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.common.util.BlockSnapshot;
import net.minecraftforge.event.ForgeEventFactory;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Physical QA fixture for one real caravan route. It uses ordinary non-OP
 * ServerPlayers and their ordinary server-side commands. Network output is
 * discarded in memory; this is not a real multiplayer network test.
 */
@Mod.EventBusSubscriber(modid = "little_village_life", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class PhysicalRouteQa {
    /**
     * The single active run, or null when idle; start refuses to begin while it is set, and tick
     * does nothing while it is null.
     */
    private static Run run;

    /**
     * Reads a JVM system property, so the command and tick handler stay inert unless the server
     * was launched with it set to true.
     */
    private static boolean enabled() { return Boolean.getBoolean("boubous.qa.server"); }

    @SubscribeEvent
    public static void commands(RegisterCommandsEvent event) {
        // Without the flag the command tree is never registered, so it does not exist on normal
        // servers.
        if (!enabled()) return;
        event.getDispatcher().register(Commands.m_82127_("boubousrouteqa")
                .requires(source -> source.m_6761_(4))
                .then(Commands.m_82127_("start").then(Commands.m_82129_("slot", IntegerArgumentType.integer(1, 8))
                        .executes(c -> start(c.getSource(), IntegerArgumentType.getInteger(c, "slot")))))
                .then(Commands.m_82127_("status").executes(c -> {
                    // Elapsed ticks are measured from run.started, which start resets after setup,
                    // so this shows travel time rather than setup time.
                    c.getSource().m_288197_(() -> Component.m_237113_(run == null ? "Aucun trajet QA actif."
                            : "Trajet QA actif : " + run.slot + ", " + (c.getSource().m_81377_().m_129921_() - run.started) + " ticks"), false);
                    return 1;
                })));
    }

    private static Path directory(MinecraftServer server) throws Exception {
        Path root = server.m_6237_().toPath().toAbsolutePath().normalize();
        // Both conditions are required: the flag alone is not enough if the server directory is
        // not named qa-server, so a report or setup can never land in another world folder.
        if (!enabled() || !root.getFileName().toString().equals("qa-server")) {
            throw new IllegalStateException("Dedicated qa-server and explicit boubous.qa.server flag required.");
        }
        Files.createDirectories(root.resolve("qa"));
        return root.resolve("qa");
    }

    private static UUID id(String role, int slot) {
        // Name-based UUIDs are deterministic, so a given role and slot always yield the same
        // player UUID; this is why a reused slot is detected by the village check in start.
        return UUID.nameUUIDFromBytes(("les-boubous-physical-qa-" + role + "-" + slot).getBytes(StandardCharsets.UTF_8));
    }

    private static int command(ServerPlayer p, String text) {
        // Returns the dispatcher's result code; callers treat exactly 1 as success and anything
        // else as a failed step.
        return p.f_8924_.m_129892_().m_230957_(p.m_20203_().m_81325_(0), text);
    }

    private static void require(boolean condition, String message) {
        if (!condition) throw new IllegalStateException(message);
    }

    private static int start(CommandSourceStack source, int slot) {
        MinecraftServer server = source.m_81377_();
        if (run != null) {
            source.m_81352_(Component.m_237113_("Un trajet physique QA est déjà actif."));
            return 0;
        }
        // The run is built before the try so that fail can report on it even when setup throws
        // early.
        Run test = new Run(slot, server.m_129921_());
        try {
            directory(server);
            require(run == null, "A physical test is already active.");
            require(server.m_6846_().m_11309_() == 0,
                    "Disconnect players before the dedicated physical fixture.");
            RegistryState state = VillageData.get(server).state;
            test.a = id("seller", slot);
            test.b = id("buyer", slot);
            // Villages keyed by these UUIDs persist after a run, so a slot can only be used once
            // per world; there is no reset path here.
            require(!state.villages.containsKey(test.a.toString())
                            && !state.villages.containsKey(test.b.toString()),
                    "This test slot already has evidence. Choose a fresh slot; no automatic reset.");
            // Claimed only after the slot checks pass, so a rejected slot leaves no active run
            // behind.
            run = test;
            ServerLevel world = server.m_129783_();
            // Slots are spaced 1024 blocks apart and a route spans only x-8 to x+264, so slots
            // never overlap; slot 1 starts at x 4096, slot 3 at 6144.
            int x = 4096 + (slot - 1) * 1024;
            int y = world.m_151558_() - 48;
            int z = 4096;
            test.source = new BlockPos(x, y, z);
            test.target = new BlockPos(x + 256, y, z);
            // With 8 blocks of margin, slot 1 covers chunk x 255 to 272 and chunk z 255 to 256, 36
            // chunks in all.
            for (int cx = Math.floorDiv(x - 8, 16); cx <= Math.floorDiv(x + 256 + 8, 16); cx++) {
                for (int cz = Math.floorDiv(z - 8, 16); cz <= Math.floorDiv(z + 8, 16); cz++) {
                    long key = ChunkPos.m_45589_(cx, cz);
                    // Only chunks that were not already forced are recorded, so finish unforces
                    // just those and leaves earlier forced chunks untouched.
                    if (!world.m_8902_().contains(key)) {
                        world.m_8602_(cx, cz, true);
                        test.forced.add(key);
                    }
                    world.m_6325_(cx, cz);
                }
            }
            // The whole 273 by 17 block box, from one below the route height to two above, is
            // checked before any block is placed, so a failure here changes no terrain.
            for (BlockPos pos : BlockPos.m_121940_(new BlockPos(x - 8, y - 1, z - 8),
                    new BlockPos(x + 256 + 8, y + 2, z + 8))) {
                require(world.m_8055_(pos).m_60795_(), "QA road would overwrite existing terrain: " + pos);
            }
            // Flat dirt-path road one block below the route height.
            for (BlockPos pos : BlockPos.m_121940_(new BlockPos(x - 8, y - 1, z - 8),
                    new BlockPos(x + 256 + 8, y - 1, z + 8))) {
                world.m_7731_(pos, Blocks.f_152481_.m_49966_(), 3);
            }

            // Each login places its player half a block into the block centre at the route end,
            // 256 blocks apart.
            test.seller = login(server, test.a, "BoubouRouteA" + slot, test.source);
            test.buyer = login(server, test.b, "BoubouRouteB" + slot, test.target);
            // Each counter goes two blocks east of its player's spawn point.
            counter(test.seller.player, test.source.m_7918_(2, 0, 0));
            counter(test.buyer.player, test.target.m_7918_(2, 0, 0));
            require(command(test.seller.player, "boubous definir terres_fertiles Route_A_" + slot) == 1,
                    "Seller village naming failed");
            require(command(test.buyer.player, "boubous definir forge_carrieres Route_B_" + slot) == 1,
                    "Buyer village naming failed");

            // The stack is put straight into the player's inventory slot, so the deposit command
            // that follows works on real inventory contents.
            test.seller.player.m_150109_().m_6836_(test.seller.player.m_150109_().f_35977_,
                    new ItemStack(Items.f_42619_, 16));
            require(command(test.seller.player, "boubous depot deposer 16") == 1,
                    "Real inventory deposit failed");
            // Takes the first stock entry the seller village yields, which in a fresh slot is
            // expected to be the carrots just deposited.
            test.stock = state.require(test.a.toString()).stock.values().iterator().next().id;
            require(command(test.seller.player, "boubous route proposer BoubouRouteB" + slot + " " + test.stock + " 16 20") == 1,
                    "Real offer command failed");
            // The shipment is found by its seller and buyer pair; if none exists, orElseThrow
            // throws and the catch below records a failure.
            RegistryState.Shipment shipment = state.shipments.values().stream()
                    .filter(t -> t.seller.equals(test.a.toString()) && t.buyer.equals(test.b.toString()))
                    .findFirst().orElseThrow();
            test.shipment = shipment.id;
            require(command(test.buyer.player, "boubous route accepter " + shipment.id) == 1,
                    "Real acceptance command failed");
            // Checked after acceptance, when the route type has been chosen; arrival must not yet
            // be recorded at this point.
            require(shipment.physicalRoute && !shipment.physicalArrived, "Route did not select physical travel");
            require(!state.require(test.a.toString()).licenses.contains("routes")
                    && !state.require(test.b.toString()).licenses.contains("routes"),
                    "Relays were not part of this fixture");
            // Restarting the clock here means the 6000-tick limit in tick counts travel only, not
            // the setup above.
            test.started = server.m_129921_();
            test.facts.put("distanceBlocks", 256);
            test.facts.put("road", "Flat vanilla dirt_path road at sky height; all route chunks explicitly forced by this fixture and restored afterward. This test does not certify rough terrain or unloaded-chunk recovery.");
            test.facts.put("authority", "Two ordinary non-OP ServerPlayer commands; discarded in-memory network output. This is not a real multiplayer network test.");
            test.facts.put("cargo", "16 fixture carrots from real inventory deposit, contract for 20 fixture écus; no injected arrival or timer settlement.");
            test.status = "RUNNING";
            write(server, test);
            source.m_288197_(() -> Component.m_237113_("Trajet physique QA lancé, slot " + slot + ". Durée maximale : 6000 ticks."), false);
            return 1;
        } catch (Throwable error) {
            // Any setup error, including a failed require, goes through fail, which logs players
            // out, unforces chunks, writes the report and clears run.
            fail(server, test, error);
            source.m_288197_(() -> Component.m_237113_("Échec de préparation du trajet QA ; rapport conservé."), false);
            return 0;
        }
    }

    @SubscribeEvent
    public static void tick(TickEvent.ServerTickEvent event) {
        // Runs once per tick, at the END phase only, so elapsed advances by one per check.
        if (!enabled() || run == null || event.phase != TickEvent.Phase.END) return;
        Run test = run;
        MinecraftServer server = event.getServer();
        try {
            RegistryState state = VillageData.get(server).state;
            RegistryState.Shipment shipment = state.shipment(test.shipment);
            long elapsed = server.m_129921_() - test.started;
            Entity courier = entity(server, shipment.courierEntityId);
            Entity llama = entity(server, shipment.visualEntityId);
            // If either entity id is blank or not found in that level, this tick records neither
            // distance nor sample, but the timeout below still applies.
            if (courier != null && llama != null) {
                // Distances are horizontal only, measured from the route's source point, and only
                // their maxima are kept.
                double cm = Math.hypot(courier.m_20185_() - test.source.m_123341_(), courier.m_20189_() - test.source.m_123343_());
                double lm = Math.hypot(llama.m_20185_() - test.source.m_123341_(), llama.m_20189_() - test.source.m_123343_());
                test.courierDistance = Math.max(test.courierDistance, cm);
                test.llamaDistance = Math.max(test.llamaDistance, lm);
                // A sample is taken every 100 ticks, and the report is rewritten with it, so a
                // crash mid-run still leaves partial evidence.
                if (elapsed % 100 == 0) {
                    test.samples.add(Map.of("tick", elapsed,
                            "courier", List.of(courier.m_20185_(), courier.m_20186_(), courier.m_20189_()),
                            "llama", List.of(llama.m_20185_(), llama.m_20186_(), llama.m_20189_()),
                            "separation", Math.hypot(courier.m_20185_() - llama.m_20185_(), courier.m_20189_() - llama.m_20189_()),
                            "courierPath", navigation(courier),
                            "llamaPath", navigation(llama),
                            "status", shipment.status.name()));
                    test.facts.put("maximumCourierDisplacement", test.courierDistance);
                    test.facts.put("maximumLlamaDisplacement", test.llamaDistance);
                    write(server, test);
                }
            }
            require(shipment.physicalRoute, "Physical route unexpectedly switched to a relay");
            if (shipment.status == RegistryState.Status.DELIVERED) {
                // The first tick that sees DELIVERED is recorded; later ticks reuse it.
                if (test.delivered < 0) test.delivered = server.m_129921_();
                // The settlement checks wait 60 ticks after delivery, so a second settlement or
                // delivery in that window would change the counts being checked.
                if (server.m_129921_() - test.delivered >= 60) {
                    RegistryState.Village a = state.require(test.a.toString());
                    RegistryState.Village b = state.require(test.b.toString());
                    require(shipment.physicalArrived, "No physical arrival recorded");
                    // The thresholds sit below the 256-block road length, so each entity must have
                    // covered most of the road, not merely started moving.
                    require(test.courierDistance >= 230 && test.llamaDistance >= 225,
                            "Both real entities must have traversed the road");
                    // Exact balances are expected, so a payment applied twice or not at all moves
                    // a coin value off its expected number.
                    require(a.coins == 270 && b.coins == 230 && shipment.escrow == 0,
                            "Unexpected payment or duplicate settlement");
                    require(a.stockCount() == 0 && b.stock.get(test.stock).count == 16
                            && a.shipmentsDelivered == 1 && b.shipmentsDelivered == 1,
                            "Unexpected cargo count or duplicate delivery");
                    test.status = "PASS_PHYSICAL_NAVIGATION_AND_SINGLE_DELIVERY";
                    test.facts.put("elapsedTicks", elapsed);
                    test.facts.put("maximumCourierDisplacement", test.courierDistance);
                    test.facts.put("maximumLlamaDisplacement", test.llamaDistance);
                    // Village data is flushed before finish so the saved state matches the passing
                    // report.
                    VillageData.get(server).flush(server);
                    finish(server, test);
                }
            } else if (elapsed >= 6000) {
                // Reached only while not yet delivered; the message carries the maximum
                // displacements and the blocked flag for the report.
                throw new IllegalStateException("Route did not physically arrive within 6000 real server ticks. Courier displacement="
                        + test.courierDistance + ", llama=" + test.llamaDistance + ", blocked=" + shipment.routeBlocked);
            }
        } catch (Throwable error) {
            fail(server, test, error);
        }
    }

    private static Map<String, Object> navigation(Entity entity) {
        // Path details are reported only for Mob entities; any other entity yields an empty map.
        if (entity instanceof Mob mob) {
            var path = mob.m_21573_().m_26570_();
            Map<String, Object> out = new LinkedHashMap<>();
            out.put("done", mob.m_21573_().m_26571_());
            out.put("pathPresent", path != null);
            if (path != null) {
                out.put("reachable", path.m_77403_());
                out.put("nodes", path.m_77398_());
                out.put("nextNode", path.m_77399_());
            }
            // Lists the simple class names of the goals the check reports as running, showing
            // which behaviour drives the entity at sample time.
            out.put("runningGoals", mob.f_21345_.m_148105_().stream()
                    .filter(g -> g.m_7620_()).map(g -> g.m_26015_().getClass().getSimpleName()).toList());
            return out;
        }
        return Map.of();
    }

    private static Entity entity(MinecraftServer server, String id) {
        // Looks only in the level the fixture builds in, so an entity in any other level is
        // reported as absent.
        return id == null || id.isBlank() ? null
                : server.m_129783_().m_8791_(UUID.fromString(id));
    }

    private static void counter(ServerPlayer player, BlockPos pos) {
        ServerLevel world = player.m_284548_();
        // The snapshot is taken before placement so the Forge event sees the old state; the block
        // is then set directly and the event decides whether it stands.
        BlockSnapshot before = BlockSnapshot.create(world.m_46472_(), world, pos);
        world.m_7731_(pos, BoubousCore.COMPTOIR.get().m_49966_(), 3);
        // Forge's placement event returns true when a handler cancels it; a cancel here throws,
        // and the placed block is not removed.
        require(!ForgeEventFactory.onBlockPlace(player, before, Direction.UP),
                "Counter rejected by real placement handler");
    }

    private static Session login(MinecraftServer server, UUID id, String name, BlockPos pos) {
        ServerPlayer player = new ServerPlayer(server, server.m_129783_(), new GameProfile(id, name));
        QaConnection connection = new QaConnection();
        try {
            server.m_6846_().m_11261_(connection, player);
            player.m_143403_(GameType.SURVIVAL);
            player.m_8999_(server.m_129783_(), pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5, 0f, 0f);
            return new Session(player, connection);
        } catch (Throwable error) {
            // On a failed login the player is removed only if it made it into the player list, and
            // the channel is always released before rethrowing.
            if (server.m_6846_().m_11314_().contains(player)) server.m_6846_().m_11286_(player);
            connection.close();
            throw error;
        }
    }

    private static void fail(MinecraftServer server, Run test, Throwable error) {
        test.status = "FAIL";
        // Failures are appended, not replaced, so cleanup errors from finish add to the original
        // cause.
        test.failures.add(error.toString());
        BoubousCore.LOG.error("Physical caravan QA failed", error);
        finish(server, test);
    }

    private static void finish(MinecraftServer server, Run test) {
        // Sessions may be null if setup failed before login; each session's channel is closed in
        // finally even when its logout throws.
        for (Session session : Arrays.asList(test.seller, test.buyer)) {
            if (session == null) continue;
            try {
                server.m_6846_().m_11286_(session.player);
                session.player.m_8967_().m_7670_();
            } catch (Throwable e) {
                test.failures.add("cleanup: " + e);
                test.status = "FAIL";
            } finally {
                session.connection.close();
            }
        }
        // Only chunks that this run forced are released.
        for (long chunk : test.forced) {
            ChunkPos pos = new ChunkPos(chunk);
            server.m_129783_().m_8602_(pos.f_45578_, pos.f_45579_, false);
        }
        write(server, test);
        // Cleared after the final report is written, so a new start is allowed only once this
        // run's evidence is saved.
        run = null;
        BoubousCore.LOG.info("Physical route QA slot {}: {}", test.slot, test.status);
    }

    /**
     * Errors while writing are logged, not thrown, so a report failure never aborts the tick
     * handler or cleanup.
     */
    private static void write(MinecraftServer server, Run test) {
        try {
            Map<String, Object> report = new LinkedHashMap<>();
            report.put("slot", test.slot);
            report.put("status", test.status);
            report.put("shipment", test.shipment);
            report.put("facts", test.facts);
            report.put("samples", test.samples);
            report.put("failures", test.failures);
            // The random attempt suffix gives each run its own file, while repeated writes within
            // a run overwrite it.
            Files.writeString(directory(server).resolve("physical-route-" + test.slot + "-" + test.attempt + ".json"),
                    new GsonBuilder().setPrettyPrinting().create().toJson(report), StandardCharsets.UTF_8);
        } catch (Exception e) {
            BoubousCore.LOG.error("Cannot write physical QA report", e);
        }
    }

    private static final class Run {
        /**
         * Eight hex characters of a random UUID, fixed per run, used only in the report file name.
         */
        final int slot; final String attempt = UUID.randomUUID().toString().substring(0, 8);
        /**
         * A delivered value of -1 means delivery has not been seen yet; the tick handler replaces
         * it with the tick of first sight.
         */
        int started; int delivered = -1; String status = "PREPARING"; String shipment; String stock;
        UUID a, b; BlockPos source, target; Session seller, buyer;
        double courierDistance, llamaDistance;
        /**
         * Insertion-ordered sets and maps keep the report's keys and chunk list in the order they
         * were added.
         */
        final Set<Long> forced = new LinkedHashSet<>();
        final Map<String, Object> facts = new LinkedHashMap<>();
        final List<Object> samples = new ArrayList<>();
        final List<String> failures = new ArrayList<>();
        Run(int slot, int tick) { this.slot = slot; this.started = tick; }
    }
    private record Session(ServerPlayer player, QaConnection connection) {}
    /**
     * Stands in for a client connection: its channel pipeline holds this connection as the packet
     * handler, and the send methods below do nothing.
     */
    private static final class QaConnection extends Connection {
        private final EmbeddedChannel embedded = new EmbeddedChannel(new ChannelInitializer<Channel>() {
            @Override protected void initChannel(Channel channel) { channel.pipeline().addLast("packet_handler", QaConnection.this); }
        });
        /**
         * The connection is set to the PLAY protocol at construction so the player list can accept
         * it directly without a handshake.
         */
        QaConnection() {
            super(PacketFlow.SERVERBOUND);
            BoubousServerQa.initializeForgeFixture(this);
            m_129498_(ConnectionProtocol.PLAY);
        }
        // Outgoing packets are discarded.
        public void m_129512_(Packet<?> packet) {}
        /**
         * Both send overloads are empty, so no listener is ever notified.
         */
        public void m_243124_(Packet<?> packet, PacketSendListener listener) {}
        @Override public boolean m_129531_() { return true; }
        public SocketAddress m_129523_() { return new InetSocketAddress("127.0.0.1", 0); }
        /**
         * Releases the embedded channel and any buffered messages; finish and the failed login
         * path both call it.
         */
        void close() { embedded.finishAndReleaseAll(); }
    }
}
