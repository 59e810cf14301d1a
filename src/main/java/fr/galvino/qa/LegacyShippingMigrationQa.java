/*
 * Runs a two-step check, spanning a server restart, that a legacy shipping bin and its unsettled
 * sale survive conversion into the Shipping Bin mod's native block. The prepare command founds a
 * village for a fixed per-slot identity, places the legacy bin and sells five quality-tagged
 * carrots into it. It then records the resulting registry figures in a JSON manifest. After a stop
 * and restart, the verify command reloads that manifest, confirms the legacy block, its saved data
 * and the registry came through unchanged, then logs the owner in to trigger migration and checks
 * the sale is kept once and paid once. Both commands share the slot-derived identity and position
 * helpers, stop at the first failed require, and write a failure report into the same qa
 * directory.
 */
package fr.galvino.qa;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.brigadier.arguments.IntegerArgumentType;

import fr.galvino.core.BoubousCore;
import fr.galvino.core.NativeShippingBinBlock;
import fr.galvino.core.RegistryState;
import fr.galvino.core.ShippingBinBlock;
import fr.galvino.core.ShippingBinBlockEntity;
import fr.galvino.core.VillageData;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.dedicated.DedicatedServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Subscribed on the Forge bus so commands() runs whenever the server builds its command tree.
 */
