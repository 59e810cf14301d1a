/*
 * Registers a command, only when the boubous.qa.server system property is true, that checks native
 * MineColonies colony ownership for two fixed fixture owners. start checks the isolated QA
 * directory, an empty server and the two prepared villages, forces their central chunks, and
 * creates in-memory players. In create mode it also builds both colonies through reflection, then
 * stores the Run in a static field. The END-phase server tick handler polls that Run until colony
 * and claim lookups resolve or 400 ticks pass, then asserts owners, claims, foreign-site refusal
 * and village links. Each outcome goes through finish, which removes the players, releases forced
 * chunks, writes a JSON report and clears the Run.
 */
package fr.galvino.qa;

import com.google.gson.GsonBuilder;
import com.mojang.authlib.GameProfile;

import fr.galvino.core.BoubousCore;
import fr.galvino.core.ColonyAdapter;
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
import java.util.Arrays;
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
import net.minecraft.network.Connection;
import net.minecraft.network.ConnectionProtocol;
import net.minecraft.network.PacketSendListener;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Opt-in server-only native MineColonies ownership and claim lookup verification.
 * Colony creation is explicit; verify mode never creates a colony.
 */
@Mod.EventBusSubscriber(modid = "little_village_life", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ColonyOwnershipQa {
    /**
     * Both villages are looked up under these UUID strings, so they must already be registered
     * before either command mode runs.
     */
    private static final UUID FARMER_OWNER = UUID.fromString("9898db54-38ea-4caa-a4fd-836c18d499a1");
    private static final UUID MINER_OWNER = UUID.fromString("9898db54-38ea-4caa-a4fd-836c18d499a2");
    /**
     * Holds the single active run: set partway through start, read by tick, and cleared by finish.
     */
    private static Run run;

    @SubscribeEvent public static void commands(RegisterCommandsEvent event) {
        // Without the system property the command is never registered at all.
        if (!Boolean.getBoolean("boubous.qa.server")) return;
        event.getDispatcher().register(Commands.m_82127_("boubouscolonyqa")
                .requires(source -> source.m_6761_(4))
                .then(Commands.m_82127_("start").executes(c -> start(c.getSource(), true)))
                .then(Commands.m_82127_("verify").executes(c -> start(c.getSource(), false))));
    }
    /**
     * Turns every failed check into an IllegalStateException, which the catch blocks in start and
     * tick route to fail.
     */
    private static void require(boolean value, String why) { if (!value) throw new IllegalStateException(why); }
    private static Path directory(MinecraftServer server) throws Exception {
        Path root = server.m_6237_().toPath().toAbsolutePath().normalize();
        // This check runs again on every report write through write, and the server directory's
        // last path element must be exactly qa-server.
        require(Boolean.getBoolean("boubous.qa.server") && root.getFileName().toString().equals("qa-server"),
                "Requires explicit QA flag and isolated qa-server directory.");
        Files.createDirectories(root.resolve("qa")); return root.resolve("qa");
    }

    private static int start(CommandSourceStack source, boolean create) {
        MinecraftServer server = source.m_81377_();
        // Only one run may be active; returning 0 reports the command as failed without touching
        // the active run.
        if (run != null) { source.m_81352_(Component.m_237113_("Une vérification de colonie QA est déjà active.")); return 0; }
        // The Run is built before any check, so a failure in any later step still has a status and
        // a report file for fail to write.
        Run test = new Run(server.m_129921_(), create);
        try {
            directory(server);
            require(server.m_6846_().m_11309_() == 0, "Disconnect players and finish all other QA fixtures before this test.");
            RegistryState state = VillageData.get(server).state;
            RegistryState.Village va = state.require(FARMER_OWNER.toString()), vb = state.require(MINER_OWNER.toString());
            require(va.dimension.equals("minecraft:overworld") && vb.dimension.equals(va.dimension), "Prepared fixtures must be in the Overworld.");
            require(va.league.equals(vb.league) && !va.league.startsWith("joueur:"), "Fixtures must already share the real FTB party.");
            test.aPos = new BlockPos(va.x, va.y, va.z); test.bPos = new BlockPos(vb.x, vb.y, vb.z);
            // run is published only after the fixture checks pass. An earlier failure leaves no
            // active run, and finish then finds no sessions or forced chunks to clean.
            run = test;
            // Only the two center chunks are forced, and only the forced flags added here are released later.
            for (BlockPos center : List.of(test.aPos, test.bPos)) {
                ChunkPos chunk = new ChunkPos(center);
                long key = chunk.m_45588_();
                // Keys already in the set are neither changed nor recorded, so finish never clears
                // a flag that this run did not add.
                if (!server.m_129783_().m_8902_().contains(key)) {
                    server.m_129783_().m_8602_(chunk.f_45578_, chunk.f_45579_, true); test.forced.add(key);
                }
                server.m_129783_().m_6325_(chunk.f_45578_, chunk.f_45579_);
            }
            test.facts.put("chunkLoading", "The fixture explicitly loads only its two central chunks, restoring only forced flags added by this run. Discarded in-memory clients do not provide real client chunk-loading behavior.");
            // Each session is stored as soon as its login returns, so if the second login fails,
            // finish still removes the first player.
            test.a = login(server, FARMER_OWNER, "BoubouQAFerme", test.aPos); test.b = login(server, MINER_OWNER, "BoubouQAMine", test.bPos);
            require(LeagueAdapter.resolve(test.a.player).equals(LeagueAdapter.resolve(test.b.player)), "Online native FTB membership differs.");
            // MineColonies is reached only through reflection, so a missing class or method
            // surfaces as an exception that fail records.
            Class<?> api = Class.forName("com.minecolonies.api.colony.IColonyManager");
            Object manager = api.getMethod("getInstance").invoke(null);
            if (create) {
                // Create mode refuses to run if either owner already has a colony; verify mode
                // never calls createColony.
                require(ColonyAdapter.owned(server.m_129783_(), FARMER_OWNER) == null && ColonyAdapter.owned(server.m_129783_(), MINER_OWNER) == null,
                        "A fixture colony already exists; use verify, never silently recreate.");
                int minimum = (Integer) api.getMethod("getMinimumDistanceBetweenTownHalls").invoke(manager);
                // Only the horizontal distance between the two centers counts, and y is ignored.
                // For example, centers at x,z (0,0) and (300,400) are 500 apart, which passes when
                // the configured minimum is 500 or less.
                require(Math.hypot(va.x - vb.x, va.z - vb.z) >= minimum, "Fixture distance violates the configured native town hall distance.");
                Object ca = api.getMethod("createColony", Level.class, BlockPos.class, Player.class, String.class, String.class).invoke(manager, server.m_129783_(), test.aPos, test.a.player, "Colonie QA Ferme", "Colonial");
                Object cb = api.getMethod("createColony", Level.class, BlockPos.class, Player.class, String.class, String.class).invoke(manager, server.m_129783_(), test.bPos, test.b.player, "Colonie QA Mine", "Colonial");
                require(ca != null && cb != null, "Native MineColonies createColony returned no colony.");
                // Tests exact ownership rather than the FTB party: the farmer gets an officer role
                // in the mine colony, which must not make that colony his.
                Class<?> colony = Class.forName("com.minecolonies.api.colony.IColony"), permissions = Class.forName("com.minecolonies.api.colony.permissions.IPermissions"), rank = Class.forName("com.minecolonies.api.colony.permissions.Rank");
                Object pb = colony.getMethod("getPermissions").invoke(cb), officer = permissions.getMethod("getRankOfficer").invoke(pb);
                permissions.getMethod("addPlayer", UUID.class, String.class, rank).invoke(pb, FARMER_OWNER, "BoubouQAFerme", officer);
                test.facts.put("nativeFriendship", "Farmer explicitly added as an officer of Miner's test colony; that role must not transfer Boubous ownership.");
            }
            test.facts.put("scope", "Two native colonies are created with the pinned MineColonies API; this tests ownership, claim lookup and personal linkage, not a constructed town hall, worker AI or native building-tool UI.");
            // Periodic reports written by tick show this status until the run passes or fails.
            test.facts.put("mode", create ? "CREATE_NATIVE_COLONIES" : "VERIFY_EXISTING_NATIVE_COLONIES"); test.status = "WAITING_FOR_NATIVE_CLAIMS";
            // Returning 1 only means the run started; the result arrives later through tick and
            // finish.
            write(server, test); source.m_288197_(() -> Component.m_237113_("Vérification native MineColonies lancée, limite de 400 ticks."), false); return 1;
        } catch (Throwable error) { fail(server, test, error); return 0; }
    }

    @SubscribeEvent public static void tick(TickEvent.ServerTickEvent event) {
        // Does nothing unless a run is active, and handles only the END phase, so each tick is
        // checked once.
        if (event.phase != TickEvent.Phase.END || run == null) return;
        Run test = run; MinecraftServer server = event.getServer();
        try {
            // The first lookup waits until at least 20 ticks have passed since start.
            if (server.m_129921_() - test.started < 20) return;
            ColonyAdapter.Colony ca = ColonyAdapter.owned(server.m_129783_(), FARMER_OWNER), cb = ColonyAdapter.owned(server.m_129783_(), MINER_OWNER);
            ColonyAdapter.Colony atA = ColonyAdapter.at(server.m_129783_(), test.aPos), atB = ColonyAdapter.at(server.m_129783_(), test.bPos);
            // The lookups entry is overwritten on every tick, so reports show the latest snapshot.
            // Map.of rejects null values, which is why each colony goes through Objects.toString
            // with a "null" default.
            test.facts.put("lookups", Map.of("ownedA", Objects.toString(ca, "null"), "ownedB", Objects.toString(cb, "null"),
                    "claimAtA", Objects.toString(atA, "null"), "claimAtB", Objects.toString(atB, "null"),
                    "chunkAAvailable", server.m_129783_().m_46805_(test.aPos), "chunkBAvailable", server.m_129783_().m_46805_(test.bPos)));
            if (ca == null || cb == null || atA == null || atB == null) {
                // Lookups may take a few ticks; report progress every 100 ticks and give up after 400.
                if ((server.m_129921_() - test.started) % 100 == 0) write(server, test);
                require(server.m_129921_() - test.started < 400, "Native ownership/claim lookup did not become available within 400 ticks: " + test.facts.get("lookups"));
                return;
            }
            // The two colonies must differ, and each must be owned by exactly its fixture UUID.
            // The claim found at each center must then be that owner's colony.
            require(ca.id() != cb.id() && ca.owner().equals(FARMER_OWNER) && cb.owner().equals(MINER_OWNER), "Colonies must have distinct IDs and exact personal owners.");
            require(atA.id() == ca.id() && atB.id() == cb.id(), "Native claims must resolve to the intended owner at both centers.");
            // validateSite throws when it refuses a site, so each player's own center must pass
            // before expectForeign checks the opposite center.
            ColonyAdapter.validateSite(test.a.player, test.aPos); ColonyAdapter.validateSite(test.b.player, test.bPos);
            expectForeign(test.a.player, test.bPos); expectForeign(test.b.player, test.aPos);
            VillageData data = VillageData.get(server); RegistryState.Village va = data.state.require(FARMER_OWNER.toString()), vb = data.state.require(MINER_OWNER.toString());
            ColonyAdapter.refresh(server, va); ColonyAdapter.refresh(server, vb);
            // After refresh, both villages must be linked and verified, and each must carry the
            // exact native colony id found above.
            require(va.colonyLinked && vb.colonyLinked && va.colonyVerified && vb.colonyVerified && va.colonyId == ca.id() && vb.colonyId == cb.id(), "Boubous personal links must match the two native colonies.");
            test.facts.put("farmer", Map.of("owner", FARMER_OWNER.toString(), "nativeColonyId", ca.id(), "name", ca.name(), "boubousVillage", va.name));
            test.facts.put("miner", Map.of("owner", MINER_OWNER.toString(), "nativeColonyId", cb.id(), "name", cb.name(), "boubousVillage", vb.name));
            test.facts.put("sharedFtbLeague", va.league); test.facts.put("foreignClaimRefusedBothDirections", true);
            test.facts.put("elapsedTicks", server.m_129921_() - test.started); data.m_77762_(); data.flush(server);
            test.status = "PASS_NATIVE_OWNERSHIP_PERSONAL_LINKS_AND_FOREIGN_CLAIM_REFUSAL"; finish(server, test);
        } catch (Throwable error) { fail(server, test, error); }
    }
    private static void expectForeign(ServerPlayer player, BlockPos pos) {
        // Only an IllegalArgumentException whose message contains that phrase counts as a refusal.
        // Another message, or no exception at all, fails the check, and any other exception type
        // propagates to the catch in tick.
        boolean refused = false;
        try { ColonyAdapter.validateSite(player, pos); }
        catch (IllegalArgumentException expected) { refused = expected.getMessage().contains("autre colonie MineColonies"); }
        require(refused, "Another native colony must be refused even with the same FTB party/native officer role.");
    }
    private static Session login(MinecraftServer server, UUID id, String name, BlockPos pos) {
        // Each player gets its own QaConnection; if registration or placement throws, the player
        // is removed again if it was already added, and the channel is released before the error
        // is rethrown.
        ServerPlayer player = new ServerPlayer(server, server.m_129783_(), new GameProfile(id, name)); QaConnection connection = new QaConnection();
        try {
            server.m_6846_().m_11261_(connection, player); player.m_143403_(GameType.SURVIVAL);
            // x and z are offset by 0.5 and y is used as is, so block (10, 64, -3) becomes (10.5,
            // 64.0, -2.5).
            player.m_8999_(server.m_129783_(), pos.m_123341_() + .5, pos.m_123342_(), pos.m_123343_() + .5, 0f, 0f);
            return new Session(player, connection);
        } catch (Throwable error) {
            if (server.m_6846_().m_11314_().contains(player)) server.m_6846_().m_11286_(player);
            connection.close(); throw error;
        }
    }
    private static void fail(MinecraftServer server, Run test, Throwable error) {
        // Every error path ends in finish, so players and forced chunks are released and a FAIL
        // report holding the error text is written.
        test.status = "FAIL"; test.failures.add(error.toString()); BoubousCore.LOG.error("Native colony ownership QA failed", error); finish(server, test);
    }
    private static void finish(MinecraftServer server, Run test) {
        // Each session is cleaned up on its own. A cleanup error marks the run FAIL, even after a
        // pass, but does not stop the other session or the chunk release, and the connection is
        // closed in finally either way.
        for (Session session : Arrays.asList(test.a, test.b)) if (session != null) try {
            server.m_6846_().m_11286_(session.player); session.player.m_8967_().m_7670_();
        } catch (Throwable error) { test.failures.add("cleanup: " + error); test.status = "FAIL"; } finally { session.connection.close(); }
        // Only chunk keys that this run added to forced get their flag set back to false.
        for (long key : test.forced) { ChunkPos chunk = new ChunkPos(key); server.m_129783_().m_8602_(chunk.f_45578_, chunk.f_45579_, false); }
        // run is cleared only after the report write, and a failed write is logged by write
        // without blocking it, so a new start is possible once this line runs.
        write(server, test); run = null; BoubousCore.LOG.info("Native colony ownership QA: {}", test.status);
    }
    private static void write(MinecraftServer server, Run test) {
        try { Map<String, Object> report = new LinkedHashMap<>(); report.put("status", test.status); report.put("facts", test.facts); report.put("failures", test.failures);
            // Each attempt writes its own file named by its eight-character id. Repeated writes
            // within one run replace that file, and separate runs do not overwrite each other.
            Files.writeString(directory(server).resolve("colony-ownership-" + test.attempt + ".json"), new GsonBuilder().setPrettyPrinting().create().toJson(report), StandardCharsets.UTF_8);
        } catch (Exception error) { BoubousCore.LOG.error("Cannot write colony ownership report", error); }
    }
    private static final class Run {
        /**
         * attempt is the first eight characters of a random UUID. started is the base value that
         * tick subtracts from server.m_129921_() for the 20, 100 and 400 thresholds.
         */
        final String attempt = UUID.randomUUID().toString().substring(0, 8); final int started; final boolean create;
        /**
         * forced keeps insertion order and holds only the chunk keys whose flag this run set.
         */
        Session a, b; BlockPos aPos, bPos; String status = "PREPARING"; Set<Long> forced = new LinkedHashSet<>();
        Map<String, Object> facts = new LinkedHashMap<>(); List<String> failures = new ArrayList<>(); Run(int tick, boolean create) { started = tick; this.create = create; }
    }
    private record Session(ServerPlayer player, QaConnection connection) {}
    /**
     * A connection that drops every outgoing packet passed to either send override and returns
     * fixed answers for two queries. It is backed by an EmbeddedChannel whose pipeline holds this
     * connection under the name packet_handler.
     */
    private static final class QaConnection extends Connection {
        private final EmbeddedChannel embedded = new EmbeddedChannel(new ChannelInitializer<Channel>() {
            @Override protected void initChannel(Channel channel) { channel.pipeline().addLast("packet_handler", QaConnection.this); }
        });
        /**
         * Field initializers run after super, so the embedded channel already exists when
         * initializeForgeFixture receives this connection, and the PLAY protocol is set only after
         * that call.
         */
        QaConnection() { super(PacketFlow.SERVERBOUND); BoubousServerQa.initializeForgeFixture(this); m_129498_(ConnectionProtocol.PLAY); }
        @Override public void m_129512_(Packet<?> packet) {} @Override public void m_243124_(Packet<?> packet, PacketSendListener listener) {}
        @Override public boolean m_129531_() { return true; }
        @Override public SocketAddress m_129523_() { return new InetSocketAddress("127.0.0.1", 0); }
        /**
         * Called once per connection, either from finish or from the failure path in login.
         */
        void close() { embedded.finishAndReleaseAll(); }
    }
}
