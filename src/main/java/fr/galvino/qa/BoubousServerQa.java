/*
 * Drives a two-phase, opt-in acceptance run on a dedicated server, plus a one-shot EMC audit, all
 * behind operator commands that exist only when the boubous.qa.server system property is true. The
 * prepare command builds sky platforms, logs in two in-memory survival players, joins them to one
 * FTB Teams party, and exercises village founding, licences, depot, caravans and market settlement
 * through real commands. It writes a checkpoint JSON and a report. After a server restart, the
 * resume command compares the reloaded SavedData with that checkpoint, shortens the shipment
 * deadline and stores a Pending record. The server tick handler then watches that record until the
 * shipment settles or the tick budget runs out. Every phase writes boubous-<phase>.json into the
 * qa directory, and each failed check aborts its phase.
 */
package fr.galvino.qa;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;

import fr.galvino.core.BoubousCore;
import fr.galvino.core.Buildings;
import fr.galvino.core.LeagueAdapter;
import fr.galvino.core.Market;
import fr.galvino.core.RegistryState;
import fr.galvino.core.VillageData;

import io.netty.channel.Channel;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.embedded.EmbeddedChannel;
import io.netty.util.AttributeKey;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Vec3i;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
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
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.util.BlockSnapshot;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.event.ForgeEventFactory;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.NetworkHooks;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.registries.ForgeRegistries;

import org.apache.commons.lang3.tuple.Pair;