@Mod.EventBusSubscriber(modid = "little_village_life", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class LegacyShippingMigrationQa {
    /**
     * Pretty printing keeps manifests and reports readable by hand, and with HTML escaping off,
     * characters such as apostrophes or angle brackets in error messages are written as they are.
     */
    private static final Gson JSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();
    // Changes on every server start; verify compares it to prove a real restart happened.
    private static final String BOOT_ID = UUID.randomUUID().toString();
    /**
     * directory() requires the running world's folder to carry this exact name, and verify rejects
     * a manifest recorded for any other world.
     */
    private static final String WORLD_NAME = "boubous-qa-v4-migration";
    private static final String COMMAND = "boubousmigrationqa";

    /**
     * Holds only static command handlers and helpers, so it is never instantiated.
     */
    private LegacyShippingMigrationQa(){}

    @SubscribeEvent
    public static void commands(RegisterCommandsEvent event) {
        // Boolean.getBoolean reads a JVM system property, so the command tree is registered only
        // when the server was launched with boubous.qa.server=true; directory() checks the same
        // property again before touching files.
        if (!Boolean.getBoolean("boubous.qa.server")) return;
        // Both subcommands take a slot from 1 to 8, enforced by the argument parser before prepare
        // or verify runs, and the whole tree sits behind a source check at level 4.
        event.getDispatcher().register(Commands.m_82127_(COMMAND)
                .requires(source -> source.m_6761_(4))
                .then(Commands.m_82127_("prepare")
                        .then(Commands.m_82129_("slot", IntegerArgumentType.integer(1, 8))
                                .executes(context -> prepare(context.getSource(), IntegerArgumentType.getInteger(context, "slot")))))
                .then(Commands.m_82127_("verify")
                        .then(Commands.m_82129_("slot", IntegerArgumentType.integer(1, 8))
                                .executes(context -> verify(context.getSource(), IntegerArgumentType.getInteger(context, "slot"))))));
    }

    /**
     * Returns the qa output folder only after refusing any server that is not the dedicated QA
     * fixture, so neither command can alter an ordinary world.
     */
    private static Path directory(MinecraftServer server) throws Exception {
        Path root = server.m_6237_().toPath().toAbsolutePath().normalize();
        Path world = server.m_129843_(LevelResource.f_78182_).toAbsolutePath().normalize();
        // Paths are made absolute and normalized first, so the folder-name comparisons and the
        // startsWith containment test are not fooled by relative or dotted paths.
        require(server instanceof DedicatedServer && server.m_18695_()
                        && Boolean.getBoolean("boubous.qa.server")
                        && root.getFileName().toString().equals("qa-server")
                        && world.getFileName().toString().equals(WORLD_NAME)
                        && world.startsWith(root)
                        && Files.isRegularFile(root.resolve(".boubous-v4-fixture")),
                "Ce test exige le dossier qa-server, son marqueur V4 et le monde " + WORLD_NAME + '.');
        // This guard also runs inside fail(), so it must pass when a failure report is written,
        // not just at the start of a command.
        require(server.m_6846_().m_11309_() == 0,
                "Déconnectez les vrais joueurs et terminez les autres tests QA avant la migration.");
        Path out = root.resolve("qa");
        // createDirectories succeeds when the folder already exists, so repeated runs reuse the
        // same qa folder.
        Files.createDirectories(out);
        return out;
    }

    /**
     * A name-based UUID from a fixed prefix plus the slot, so the same slot yields the same owner
     * in prepare and after the restart in verify, with nothing stored beyond the manifest's copy.
     */
    private static UUID identity(int slot) {
        return UUID.nameUUIDFromBytes(("boubous-legacy-shipping-migration-" + slot)
                .getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Each slot gets its own column 256 blocks apart on x: slot 1 sits at x 21760, slot 2 at
     * 22016, slot 8 at 21760 + 7 * 256 = 23552, all at z 21760 and 48 below the height the level
     * reports.
     */
    private static BlockPos base(ServerLevel level, int slot) {
        return new BlockPos(21760 + (slot - 1) * 256, level.m_151558_() - 48, 21760);
    }

    /**
     * For slot 3 this is qa/migration-3-prepared.json; verify reads the same path, so the name
     * format ties the two steps together.
     */
    private static Path prepared(Path qa, int slot) {
        return qa.resolve("migration-" + slot + "-prepared.json");
    }

    /**
     * Returns 1 on success and 0 on any failure; phase is advanced before each stage so the
     * failure report names where it stopped.
     */
    private static int prepare(CommandSourceStack source, int slot) {
        MinecraftServer server = source.m_81377_();
        BoubousServerQa.TestSession session = null;
        String phase = "preconditions";
        // Insertion order is kept in the JSON output, and whatever was gathered before a failure
        // goes into the failure report.
        Map<String, Object> facts = new LinkedHashMap<>();
        try {
            Path qa = directory(server);
            // An existing manifest ends prepare at once, so a slot is never prepared twice over
            // recorded state.
            require(!Files.exists(prepared(qa, slot)),
                    "Ce slot possède déjà un manifeste ; ne jamais réinitialiser une migration automatiquement.");
            VillageData data = VillageData.get(server);
            // Because the world must hold no village and no bin transfer at all, only the first
            // prepare on a fresh world can pass; preparing a second slot in the same world fails
            // here.
            require(data.state.villages.isEmpty() && data.state.nativeBinTransfers.isEmpty(),
                    "La préparation exige un monde de migration neuf, sans autre village ou transaction.");
            ServerLevel level = server.m_129783_();
            BlockPos center = base(level, slot);
            BlockPos counterPos = center.m_122025_(3);
            BlockPos binPos = center.m_122030_(3);
            UUID owner = identity(slot);
            // The counter and bin sit 3 blocks from the center in two different directions on the
            // platform built here.
            BoubousServerQa.makePlatform(level, center);

            phase = "found_village";
            session = BoubousServerQa.login(server, owner, "BoubouMig" + slot, center);
            BoubousServerQa.counter(session.player(), counterPos);
            // The village is looked up by the owner's UUID string, the same key verify and
            // closeMarket use.
            RegistryState.Village village = data.state.require(owner.toString());
            require(village.buildings.containsValue("comptoir"),
                    "Le comptoir QA n'a pas fondé le village via l'événement Forge.");

            phase = "stage_legacy_block_and_sale";
            // The bin position must pass the check before the legacy block is placed with update
            // flags 3.
            require(level.m_8055_(binPos).m_60795_(), "La position de caisse n'est pas libre.");
            require(level.m_7731_(binPos, BoubousCore.CAISSE_EXPEDITION.get().m_49966_(), 3),
                    "La caisse historique ne peut pas être posée.");
            require(level.m_7702_(binPos) instanceof ShippingBinBlockEntity,
                    "Le block entity historique n'existe pas.");
            ShippingBinBlockEntity legacy = (ShippingBinBlockEntity) level.m_7702_(binPos);
            // The bin is bound to the QA player and then registered in the village under its
            // position key by hand; flush persists that entry before any sale is made.
            legacy.bind(session.player());
            String key = BoubousCore.posKey(level, binPos);
            village.buildings.put(key, "caisse_expedition");
            data.flush(server);

            // Five carrots carry a quality_food tag with quality 2; later checks look for this tag
            // in the sale's NBT and in the bin's slot 0.
            ItemStack carrots = new ItemStack(Items.f_42619_, 5);
            carrots.m_41698_("quality_food").m_128405_("quality", 2);
            // insertItem with simulate false returns the remainder, which must pass the check,
            // meaning the bin took all five carrots.
            require(legacy.itemHandler().insertItem(0, carrots, false).m_41619_(),
                    "La caisse historique refuse les cinq carottes de qualité argent.");
            require(village.sales.size() == 1 && village.sales.get(0).cargo.count == 5,
                    "La vente historique n'est pas inscrite dans le registre.");
            RegistryState.Sale sale = village.sales.get(0);
            require(sale.id.startsWith("caisse:") && sale.cargo.item.equals("minecraft:carrot")
                            && sale.cargo.nbt.contains("quality_food"),
                    "La vente historique a perdu son lien de caisse, son produit ou sa qualité.");
            // Sets the closing index to the floored day number plus 1000, e.g. a level value of
            // 50000 gives 2 + 1000 = 1002; verify later passes this recorded value to closeMarket
            // to settle the sale.
            sale.eligibleClosing = Math.floorDiv(level.m_46468_(), 24000L) + 1000L;
            data.flush(server);
            // The block must still be the legacy bin here, so verify can show that any replacement
            // happened after the restart.
            require(ShippingBinBlock.ID.equals(ForgeRegistries.BLOCKS.getKey(level.m_8055_(binPos).m_60734_())),
                    "Le bloc n'est déjà plus l'ancienne caisse avant redémarrage.");

            // These values form the manifest verify compares against; coins and settled counts are
            // the baseline for the single-payment checks.
            facts.put("status", "PREPARED");
            facts.put("bootId", BOOT_ID);
            facts.put("world", WORLD_NAME);
            facts.put("slot", slot);
            facts.put("owner", owner.toString());
            facts.put("counterPos", pos(counterPos));
            facts.put("binPos", pos(binPos));
            facts.put("binId", legacy.binId());
            facts.put("saleId", sale.id);
            facts.put("saleItem", sale.cargo.item);
            facts.put("saleCount", sale.cargo.count);
            facts.put("saleValue", sale.value);
            facts.put("eligibleClosing", sale.eligibleClosing);
            facts.put("coinsBefore", village.coins);
            facts.put("salesSettledBefore", village.salesSettled);
            // The player leaves before the server call and the manifest write; the manifest is
            // written last with CREATE_NEW, so it exists only if every step before it succeeded.
            BoubousServerQa.logout(server, session);
            session = null;
            server.m_195514_(false, true, true);
            Files.writeString(prepared(qa, slot), JSON.toJson(facts), StandardCharsets.UTF_8,
                    StandardOpenOption.CREATE_NEW, StandardOpenOption.WRITE);
            source.m_288197_(() -> Component.m_237113_(
                    "Migration QA préparée. Arrêtez puis redémarrez le serveur avant boubousmigrationqa verify " + slot + "."), false);
            return 1;
        } catch (Throwable failure) {
            // The QA player leaves first: the report's directory guard refuses while a player is on.
            if (session != null) BoubousServerQa.logout(server, session);
            session = null;
            fail(server, source, slot, "prepare", phase, facts, failure);
            return 0;
        } finally {
            // Logs out only a session still open, where the catch's own logout threw.
            if (session != null) BoubousServerQa.logout(server, session);
        }
    }

    /**
     * Must run after a restart of the same world; it first proves nothing changed on load, then
     * that login migrates, then that settlement pays exactly once.
     */
    private static int verify(CommandSourceStack source, int slot) {
        MinecraftServer server = source.m_81377_();
        BoubousServerQa.TestSession session = null;
        String phase = "preconditions";
        Map<String, Object> facts = new LinkedHashMap<>();
        try {
            Path qa = directory(server);
            Path input = prepared(qa, slot);
            require(Files.isRegularFile(input), "Aucun état PREPARED pour ce slot.");
            JsonObject manifest = JsonParser.parseString(Files.readString(input, StandardCharsets.UTF_8)).getAsJsonObject();
            // The boot id must differ from the current one, proving a restart; a missing manifest
            // key makes get return null and the resulting exception goes to the catch and the
            // failure report.
            require("PREPARED".equals(manifest.get("status").getAsString())
                            && !BOOT_ID.equals(manifest.get("bootId").getAsString())
                            && WORLD_NAME.equals(manifest.get("world").getAsString())
                            && manifest.get("slot").getAsInt() == slot,
                    "Le test doit être exécuté après un vrai redémarrage du même monde QA.");
            UUID owner = identity(slot);
            require(owner.toString().equals(manifest.get("owner").getAsString()),
                    "L'identité préparée ne correspond plus au slot.");
            ServerLevel level = server.m_129783_();
            BlockPos binPos = parsePos(manifest.get("binPos").getAsString());
            String key = BoubousCore.posKey(level, binPos);
            VillageData data = VillageData.get(server);
            RegistryState.Village village = data.state.require(owner.toString());
            // Baseline figures from the manifest against which every later stage is checked.
            long coins = manifest.get("coinsBefore").getAsLong();
            long settled = manifest.get("salesSettledBefore").getAsLong();
            long value = manifest.get("saleValue").getAsLong();
            String saleId = manifest.get("saleId").getAsString();
            long closing = manifest.get("eligibleClosing").getAsLong();

            // Confirms the restart alone did not migrate anything: legacy block, its saved Owner
            // and BinId tags, and the registry entry must match what prepare recorded.
            phase = "persisted_legacy_state";
            require(ShippingBinBlock.ID.equals(ForgeRegistries.BLOCKS.getKey(level.m_8055_(binPos).m_60734_())),
                    "Le bloc historique n'a pas survécu au redémarrage.");
            require(level.m_7702_(binPos) instanceof ShippingBinBlockEntity,
                    "Le block entity historique n'a pas survécu au redémarrage.");
            ShippingBinBlockEntity old = (ShippingBinBlockEntity) level.m_7702_(binPos);
            CompoundTag oldNbt = old.m_187480_();
            require(owner.toString().equals(oldNbt.m_128461_("Owner"))
                            && manifest.get("binId").getAsString().equals(oldNbt.m_128461_("BinId")),
                    "Le propriétaire ou l'ID de l'ancienne caisse a changé pendant le redémarrage.");
            require("caisse_expedition".equals(village.buildings.get(key))
                            && village.coins == coins && village.salesSettled == settled
                            && village.sales.size() == 1 && saleId.equals(village.sales.get(0).id)
                            && village.sales.get(0).value == value
                            && village.sales.get(0).eligibleClosing == closing,
                    "Le registre historique a changé avant la migration.");
            // Slot 0 must still hold the five quality-2 carrots in the legacy bin's own inventory.
            ItemStack oldStock = old.itemHandler().getStackInSlot(0);
            require(oldStock.m_150930_(Items.f_42619_) && oldStock.m_41613_() == 5
                            && oldStock.m_41698_("quality_food").m_128451_("quality") == 2,
                    "Le lot de l'ancienne caisse a perdu ses carottes ou sa qualité.");

            // Logging the owner in is what must replace the legacy block with the native one,
            // owned by the same UUID.
            phase = "login_migration";
            session = BoubousServerQa.login(server, owner, "BoubouMig" + slot, base(level, slot));
            require(NativeShippingBinBlock.ID.equals(ForgeRegistries.BLOCKS.getKey(level.m_8055_(binPos).m_60734_())),
                    "La connexion n'a pas remplacé l'ancienne caisse par le bloc du vrai mod.");
            require(level.m_7702_(binPos) instanceof tfar.shippingbin.blockentity.ShippingBinBlockEntity<?>,
                    "Le block entity migré ne vient pas du mod Shipping Bin.");
            tfar.shippingbin.blockentity.ShippingBinBlockEntity<?> nativeBin =
                    (tfar.shippingbin.blockentity.ShippingBinBlockEntity<?>) level.m_7702_(binPos);
            require(owner.equals(nativeBin.getOwner()), "Le vrai Shipping Bin ne conserve pas le propriétaire.");
            // After migration the building entry under the same key must read shipping_bin, with
            // the sale and coins untouched.
            assertPreserved(village, key, saleId, value, coins, settled, closing);

            // A second login must change nothing, and a direct migrateLegacy call must report 0
            // changes.
            phase = "repeated_login";
            BoubousServerQa.logout(server, session);
            session = null;
            session = BoubousServerQa.login(server, owner, "BoubouMig" + slot, base(level, slot));
            assertPreserved(village, key, saleId, value, coins, settled, closing);
            require(owner.equals(((tfar.shippingbin.blockentity.ShippingBinBlockEntity<?>) level.m_7702_(binPos)).getOwner()),
                    "Le second login a perdu le propriétaire du bloc natif.");
            require(NativeShippingBinBlock.migrateLegacy(session.player()) == 0,
                    "La migration déjà achevée muterait encore le registre à la seconde connexion.");

            // Pays the sale at the recorded closing, e.g. coins 100 and value 30 must give 130
            // with one more settled sale and an empty sale list.
            phase = "single_settlement";
            long paid = data.state.closeMarket(owner.toString(), closing, 1200L);
            require(paid == value && village.coins == coins + value
                            && village.salesSettled == settled + 1L && village.sales.isEmpty(),
                    "La vente historique n'a pas été réglée une seule fois.");
            // A second close at the same index must pay 0 and leave coins and the settled count as
            // they were.
            require(data.state.closeMarket(owner.toString(), closing, 1200L) == 0L
                            && village.coins == coins + value && village.salesSettled == settled + 1L,
                    "La deuxième clôture a dupliqué le paiement de la vente historique.");
            data.flush(server);

            facts.put("status", "PASS");
            facts.put("slot", slot);
            facts.put("world", WORLD_NAME);
            facts.put("legacySaleId", saleId);
            facts.put("legacySaleValue", value);
            facts.put("coinsBefore", coins);
            facts.put("coinsAfter", village.coins);
            facts.put("ownerPreserved", true);
            facts.put("qualityNbtPreservedUntilMigration", true);
            facts.put("secondLoginDidNotDuplicateSale", true);
            facts.put("secondMarketClosePaid", 0);
            // Recorded with the report so a PASS is not read as proving more than this synthetic
            // scenario covers.
            facts.put("limits", "Synthetic V3 block and sale on a V4 server; no actual V3 binary/world migration, native GUI, real client or overnight tick proven.");
            BoubousServerQa.logout(server, session);
            session = null;
            // CREATE_NEW means a verified report already present for this slot makes the write
            // fail, and the run is reported as failed.
            server.m_195514_(false, true, true);
            Files.writeString(qa.resolve("migration-" + slot + "-verified.json"), JSON.toJson(facts), StandardCharsets.UTF_8,
                    StandardOpenOption.CREATE_NEW);
            source.m_288197_(() -> Component.m_237113_("Migration QA réussie : bloc natif, propriétaire et vente unique vérifiés."), false);
            return 1;
        } catch (Throwable failure) {
            // The QA player leaves first: the report's directory guard refuses while a player is on.
            if (session != null) BoubousServerQa.logout(server, session);
            session = null;
            fail(server, source, slot, "verify", phase, facts, failure);
            return 0;
        } finally {
            if (session != null) BoubousServerQa.logout(server, session);
        }
    }

    /**
     * Throws unless the migrated registry still holds exactly one sale with the same id, value,
     * closing, count of 5 and quality tag, and the building entry has been renamed to
     * shipping_bin.
     */
    private static void assertPreserved(RegistryState.Village village, String key, String saleId, long value,
                                        long coins, long settled, long closing) {
        require("shipping_bin".equals(village.buildings.get(key)) && village.coins == coins
                        && village.salesSettled == settled && village.sales.size() == 1
                        && saleId.equals(village.sales.get(0).id) && village.sales.get(0).value == value
                        && village.sales.get(0).eligibleClosing == closing
                        && village.sales.get(0).cargo.count == 5
                        && village.sales.get(0).cargo.nbt.contains("quality_food"),
                "La migration a perdu ou dupliqué la vente historique, son montant ou sa qualité.");
    }

    /**
     * Writes x,y,z with commas, e.g. 21760,150,21763, the format parsePos reads back.
     */
    private static String pos(BlockPos pos) {
        return pos.m_123341_() + "," + pos.m_123342_() + "," + pos.m_123343_();
    }

    /**
     * The -1 limit keeps trailing empty parts, so "1,2," yields three parts and fails in parseInt
     * rather than passing as two; "1,2" fails the length check.
     */
    private static BlockPos parsePos(String text) {
        String[] parts = text.split(",", -1);
        require(parts.length == 3, "Position QA invalide dans le manifeste.");
        return new BlockPos(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2]));
    }

    /**
     * Every check throws IllegalStateException with a user-facing message, which the command's
     * catch turns into a failure report.
     */
    private static void require(boolean condition, String explanation) {
        if (!condition) throw new IllegalStateException(explanation);
    }

    /**
     * Logs the failure, marks the facts FAIL with phase and error, writes a per-stage report, and
     * sends the message back to the command source.
     */
    private static void fail(MinecraftServer server, CommandSourceStack source, int slot, String stage,
                             String phase, Map<String, Object> facts, Throwable failure) {
        BoubousCore.LOG.error("Synthetic Shipping Bin migration QA failed in {} / {}", stage, phase, failure);
        facts.put("status", "FAIL");
        facts.put("phase", phase);
        facts.put("error", failure.toString());
        try {
            // directory() runs its guards again here; if they or the write fail, for example
            // because a report for this slot and stage already exists under CREATE_NEW, the error
            // is only logged.
            Path out = directory(server).resolve("migration-" + slot + "-" + stage + "-failed.json");
            Files.writeString(out, JSON.toJson(facts), StandardCharsets.UTF_8, StandardOpenOption.CREATE_NEW);
        } catch (Exception writeFailure) {
            BoubousCore.LOG.error("Cannot write migration QA failure report", writeFailure);
        }
        // The message shown is the exception's own message, which for failed requires is the
        // explanation passed to require.
        source.m_81352_(Component.m_237113_("Migration QA " + stage + " échouée : " + failure.getMessage()));
    }
}