/** Opt-in dedicated-server acceptance automaton. It owns no gameplay rules. */
@Mod.EventBusSubscriber(modid = "little_village_life", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class BoubousServerQa {
    /**
     * Pretty printing and disabled HTML escaping keep report and checkpoint JSON readable, and
     * leave characters like < and = in NBT strings unescaped.
     */
    private static final Gson JSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();
    /**
     * Generated once when this class is initialized, so a checkpoint written by prepare in the
     * same process carries the same value; resume relies on a mismatch to prove the server was
     * restarted.
     */
    private static final String BOOT_ID = UUID.randomUUID().toString();
    private static final UUID FARMER = UUID.fromString("9898db54-38ea-4caa-a4fd-836c18d499a1");
    private static final UUID MINER = UUID.fromString("9898db54-38ea-4caa-a4fd-836c18d499a2");
    /**
     * Party name passed to FTB createParty; arePlayersInSameTeam, not this name, is what the
     * checks compare.
     */
    private static final String TEAM_NAME = "Boubous_QA_Ligue";
    /**
     * The single in-flight resume verification, set by resume and cleared by tick on success or
     * failure; while non-null, a second resume is refused.
     */
    private static Pending pending;

    private BoubousServerQa() {
    }

    /**
     * Read on every call rather than cached, so commands, directory and tick all follow the
     * current system property.
     */
    private static boolean enabled() {
        return Boolean.getBoolean("boubous.qa.server");
    }

    @SubscribeEvent
    public static void commands(RegisterCommandsEvent event) {
        // Without the flag the boubousqa tree is never registered, so ordinary servers expose no
        // QA commands.
        if (!enabled()) return;
        // Each subcommand returns the phase method's result, so command blocks and scripts see 1
        // for a pass (or an armed resume) and 0 otherwise.
        event.getDispatcher().register(Commands.m_82127_("boubousqa")
                .requires(source -> source.m_6761_(4))
                .then(Commands.m_82127_("prepare").executes(c -> prepare(c.getSource())))
                .then(Commands.m_82127_("resume").executes(c -> resume(c.getSource())))
                .then(Commands.m_82127_("emc").executes(c -> emc(c.getSource())))
                .then(Commands.m_82127_("status").executes(c -> {
                    // Status only reports the boot id and whether a resume is pending; the
                    // detailed results are in the JSON files.
                    c.getSource().m_288197_(() -> Component.m_237113_("Boubous QA: boot=" + BOOT_ID
                            + ", pending=" + (pending != null) + ", reports in qa/"), false);
                    return 1;
                })));
    }

    /**
     * Every phase and every report write passes through here, so the flag and directory-name
     * guards apply even to writeReport called from the tick handler.
     */
    private static Path directory(MinecraftServer server) throws Exception {
        Path root = server.m_6237_().toPath().toAbsolutePath().normalize();
        // The server directory must end in qa-server exactly; any other directory name throws
        // before anything is written.
        if (!enabled() || !root.getFileName().toString().equals("qa-server")) {
            throw new IllegalStateException("QA requires -Dboubous.qa.server=true and a dedicated qa-server directory.");
        }
        // Any online player other than the two fixture UUIDs aborts the run; the fixture players
        // themselves are allowed so reports can still be written while they are connected.
        if (server.m_6846_().m_11314_().stream()
                .anyMatch(p -> !p.m_20148_().equals(FARMER) && !p.m_20148_().equals(MINER))) {
            throw new IllegalStateException("Disconnect real players before running the isolated QA fixture.");
        }
        Path out = root.resolve("qa");
        Files.createDirectories(out);
        return out;
    }

    /**
     * Runs checks in a fixed order in which each step reuses the state left by the previous ones
     * (coins, stock counts, shipment status). The first failed check throws out of the try, and
     * the finally block still logs the players out and writes the report.
     */
    private static int prepare(CommandSourceStack source) {
        MinecraftServer server = source.m_81377_();
        Report report = new Report("prepare");
        // Sessions are added only after a successful login, so the finally block cleans up exactly
        // the players that were created.
        List<TestSession> sessions = new ArrayList<>();
        try {
            Path out = directory(server);
            VillageData data = VillageData.get(server);
            // Existing fixture villages mean an earlier prepare ran; nothing resets them, so the
            // run fails instead of mixing states.
            report.check("fresh dedicated fixture", !data.state.villages.containsKey(FARMER.toString())
                    && !data.state.villages.containsKey(MINER.toString()),
                    "A completed or partial fixture is never reset automatically.");
            report.check("no unrelated villages", data.state.villages.isEmpty(),
                    "Run on a dedicated new QA world.");
            report.facts.put("world", server.m_129843_(LevelResource.f_78182_).toAbsolutePath().toString());
            report.facts.put("minecraftPlayerImplementation", "ServerPlayer, not FakePlayer; in-memory discarded network output");

            ServerLevel level = server.m_129783_();
            // Both platforms use this one height, so the counters sit at the same level.
            int y = level.m_151558_() - 48;
            // The two centres differ by 1536 - 1024 = 512 on x, which is the distance the later
            // relay check describes as a 512-block route.
            BlockPos first = new BlockPos(1024, y, 1024);
            BlockPos second = new BlockPos(1536, y, 1024);
            makePlatform(level, first);
            makePlatform(level, second);
            TestSession firstSession = login(server, FARMER, "BoubouQAFerme", first);
            sessions.add(firstSession);
            TestSession secondSession = login(server, MINER, "BoubouQAMine", second);
            sessions.add(secondSession);
            ServerPlayer farmer = firstSession.player;
            ServerPlayer miner = secondSession.player;
            report.check("real noncreative ServerPlayers", !(farmer instanceof FakePlayer)
                    && !(miner instanceof FakePlayer)
                    && !farmer.m_7500_() && !miner.m_7500_(),
                    "Both fixture players are ordinary survival ServerPlayer instances.");

            // FTB Teams is reached only through reflection, so this class has no compile-time link
            // to that mod; a missing method surfaces as a reflective exception caught below.
            Object manager = teamManager();
            Object pair = manager.getClass().getMethod("createParty", ServerPlayer.class, String.class).invoke(manager, farmer, TEAM_NAME);
            // createParty returns a pair whose right side is the party; a null party stops the run
            // here rather than later in the league check.
            Object party = pair.getClass().getMethod("getRight").invoke(pair);
            if (party == null) throw new IllegalStateException("FTB createParty returned no party.");
            // The miner is invited before joining, then saveNow persists the membership that
            // resume later checks after the restart.
            party.getClass().getMethod("invite", ServerPlayer.class, Collection.class).invoke(party, farmer, List.of(miner.m_36316_()));
            party.getClass().getMethod("join", ServerPlayer.class).invoke(party, miner);
            manager.getClass().getMethod("saveNow").invoke(manager);
            // The league must carry the ftb: prefix and be identical for both players, which
            // proves the adapter resolved the real party and not a per-player fallback.
            String league = LeagueAdapter.resolve(farmer);
            report.check("same actual FTB Teams party", league.startsWith("ftb:") && league.equals(LeagueAdapter.resolve(miner))
                    && Boolean.TRUE.equals(manager.getClass().getMethod("arePlayersInSameTeam", UUID.class, UUID.class).invoke(manager, FARMER, MINER)),
                    league);

            // Both counters go at the same offset from their platform centre, which keeps them on
            // the stone laid by makePlatform.
            counter(farmer, first.m_7918_(2, 0, 0));
            counter(miner, second.m_7918_(2, 0, 0));
            report.check("both villages founded by physical counters", data.state.villages.containsKey(FARMER.toString())
                    && data.state.villages.containsKey(MINER.toString()), "Forge placement creates the personal village before naming.");
            // Naming must happen after placement; the check expects the command to return exactly
            // 1.
            report.check("farmer names village at the counter", command(farmer, "boubous definir terres_fertiles Ferme_QA") == 1,
                    "Normal non-OP command path after placement.");
            report.check("miner names village at the counter", command(miner, "boubous definir forge_carrieres Mine_QA") == 1,
                    "Normal non-OP command path after placement.");
            RegistryState.Village farmerVillage = data.state.require(FARMER.toString());
            RegistryState.Village minerVillage = data.state.require(MINER.toString());
            // Both villages start with 250 coins, the starting balance every later coin figure
            // builds on.
            report.check("personal villages despite shared party", farmerVillage != minerVillage
                    && farmerVillage.coins == 250L && minerVillage.coins == 250L
                    && !farmerVillage.owner.equals(minerVillage.owner)
                    && farmerVillage.league.equals(minerVillage.league),
                    "Each UUID has its own orientation, bank, stock and licences.");
            report.check("counters registered through Forge placement event",
                    farmerVillage.buildings.containsValue("comptoir") && minerVillage.buildings.containsValue("comptoir"),
                    "Real blocks and Forge onBlockPlace handlers.");
            // The same offset as the farmer's counter, so the break targets that real counter
            // block.
            BlockPos counterA = first.m_7918_(2, 0, 0);
            // The break event is fired with the miner as breaker; a cancelled event is the proof
            // that party membership grants no rights over another village.
            BlockEvent.BreakEvent foreignBreak = new BlockEvent.BreakEvent(level, counterA, level.m_8055_(counterA), miner);
            MinecraftForge.EVENT_BUS.post(foreignBreak);
            report.check("foreign counter ownership rejects break", foreignBreak.isCanceled(),
                    "Same party grants no ownership over the other village.");
            boolean foreignSiteRejected = false;
            // validateSite signals rejection by throwing IllegalArgumentException; any other
            // exception type escapes and fails the whole phase.
            try {
                Buildings.validateSite(miner, first);
            } catch (IllegalArgumentException expected) {
                foreignSiteRejected = true;
            }
            report.check("foreign building site rejected", foreignSiteRejected, "Production Buildings.validateSite.");

            // Without research the purchase must return 0 and leave the 250 coins untouched.
            report.check("sealed licence command rejects purchase", command(farmer, "boubous acheter archives") == 0
                    && farmerVillage.coins == 250L,
                    "No research and no money are silently granted by the command.");
            // Research is keyed by league, so adding archives and routes here unlocks them for
            // both villages at once.
            data.state.research.computeIfAbsent(league, k -> new LinkedHashSet<>()).addAll(List.of("archives", "routes"));
            report.facts.put("injectedPrerequisites", "Research archives/routes and 2500 test coins per village; not a boss/combat or earned-currency claim.");
            // With research present, 250 coins are still too few, so the rejection now comes from
            // the budget rather than from research.
            report.check("insufficient treasury rejected", command(farmer, "boubous acheter archives") == 0
                    && farmerVillage.coins == 250L, "Research is shared; a village still needs its own budget.");
            // Both villages are funded equally, so a charge to the wrong village would show as a
            // changed miner balance.
            farmerVillage.coins = 2500L;
            minerVillage.coins = 2500L;
            // Buying archives takes 2500 to 1300, a cost of 1200, while the miner keeps 2500 and
            // gets no licence.
            report.check("funded licence bought once", command(farmer, "boubous acheter archives") == 1
                    && farmerVillage.coins == 1300L && farmerVillage.licenses.contains("archives")
                    && minerVillage.coins == 2500L && !minerVillage.licenses.contains("archives"),
                    "Only the buyer pays and receives the licence.");
            // A repeated purchase must return 0 with the balance still at 1300.
            report.check("duplicate licence cannot charge twice", command(farmer, "boubous acheter archives") == 0
                    && farmerVillage.coins == 1300L,
                    "Second production command rejects an already held licence.");

            // A stack of 64 tagged with quality 3 and a lot marker, so the marker can be found
            // later in the stored NBT string.
            ItemStack gold = new ItemStack(Items.f_42619_, 64);
            gold.m_41698_("quality_food").m_128405_("quality", 3);
            gold.m_41784_().m_128359_("little_village_life_qa_lot", "golden-carrots");
            // Six deposits of 64 make 6 × 64 = 384, the count the next check expects; each check
            // also requires an empty main hand afterwards.
            for (int i = 0; i < 6; i++) {
                farmer.m_150109_().m_6836_(farmer.m_150109_().f_35977_, gold.m_41777_());
                report.check("NBT inventory deposit " + (i + 1),
                        command(farmer, "boubous depot deposer 64") == 1
                        && farmer.m_21205_().m_41619_(),
                        "Production InventoryBridge + player receipt and atomic ledger save.");
            }
            // Finds the stock lot by quality 3 rather than by key, then keeps its id for the
            // commands that follow.
            RegistryState.Stock goldenStock = farmerVillage.stock.values().stream()
                    .filter(s -> Market.quality(s) == 3).findFirst().orElseThrow();
            String stockId = goldenStock.id;
            String goldenNbt = goldenStock.nbt;
            report.check("quality NBT survives depot", goldenStock.count == 384 && goldenNbt.contains("golden-carrots")
                    && Market.price(goldenStock) == 5L, goldenNbt);
            // Withdrawing 4 leaves 384 - 4 = 380 in stock and requires the four items in hand to
            // keep quality 3.
            report.check("owner withdrawal preserves the golden lot",
                    command(farmer, "boubous depot retirer " + stockId + " 4") == 1
                    && farmer.m_21205_().m_41613_() == 4
                    && farmer.m_21205_().m_41698_("quality_food").m_128451_("quality") == 3
                    && goldenStock.count == 380,
                    "Production withdrawal writes its inventory receipt and preserves item tags.");
            // Depositing those 4 items must merge back into the same lot and restore 384; a second
            // lot would break the later stock-size check.
            report.check("withdrawn lot can be deposited without duplication",
                    command(farmer, "boubous depot deposer 4") == 1 && farmer.m_21205_().m_41619_()
                    && goldenStock.count == 384,
                    "Round trip conserves the 384 original quality items.");
            // Every transfer must be finished, and the player's receipt compound must be empty,
            // after the round trip.
            report.check("finished inventory journal has no pending transfer",
                    data.state.inventoryTransfers.values().stream().allMatch(t -> t.finished)
                    && farmer.getPersistentData().m_128469_("little_village_life_inventory_receipts").m_128456_(),
                    "Completed receipts are cleared; crash injection across individual save writes is not part of this scenario.");
            // Eight carrots without tags must become a second lot, giving a stock size of exactly
            // 2.
            farmer.m_150109_().m_6836_(farmer.m_150109_().f_35977_, new ItemStack(Items.f_42619_, 8));
            report.check("plain produce deposited separately", command(farmer, "boubous depot deposer 8") == 1
                    && farmerVillage.stock.size() == 2, "Same item with different NBT does not merge into the golden lot.");
            // The miner's withdrawal must return 0 and leave the golden lot at 384 and the miner's
            // stock empty.
            report.check("personal stock cannot be withdrawn by teammate",
                    command(miner, "boubous depot retirer " + stockId + " 1") == 0
                    && minerVillage.stock.isEmpty() && goldenStock.count == 384,
                    "Production non-OP withdrawal command.");
            // After reserving 8, only 384 - 8 = 376 can be exported, so the following offer of 380
            // must fail.
            report.check("protected stock reserve command", command(farmer, "boubous depot reserver " + stockId + " 8") == 1
                    && goldenStock.reserve == 8, "Exports must preserve the village reserve.");
            report.check("over-reserve export rejected", command(farmer, "boubous route proposer BoubouQAMine " + stockId + " 380 75") == 0,
                    "Only 376 golden carrots are available for export.");
            // Offers 16 items at 75 coins; the next lookup finds it as the only shipment in
            // OFFERED status.
            report.check("contract offer command", command(farmer, "boubous route proposer BoubouQAMine " + stockId + " 16 75") == 1,
                    "No cargo/payment is removed until acceptance.");
            RegistryState.Shipment shipment = data.state.shipments.values().stream()
                    .filter(t -> t.status == RegistryState.Status.OFFERED).findFirst().orElseThrow();
            report.check("offer holds no escrow before consent", goldenStock.count == 384
                    && minerVillage.coins == 2500L && shipment.escrow == 0L, shipment.id);
            // Without relays the buyer's acceptance must fail, leaving the status, the 2500 coins
            // and the absence of escrow unchanged.
            report.check("distant route requires relays", command(miner, "boubous route accepter " + shipment.id) == 0
                    && shipment.status == RegistryState.Status.OFFERED && minerVillage.coins == 2500L,
                    "512-block route rejects absent relay prerequisites.");
            // Grants the routes licence and registers one relay building per village under qa
            // keys, so the distant acceptance can pass.
            farmerVillage.licenses.add("routes");
            minerVillage.licenses.add("routes");
            farmerVillage.buildings.put("qa:relay-a", "relais");
            minerVillage.buildings.put("qa:relay-b", "relais");
            report.facts.put("relaySetup", "Fixture relay permissions injected to exercise distant production Caravans.accept; relay construction and pathfinding are not certified here.");
            // The seller accepting its own offer must fail; only the buyer may accept.
            report.check("seller cannot accept buyer contract", command(farmer, "boubous route accepter " + shipment.id) == 0
                    && shipment.status == RegistryState.Status.OFFERED, "Production buyer authorization.");
            // Acceptance moves 75 coins into escrow (2500 - 75 = 2425) and removes 16 items (384 -
            // 16 = 368) from the seller's lot; physicalRoute stays false, so the deadline is what
            // settles this shipment.
            report.check("buyer accepts production caravan", command(miner, "boubous route accepter " + shipment.id) == 1
                    && shipment.status == RegistryState.Status.IN_TRANSIT && !shipment.physicalRoute
                    && shipment.escrow == 75L && minerVillage.coins == 2425L && goldenStock.count == 368,
                    "Cargo and money are in one authoritative escrow; visual entities carry no inventory copy.");
            report.check("second acceptance cannot debit or export again", command(miner, "boubous route accepter " + shipment.id) == 0
                    && minerVillage.coins == 2425L && goldenStock.count == 368 && shipment.escrow == 75L,
                    "Production command is idempotent by rejection.");

            // Queues five sales of 64 from the golden lot, 320 items in all, for the settlement
            // below.
            for (int i = 0; i < 5; i++) {
                report.check("queue evening sale " + i, command(farmer, "boubous vendre " + stockId + " 64") == 1,
                        "Production sale command reserves the actual NBT lot.");
            }
            // Derives the closing index from the level time. For example, 30000 gives
            // floorDiv(12000, 24000) + 1 = 1, while 10000 gives floorDiv(-8000, 24000) + 1 = 0.
            long closing = Math.floorDiv(level.m_46468_() - 18000L, 24000) + 1L;
            // Settlement is called directly with the village's own budget. The check requires 1024
            // paid, so 1300 + 1024 = 2324 coins, with the farmer's budget at 1200 and the miner's
            // at 1000.
            long paid = data.state.closeMarket(farmerVillage.owner, closing, RegistryState.marketBudget(farmerVillage));
            report.check("per-village evening budget", paid == 1024L
                    && farmerVillage.sales.size() == 1 && farmerVillage.coins == 2324L
                    && minerVillage.coins == 2425L
                    && RegistryState.marketBudget(farmerVillage) == 1200L
                    && RegistryState.marketBudget(minerVillage) == 1000L,
                    "Production closeMarket invoked at an explicit test closing boundary; this is not elapsed-day or sunset UI evidence.");
            // Settling the same village and closing index again must pay 0 and leave 2324.
            report.check("same closing cannot pay twice", data.state.closeMarket(farmerVillage.owner, closing,
                    RegistryState.marketBudget(farmerVillage)) == 0L && farmerVillage.coins == 2324L,
                    "Second settlement on the same village/day is ignored.");
            isolatedDomainChecks(report);

            validateTemplates(server, report);

            // Records the post-acceptance values (seller 2324, buyer 2425, stock 368, price 75,
            // quantity 16) that resume and tick compare after the restart.
            JsonObject checkpoint = new JsonObject();
            checkpoint.addProperty("schema", 1);
            checkpoint.addProperty("preparedBootId", BOOT_ID);
            checkpoint.addProperty("league", league);
            checkpoint.addProperty("shipmentId", shipment.id);
            checkpoint.addProperty("stockId", stockId);
            checkpoint.addProperty("goldenNbt", goldenNbt);
            checkpoint.addProperty("sellerCoins", farmerVillage.coins);
            checkpoint.addProperty("buyerCoins", minerVillage.coins);
            checkpoint.addProperty("sellerStock", goldenStock.count);
            checkpoint.addProperty("price", shipment.price);
            checkpoint.addProperty("quantity", shipment.cargo.count);
            checkpoint.addProperty("cargoNbt", shipment.cargo.nbt);
            checkpoint.addProperty("status", "IN_TRANSIT");
            // The village data is flushed before the checkpoint is written, so a checkpoint never
            // exists without the state it describes being flushed first.
            data.flush(server);
            Files.writeString(out.resolve("boubous-checkpoint.json"), JSON.toJson(checkpoint), StandardCharsets.UTF_8);
            report.facts.put("nextStep", "Stop and restart the dedicated server with the QA JVM flag, then run boubousqa resume. A same-JVM resume is rejected.");
            report.status = "PASS_PREPARED_RESTART_REQUIRED";
        } catch (Throwable e) {
            report.fail(e);
            BoubousCore.LOG.error("Boubous QA prepare failed", e);
        } finally {
            // Each session is logged out in its own try, so one failed logout still lets the
            // others run; the failure marks the report FAIL.
            for (TestSession session : sessions) try {
                logout(server, session);
            } catch (Throwable e) { report.fail(e); BoubousCore.LOG.error("QA player cleanup failed", e); }
            // Counts fixture players still online after cleanup; a non-zero value means a logout
            // left a player connected.
            report.facts.put("remainingFixturePlayers", server.m_6846_().m_11314_().stream()
                    .filter(p -> p.m_20148_().equals(FARMER) || p.m_20148_().equals(MINER)).count());
            writeReport(server, report);
        }
        source.m_288197_(() -> Component.m_237113_("Boubous QA prepare: " + report.status + " (qa/boubous-prepare.json)"), false);
        // Any status beginning with PASS returns 1; fail() always sets FAIL, so one failure
        // anywhere, cleanup included, returns 0.
        return report.status.startsWith("PASS") ? 1 : 0;
    }

    /**
     * Verifies state loaded from disk after a restart, then hands the remaining delivery check to
     * tick through pending. The report is written here with the running status and is written
     * again by tick when the check ends.
     */
    private static int resume(CommandSourceStack source) {
        MinecraftServer server = source.m_81377_();
        // A second resume leaves the running one's report alone.
        if (pending != null) {
            source.m_81352_(Component.m_237113_("Boubous QA resume: a resume verification is already running."));
            return 0;
        }
        Report report = new Report("resume");
        try {
            Path out = directory(server);
            JsonObject saved = JsonParser.parseString(Files.readString(out.resolve("boubous-checkpoint.json"))).getAsJsonObject();
            // A missing checkpoint file or key throws and fails the resume before any state is
            // touched.
            report.check("actual new server JVM", !BOOT_ID.equals(saved.get("preparedBootId").getAsString()),
                    "SavedData must have been reloaded by a different JVM, not a Gson round-trip in the same process.");
            VillageData data = VillageData.get(server);
            RegistryState.Shipment shipment = data.state.shipment(saved.get("shipmentId").getAsString());
            RegistryState.Village farmerVillage = data.state.require(FARMER.toString());
            RegistryState.Village minerVillage = data.state.require(MINER.toString());
            String key = saved.get("stockId").getAsString();
            report.check("restart restores independent village ownership",
                    !farmerVillage.owner.equals(minerVillage.owner) && farmerVillage.licenses.contains("archives")
                    && !minerVillage.licenses.contains("archives")
                    && farmerVillage.league.equals(saved.get("league").getAsString())
                    && farmerVillage.league.equals(minerVillage.league), "Real SavedData load.");
            Object manager = teamManager();
            report.check("restart restores actual common FTB party", Boolean.TRUE.equals(manager.getClass()
                    .getMethod("arePlayersInSameTeam", UUID.class, UUID.class).invoke(manager, FARMER, MINER)),
                    "FTB Teams persistent membership.");
            // Escrow must still equal the price, and both balances and the seller stock must equal
            // the checkpoint, with no copy of the lot at the buyer.
            report.check("restart preserves escrow and no early credit", shipment.status == RegistryState.Status.IN_TRANSIT
                    && shipment.escrow == saved.get("price").getAsLong()
                    && farmerVillage.coins == saved.get("sellerCoins").getAsLong()
                    && minerVillage.coins == saved.get("buyerCoins").getAsLong()
                    && farmerVillage.stock.get(key).count == saved.get("sellerStock").getAsInt()
                    && !minerVillage.stock.containsKey(key),
                    "Cargo is neither duplicated into destination nor credited to seller.");
            report.check("restart preserves exact cargo quality NBT", shipment.cargo.nbt.equals(saved.get("cargoNbt").getAsString())
                    && Market.quality(shipment.cargo) == 3, shipment.cargo.nbt);
            // Only this shipment's due time is moved to 20 ticks after the domain clock, so normal
            // ticks settle it soon after resume.
            shipment.due = data.state.clock + 20L;
            data.flush(server);
            report.facts.put("controlledClock", "Only the dedicated distant shipment deadline is shortened to 20 ticks. No pathfinding, travel duration or graphical arrival is claimed.");
            report.status = "RUNNING_AWAITING_PRODUCTION_SERVER_TICKS";
            // The deadline is 240 ticks after the current server tick value, which matches the
            // limit named in tick's timeout message.
            pending = new Pending(report, saved, server.m_129921_() + 240);
        } catch (Throwable e) {
            report.fail(e);
            BoubousCore.LOG.error("Boubous QA resume failed", e);
        }
        writeReport(server, report);
        source.m_288197_(() -> Component.m_237113_("Boubous QA resume: " + report.status + " (qa/boubous-resume.json)"), false);
        return pending != null ? 1 : 0;
    }

    /**
     * Runs only in the END phase while a resume is pending, re-reading the shipment from the live
     * data on each tick.
     */
    @SubscribeEvent
    public static void tick(TickEvent.ServerTickEvent event) {
        if (!enabled() || pending == null || event.phase != TickEvent.Phase.END) return;
        MinecraftServer server = event.getServer();
        // A local copy keeps the catch block working on this record even after pending has been
        // cleared.
        Pending current = pending;
        try {
            VillageData data = VillageData.get(server);
            RegistryState.Shipment shipment = data.state.shipment(current.saved.get("shipmentId").getAsString());
            if (shipment.status == RegistryState.Status.DELIVERED) {
                // The first tick on which DELIVERED is seen is recorded once; later ticks measure
                // from it.
                if (current.deliveredTick < 0) current.deliveredTick = server.m_129921_();
                // Waits 45 ticks past delivery, so any repeated settlement during those ticks
                // would show as extra coins, extra stock or a second delivery count.
                if (server.m_129921_() - current.deliveredTick >= 45) {
                    RegistryState.Village farmerVillage = data.state.require(FARMER.toString());
                    RegistryState.Village minerVillage = data.state.require(MINER.toString());
                    String key = current.saved.get("stockId").getAsString();
                    // Expected values after settlement: seller 2324 + 75 = 2399, buyer unchanged
                    // at 2425, buyer stock 16, seller stock still 368, escrow 0, and one delivery
                    // for each village.
                    current.report.check("normal server ticks deliver exactly once",
                            shipment.escrow == 0L
                            && farmerVillage.coins == current.saved.get("sellerCoins").getAsLong() + current.saved.get("price").getAsLong()
                            && minerVillage.coins == current.saved.get("buyerCoins").getAsLong()
                            && minerVillage.stock.get(key).count == current.saved.get("quantity").getAsInt()
                            && farmerVillage.stock.get(key).count == current.saved.get("sellerStock").getAsInt()
                            && farmerVillage.shipmentsDelivered == 1L && minerVillage.shipmentsDelivered == 1L,
                            "Observed after delivery and at least 45 further real server ticks; no duplicate debit, credit or cargo.");
                    current.report.check("delivered item keeps quality NBT",
                            minerVillage.stock.get(key).nbt.equals(current.saved.get("goldenNbt").getAsString())
                            && Market.quality(minerVillage.stock.get(key)) == 3,
                            minerVillage.stock.get(key).nbt);
                    data.flush(server);
                    current.report.facts.put("deliveredShipment", JSON.toJsonTree(shipment));
                    current.report.status = "PASS_RESTART_AND_SINGLE_DELIVERY";
                    writeReport(server, current.report);
                    BoubousCore.LOG.info("Boubous QA resume PASS: real restart and unique delivery; report qa/boubous-resume.json");
                    // Clearing pending stops further tick work and allows a new resume.
                    pending = null;
                }
            } else if (server.m_129921_() > current.deadline) {
                throw new IllegalStateException("Production server ticks did not settle the shipment within 240 ticks.");
            }
        } catch (Throwable e) {
            // Any exception, failed checks included, ends the verification: the report gets FAIL,
            // is written, and pending is cleared.
            current.report.fail(e);
            writeReport(server, current.report);
            pending = null;
            BoubousCore.LOG.error("Boubous QA asynchronous delivery failed", e);
        }
    }

    /**
     * Runs on a fresh RegistryState that is not tied to the world, so the arrival flag can be set
     * without affecting the live caravan.
     */
    private static void isolatedDomainChecks(Report report) {
        RegistryState isolated = new RegistryState();
        RegistryState.Village villageA = isolated.found("a", "Fixture A", "terres_fertiles", "minecraft:overworld", 0, 64, 0, "isolated");
        RegistryState.Village villageB = isolated.found("b", "Fixture B", "forge_carrieres", "minecraft:overworld", 256, 64, 0, "isolated");
        villageA.buildings.put("a", "comptoir");
        villageB.buildings.put("b", "comptoir");
        isolated.addStock("a", new RegistryState.Stock("crop", "minecraft:carrot", "{}", "Carrot", 8));
        // Offers 4 carrots at 20 coins; acceptance puts the 20 coins in escrow from village b.
        String id = isolated.offer("a", "b", "crop", 4, 20L);
        isolated.accept("b", id, 20L);
        RegistryState.Shipment shipment = isolated.shipment(id);
        // With physicalRoute set, tick(100) must leave the shipment in transit with the escrow
        // intact and b's stock empty.
        shipment.physicalRoute = true;
        isolated.tick(100L);
        report.check("isolated domain: physical route cannot settle before arrival", shipment.status == RegistryState.Status.IN_TRANSIT
                && villageB.stock.isEmpty() && shipment.escrow == 20L,
                "Isolated RegistryState only; not navigation/pathfinding evidence.");
        // After arrival is flagged, two ticks run, so a second settlement would show in the coins.
        // The check requires a at 250 + 20 = 270 and b at 250 - 20 = 230.
        shipment.physicalArrived = true;
        isolated.tick(101L);
        isolated.tick(102L);
        report.check("isolated domain: physical arrival settles once", shipment.status == RegistryState.Status.DELIVERED
                && villageB.stock.get("crop").count == 4 && villageA.coins == 270L && villageB.coins == 230L,
                "Arrival flag injected only in a detached domain fixture, never the live caravan.");
    }

    /**
     * Compares runtime ProjectE values with the configured list in both directions: registered
     * items whose value differs from the configured value (0 if unlisted), and configured ids
     * missing from the item registry.
     */
    private static int emc(CommandSourceStack source) {
        MinecraftServer server = source.m_81377_();
        Report report = new Report("emc");
        try {
            directory(server);
            Path config = server.m_6237_().toPath().resolve("config/ProjectE/custom_emc.json");
            JsonObject configured = JsonParser.parseString(Files.readString(config)).getAsJsonObject();
            Map<String, Long> expected = new TreeMap<>();
            for (JsonElement element : configured.getAsJsonArray("entries")) {
                JsonObject entry = element.getAsJsonObject();
                String id = entry.get("item").getAsString();
                // put returns the previous value, so a second entry for the same item aborts the
                // audit instead of silently overriding the first.
                if (expected.put(id, entry.get("emc").getAsLong()) != null) {
                    throw new IllegalStateException("Duplicate configured EMC item: " + id);
                }
            }
            // ProjectE is reached by reflection, so its absence fails the audit through the catch
            // instead of a class-loading error.
            Object proxy = Class.forName("moze_intel.projecte.api.ProjectEAPI").getMethod("getEMCProxy").invoke(null);
            Method getValue = Class.forName("moze_intel.projecte.api.proxy.IEMCProxy").getMethod("getValue", Item.class);
            Map<String, Long> actual = new TreeMap<>();
            List<Map<String, Object>> differences = new ArrayList<>();
            int checked = 0;
            for (Item item : ForgeRegistries.ITEMS.getValues()) {
                checked++;
                String id = Objects.toString(ForgeRegistries.ITEMS.getKey(item));
                // Only positive values go into the actual map, but every item, whether its value
                // is zero or not, is compared with the expected value.
                long value = ((Number) getValue.invoke(proxy, item)).longValue();
                if (value > 0) actual.put(id, value);
                long wanted = expected.getOrDefault(id, 0L);
                if (value != wanted) differences.add(Map.of("item", id, "expected", wanted, "actual", value));
            }
            for (String id : expected.keySet()) {
                if (!ForgeRegistries.ITEMS.containsKey(new ResourceLocation(id))) {
                    differences.add(Map.of("item", id, "error", "configured item is absent from the real registry"));
                }
            }
            report.facts.put("itemsChecked", checked);
            report.facts.put("configuredItems", expected.size());
            report.facts.put("positiveRuntimeValues", actual);
            report.facts.put("differences", differences);
            report.check("runtime ProjectE values match the exact whitelist", differences.isEmpty(),
                    "Queried the loaded ProjectE EMC proxy for every registered Item after mapping. This checks the whitelist, not all possible recipe/economy loops.");
            report.status = "PASS_EXACT_EMC_WHITELIST";
        } catch (Throwable e) {
            report.fail(e);
            BoubousCore.LOG.error("Boubous QA EMC audit failed", e);
        }
        writeReport(server, report);
        source.m_288197_(() -> Component.m_237113_("Boubous QA EMC: " + report.status + " (qa/boubous-emc.json)"), false);
        return report.status.startsWith("PASS") ? 1 : 0;
    }

    /**
     * Loads each catalog template twice: first as raw resource NBT to validate block names and
     * property values, then through the structure manager to check size, palette indices,
     * positions and block entities. Any problem throws with the template id.
     */
    private static void validateTemplates(MinecraftServer server, Report report) throws Exception {
        List<Map<String, Object>> facts = new ArrayList<>();
        List<Buildings.Plan> plans = Buildings.catalog();
        report.check("24 configured building plans", plans.size() == 24, "Production Buildings.catalog.");
        for (Buildings.Plan plan : plans) {
            ResourceLocation id = new ResourceLocation(plan.template());
            // A template id ns:path maps to the resource ns:structures/path.nbt.
            ResourceLocation resource = new ResourceLocation(id.m_135827_(), "structures/" + id.m_135815_() + ".nbt");
            CompoundTag raw;
            try (InputStream input = server.m_177941_().m_213713_(resource).orElseThrow().m_215507_()) {
                raw = NbtIo.m_128939_(input);
            }
            // Reads the palette as a list of compound tags; a template without one is rejected.
            ListTag palette = raw.m_128437_("palette", 10);
            if (palette.isEmpty()) throw new IllegalStateException("Expected a nonempty single palette: " + id);
            for (Tag entry : palette) {
                CompoundTag stateTag = (CompoundTag) entry;
                ResourceLocation blockId = new ResourceLocation(stateTag.m_128461_("Name"));
                if (!ForgeRegistries.BLOCKS.containsKey(blockId)) {
                    throw new IllegalStateException("Unknown template block " + blockId + " in " + id);
                }
                Block block = ForgeRegistries.BLOCKS.getValue(blockId);
                CompoundTag properties = stateTag.m_128469_("Properties");
                for (String property : properties.m_128431_()) {
                    Property<?> declared = block.m_49965_().m_61081_(property);
                    // A property fails if the block does not declare it or if the declared
                    // property cannot parse the stored value.
                    if (declared == null || declared.m_6215_(properties.m_128461_(property)).isEmpty()) {
                        throw new IllegalStateException("Invalid template property " + blockId + "[" + property + "] in " + id);
                    }
                }
            }
            StructureTemplate template = server.m_129783_().m_215082_().m_230407_(id).orElseThrow();
            Vec3i size = template.m_163801_();
            // Each dimension must be positive, and the long product must stay at or under 32768.
            // For example, 32×32×32 = 32768 passes while 33×32×32 = 33792 fails; the long cast
            // keeps large sizes from overflowing int.
            if (size.m_123341_() <= 0 || size.m_123342_() <= 0 || size.m_123343_() <= 0
                    || (long) size.m_123341_() * size.m_123342_() * size.m_123343_() > 32768L) {
                throw new IllegalStateException("Invalid template volume " + id);
            }
            // Validates the template as re-saved by the loaded StructureTemplate, not the raw
            // file, so the indices match the palette the game uses.
            CompoundTag loaded = template.m_74618_(new CompoundTag());
            ListTag loadedPalette = loaded.m_128437_("palette", 10);
            ListTag blocks = loaded.m_128437_("blocks", 10);
            int blockEntities = 0;
            for (Tag entry : blocks) {
                CompoundTag blockTag = (CompoundTag) entry;
                int index = blockTag.m_128451_("state");
                if (index < 0 || index >= loadedPalette.size()) throw new IllegalStateException("Invalid palette index " + id);
                ListTag position = blockTag.m_128437_("pos", 3);
                // Each position needs three coordinates in [0, size) on its own axis.
                if (position.size() != 3 || position.m_128763_(0) < 0 || position.m_128763_(1) < 0 || position.m_128763_(2) < 0
                        || position.m_128763_(0) >= size.m_123341_() || position.m_128763_(1) >= size.m_123342_()
                        || position.m_128763_(2) >= size.m_123343_()) {
                    throw new IllegalStateException("Template block outside bounds " + id);
                }
                BlockState state = NbtUtils.m_247651_(server.m_129783_().m_246945_(Registries.f_256747_),
                        loadedPalette.m_128728_(index));
                if (state.m_155947_()) {
                    if (!(state.m_60734_() instanceof EntityBlock factory)) {
                        throw new IllegalStateException("Missing BE factory " + id);
                    }
                    // The block entity is built at a fixed position just to prove the factory and
                    // load accept the stored NBT, and is then discarded.
                    BlockEntity entity = factory.m_142194_(BlockPos.f_121853_, state);
                    if (entity == null) throw new IllegalStateException("Null BE factory " + id);
                    if (blockTag.m_128425_("nbt", 10)) entity.m_142466_(blockTag.m_128469_("nbt").m_6426_());
                    entity.m_187480_();
                    blockEntities++;
                } else if (blockTag.m_128425_("nbt", 10)) {
                    throw new IllegalStateException("Tile NBT on non-BE block " + id);
                }
            }
            facts.add(Map.of("template", id.toString(), "palette", palette.size(),
                    "blocks", blocks.size(), "blockEntitiesConstructed", blockEntities,
                    "size", List.of(size.m_123341_(), size.m_123342_(), size.m_123343_())));
        }
        report.facts.put("templates", facts);
        // Because any invalid template throws earlier, reaching this line with 24 entries means
        // every template passed.
        report.check("24 templates load with valid palettes and block entities", facts.size() == 24,
                "Server resource manager + StructureManager + actual BE constructors/load/save. Does not claim all 24 physical placements or rendered appearance.");
    }

    /** QA-only stone sky platform; refuses to overwrite any non-air block. */
    static void makePlatform(ServerLevel level, BlockPos center) {
        // The first pass checks the full 17×17 layer below the centre before the second pass
        // writes anything, so a refusal leaves the level unchanged.
        for (BlockPos pos : BlockPos.m_121940_(center.m_7918_(-8, -1, -8), center.m_7918_(8, -1, 8))) {
            level.m_46745_(pos);
            if (!level.m_8055_(pos).m_60795_()) {
                throw new IllegalStateException("QA sky platform would overwrite terrain; choose another dedicated QA world.");
            }
        }
        for (BlockPos pos : BlockPos.m_121940_(center.m_7918_(-8, -1, -8), center.m_7918_(8, -1, 8))) {
            level.m_7731_(pos, Blocks.f_50069_.m_49966_(), 3);
        }
    }

    /** Places a counter block and fires the Forge placement event for the given player. */
    static void counter(ServerPlayer player, BlockPos pos) {
        ServerLevel level = player.m_284548_();
        // The snapshot is taken before the block is set, so the placement event sees the prior
        // state of the position.
        BlockSnapshot before = BlockSnapshot.create(level.m_46472_(), level, pos);
        level.m_7731_(pos, BoubousCore.COMPTOIR.get().m_49966_(), 3);
        // A true result means a handler cancelled the placement; the block has already been set,
        // and the QA run is aborted.
        if (ForgeEventFactory.onBlockPlace(player, before, Direction.UP)) {
            throw new IllegalStateException("QA counter was rejected by a real placement handler.");
        }
    }

    private static int command(ServerPlayer player, String text) {
        // Returns the dispatcher's result, which the checks compare with 1 for success and 0 for
        // rejection; the source is derived from the player itself, which the evidence strings call
        // the non-OP path.
        return player.f_8924_.m_129892_().m_230957_(player.m_20203_().m_81325_(0), text);
    }

    private static Object teamManager() throws Exception {
        Object api = Class.forName("dev.ftb.mods.ftbteams.api.FTBTeamsAPI").getMethod("api").invoke(null);
        return api.getClass().getMethod("getManager").invoke(api);
    }

    /**
     * Pairs the player with the connection whose channel logout must release.
     */
    record TestSession(ServerPlayer player, QaConnection connection) {}

    /** Owns the detached client channel for one in-memory QA player lifecycle. */
    static TestSession login(MinecraftServer server, UUID id, String name, BlockPos pos) {
        // The player is built and then attached to the player list through the QA connection, not
        // through a network login.
        ServerPlayer player = new ServerPlayer(server, server.m_129783_(), new GameProfile(id, name));
        QaConnection connection = new QaConnection();
        try {
            server.m_6846_().m_11261_(connection, player);
            player.m_143403_(GameType.SURVIVAL);
            player.m_8999_(server.m_129783_(), pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5, 0.0F, 0.0F);
            return new TestSession(player, connection);
        } catch (Throwable failure) {
            // If setup fails after the player was added, it is removed, and the channel is closed
            // even if removal throws; the original failure is then rethrown.
            try {
                if (server.m_6846_().m_11314_().contains(player)) server.m_6846_().m_11286_(player);
            } finally {
                connection.closeFixture();
            }
            throw failure;
        }
    }

    /** Removes the fixture player and releases its in-memory channel. */
    static void logout(MinecraftServer server, TestSession session) {
        try {
            // A listed player leaves through the player list; one not listed is discarded as an
            // entity. The channel is closed in every case.
            if (server.m_6846_().m_11314_().contains(session.player)) server.m_6846_().m_11286_(session.player);
            else session.player.m_142687_(Entity.RemovalReason.DISCARDED);
            session.player.m_8967_().m_7670_();
        } finally {
            session.connection.closeFixture();
        }
    }

    /** In-memory connection that discards all outgoing packets. */
    private static final class QaConnection extends Connection {
        /**
         * Field initializers run after the super call but before the constructor body, so this
         * connection is already in the embedded pipeline when initializeForgeFixture runs.
         */
        private final EmbeddedChannel embedded = new EmbeddedChannel(new ChannelInitializer<Channel>() {
            protected void initChannel(Channel channel) {
                channel.pipeline().addLast("packet_handler", QaConnection.this);
            }
        });

        private QaConnection() {
            super(PacketFlow.SERVERBOUND);
            initializeForgeFixture(this);
            m_129498_(ConnectionProtocol.PLAY);
        }

        /**
         * Both send overloads do nothing, so all outgoing packets are dropped.
         */
        @Override
        public void m_129512_(Packet<?> packet) {
        }

        @Override
        public void m_243124_(Packet<?> packet, PacketSendListener listener) {
        }

        /**
         * Always returns true, so code calling this override treats the fixture as connected.
         */
        @Override
        public boolean m_129531_() {
            return true;
        }

        /**
         * A loopback address with port 0 is returned, so callers of this override get an address
         * without any real socket.
         */
        @Override
        public SocketAddress m_129523_() {
            return new InetSocketAddress("127.0.0.1", 0);
        }

        private void closeFixture() {
            embedded.finishAndReleaseAll();
        }
    }

    /**
     * Marks the channel with the FML3 net version and calls Forge's private appendConnectionData
     * with the loaded mods (id mapped to display name and version) and the registry's channel
     * versions.
     */
    public static void initializeForgeFixture(Connection connection) {
        connection.channel().attr(AttributeKey.valueOf("fml:netversion")).set("FML3");
        try {
            Method versionsMethod = NetworkRegistry.class.getDeclaredMethod("buildChannelVersions");
            versionsMethod.setAccessible(true);
            Object channels = versionsMethod.invoke(null);
            Map<String, Pair<String, String>> mods = new LinkedHashMap<>();
            for (var mod : ModList.get().getMods()) {
                mods.put(mod.getModId(), Pair.of(mod.getDisplayName(), mod.getVersion().toString()));
            }
            Method appendMethod = NetworkHooks.class.getDeclaredMethod("appendConnectionData",
                    Connection.class, Map.class, Map.class);
            appendMethod.setAccessible(true);
            appendMethod.invoke(null, connection, mods, channels);
        } catch (ReflectiveOperationException failure) {
            throw new IllegalStateException("Cannot initialize the Forge metadata of the QA-only memory connection.", failure);
        }
    }

    /**
     * The file name comes from the phase, so prepare, resume and emc each overwrite only their own
     * report; write failures are only logged, so a report error never replaces the phase's own
     * outcome.
     */
    private static void writeReport(MinecraftServer server, Report report) {
        try {
            Files.writeString(directory(server).resolve("boubous-" + report.phase + ".json"),
                    JSON.toJson(report), StandardCharsets.UTF_8);
        } catch (Throwable error) {
            BoubousCore.LOG.error("Cannot write QA report", error);
        }
    }

    /**
     * The deadline is a server tick value; deliveredTick stays -1 until delivery is first seen.
     */
    private static final class Pending {
        final Report report;
        final JsonObject saved;
        final int deadline;
        int deliveredTick = -1;
        Pending(Report report, JsonObject saved, int deadline) {
            this.report = report;
            this.saved = saved;
            this.deadline = deadline;
        }
    }

    /**
     * Gson writes these instance fields, bootId and createdUtc included, as the JSON report.
     */
    private static final class Report {
        final int schema = 1;
        final String phase;
        final String bootId = BOOT_ID;
        final String createdUtc = Instant.now().toString();
        String status = "RUNNING";
        final Map<String, Object> facts = new LinkedHashMap<>();
        final List<Map<String, Object>> checks = new ArrayList<>();
        final List<String> failures = new ArrayList<>();

        Report(String phase) { this.phase = phase; }

        /**
         * The check is recorded before it can throw, so the report lists the failed check as well
         * as the checks before it.
         */
        void check(String name, boolean passed, String evidence) {
            checks.add(Map.of("name", name, "passed", passed, "evidence", evidence));
            if (!passed) throw new IllegalStateException(name + ": " + evidence);
        }

        void fail(Throwable error) {
            status = "FAIL";
            while (error.getCause() != null) error = error.getCause();
            failures.add(error.getClass().getName() + ": " + error.getMessage());
        }
    }
}
