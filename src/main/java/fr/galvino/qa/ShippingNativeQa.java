/*
 * Runs a timed, server-side check that the installed Shipping Bin block credits each owner's
 * village ledger instead of producing physical items. The chat command runs all setup and
 * assertions synchronously in start, then stores the Run in the shared static field active. From
 * then on, each server tick end advances a string-named phase machine that waits for the midnight
 * and sleep payouts, checks balances and repeats the sale calls to detect double payment. Every
 * phase rewrites one JSON report. Both success and failure go through finish, which removes the
 * fixture players, unforces chunks and clears active so another run may start.
 */
package fr.galvino.qa;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.arguments.IntegerArgumentType;

import fr.galvino.core.BoubousCore;
import fr.galvino.core.LeagueAdapter;
import fr.galvino.core.RegistryState;
import fr.galvino.core.ShippingBinPrices;
import fr.galvino.core.VillageData;

import io.netty.channel.Channel;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.embedded.EmbeddedChannel;

import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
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
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.network.ConnectionProtocol;
import net.minecraft.network.PacketSendListener;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.dedicated.DedicatedServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.ForgeHooks;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

import org.apache.commons.lang3.tuple.Pair;

/**
 * Qualification of the real Shipping Bin block, menu and per-owner inventories with two
 * fixture ServerPlayers, followed by ledger payment checks at midnight and on sleep. The
 * command only exists with -Dboubous.qa.server=true and only runs on a dedicated server
 * started in a qa-server folder, with fixed fixture UUIDs per slot and no pending sales.
 */
@Mod.EventBusSubscriber(modid = "little_village_life", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ShippingNativeQa {
    /**
     * Registry id of the block and item under test, resolved through the block registry and
     * compared with the placed block's key.
     */
    private static final ResourceLocation NATIVE_BIN =
            new ResourceLocation("shippingbin", "shipping_bin");
    /**
     * Vanilla item ids that must also be sellable. They are merged with the JSON price keys, and
     * the merge must not overlap with them.
     */
    private static final List<String> VANILLA_MARKET = List.of(
            "minecraft:carrot", "minecraft:potato", "minecraft:beetroot", "minecraft:wheat",
            "minecraft:apple", "minecraft:sweet_berries", "minecraft:bread",
            "minecraft:pumpkin_pie", "minecraft:cookie", "minecraft:melon_slice",
            "minecraft:baked_potato", "minecraft:dried_kelp", "minecraft:honey_bottle",
            "minecraft:cod", "minecraft:salmon");
    /**
     * The single in-progress run. start refuses while it is non-null, tick does nothing while it
     * is null, and finish resets it.
     */
    private static Run active;

    private ShippingNativeQa() {
    }

    /**
     * The command exists only when the system property is true at registration time. It needs
     * permission level 4 and accepts slots 1 through 8, each of which maps to its own fixture
     * UUIDs and platform coordinates.
     */
    @SubscribeEvent
    public static void commands(RegisterCommandsEvent event) {
        if (!Boolean.getBoolean("boubous.qa.server")) return;
        event.getDispatcher().register(Commands.m_82127_("boubousshippingqa")
                .requires(source -> source.m_6761_(4))
                .then(Commands.m_82127_("start").then(Commands.m_82129_("slot", IntegerArgumentType.integer(1, 8))
                        .executes(context -> start(context.getSource(), IntegerArgumentType.getInteger(context, "slot"))))));
    }

    /**
     * Guards every use of the output folder, so the environment check runs again on each report
     * write. The server must be dedicated, the property must be set and the server directory must
     * be named exactly qa-server. The qa subfolder is created on demand.
     */
    private static Path qaDirectory(MinecraftServer server) throws Exception {
        var root = server.m_6237_().toPath().toAbsolutePath().normalize();
        require(server instanceof DedicatedServer && server.m_18695_()
                && Boolean.getBoolean("boubous.qa.server") && root.getFileName().toString().equals("qa-server"),
                "Shipping QA requires -Dboubous.qa.server=true and a dedicated qa-server folder.");
        var out = root.resolve("qa");
        Files.createDirectories(out);
        return out;
    }

    /**
     * Builds the whole fixture in order: environment checks, isolation checks, platforms, logins,
     * counters, native bins, catalog and menu assertions, then stocking the bins. Any exception
     * goes to fail, which also removes players already logged in. Returns 1 only when the run was
     * armed for tick.
     */
    private static int start(CommandSourceStack source, int slot) {
        var server = source.m_81377_();
        if (active != null) {
            source.m_81352_(Component.m_237113_("Une vérification Shipping Bin est déjà en cours."));
            return 0;
        }
        // The Run records the current server tick as its start, and tick measures the 600-tick
        // limit from that value.
        var test = new Run(slot, server.m_129921_());
        try {
            qaDirectory(server);
            require(ModList.get().isLoaded("shippingbin"), "Shipping Bin mod is not installed.");
            require(server.m_6846_().m_11309_() == 0, "Disconnect all real clients and other QA fixtures first.");
            require(server.m_129783_().m_46469_().m_46207_(GameRules.f_46140_),
                    "Enable daylight cycle for the native midnight test.");
            test.world = server.m_129783_();
            test.originalDayTime = test.world.m_46468_();
            // fixtureId derives the same UUID for a slot each time, so the checks below refuse a
            // reused slot instead of mixing old evidence with new.
            test.aId = fixtureId(slot, "farmer");
            test.bId = fixtureId(slot, "artisan");

            var data = VillageData.get(server);
            require(!data.state.villages.containsKey(test.aId.toString()) && !data.state.villages.containsKey(test.bId.toString()),
                    "This slot already has saved villages; choose a new slot, never overwrite test evidence.");
            // The native saved data keys inventories by owner. Besides rejecting the fixture
            // UUIDs, every other owner's input and output must be empty, because the global sell
            // calls later would otherwise pay them too and hide the result.
            var owners = nativeOwnerMap(nativeInventories(server));
            require(!owners.containsKey(test.aId) && !owners.containsKey(test.bId),
                    "This slot already has native Shipping Bin inventory; choose a new slot.");
            require(owners.values().stream().allMatch(ShippingNativeQa::emptyPair),
                    "Other Shipping Bin players have pending goods; use a clean isolated QA world.");
            require(data.state.villages.values().stream().allMatch(v -> v.sales.isEmpty()),
                    "Other villages have pending market sales; use a clean isolated QA world.");

            // Each slot gets its own 256-block stride: slot 1 gives x=18440, slot 3 gives 18952.
            // The second player's floor is 80 blocks further east, for example x=18520 for slot 1.
            var x = 18440 + (slot - 1) * 256;
            // 48 below the height bound that the level reports, so the platforms sit in open air
            // above most terrain, which preparePlatform then checks.
            var y = test.world.m_151558_() - 48;
            test.aPos = new BlockPos(x, y, 18440);
            test.bPos = test.aPos.m_7918_(80, 0, 0);
            preparePlatform(test, test.aPos);
            preparePlatform(test, test.bPos);
            test.a = login(server, test.aId, "BoubouShipA" + slot, test.aPos);
            test.b = login(server, test.bId, "BoubouShipB" + slot, test.bPos);
            // The counters are placed before the bins because VillageData.require below needs the
            // village that counter placement creates.
            placeCounter(test, test.a);
            placeCounter(test, test.b);
            var va = data.state.require(test.aId.toString());
            var vb = data.state.require(test.bId.toString());
            require(!va.owner.equals(vb.owner), "The two villages must have distinct owners.");
            test.facts.put("ftbTeam", "Two real ServerPlayer identities and two personal villages. Native FTB same-team membership is not fabricated by this fixture; verify with two authenticated clients separately.");
            test.facts.put("resolvedLeagueA", LeagueAdapter.resolve(test.a.player));
            test.facts.put("resolvedLeagueB", LeagueAdapter.resolve(test.b.player));

            var block = Objects.requireNonNull(ForgeRegistries.BLOCKS.getValue(NATIVE_BIN),
                    "Native shippingbin:shipping_bin block is absent.");
            require(!block.equals(Blocks.f_50016_), "Native Shipping Bin resolved to air.");
            place(test.a.player, test.aPos, block.m_5456_(), NATIVE_BIN);
            place(test.b.player, test.bPos, block.m_5456_(), NATIVE_BIN);
            test.aBin = test.world.m_7702_(test.aPos.m_7494_());
            test.bBin = test.world.m_7702_(test.bPos.m_7494_());
            require(test.aBin != null && test.bBin != null, "Native Shipping Bin block entities are missing.");
            // Placement must bind each bin to the UUID of the player who placed it. This is what
            // later keeps the two owners' inventories apart.
            require(test.aId.equals(owner(test.aBin)) && test.bId.equals(owner(test.bBin)),
                    "Native placement did not bind each block to its own player UUID.");
            require(test.aBin.getClass().getName().startsWith("tfar.shippingbin.")
                    && test.bBin.getClass().getName().startsWith("tfar.shippingbin."),
                    "A Boubous replacement block entity was used instead of the native one.");
            var aPair = nativePair(test.aBin);
            var bPair = nativePair(test.bBin);
            test.aInput = aPair.getLeft();
            test.aOutput = aPair.getRight();
            test.bInput = bPair.getLeft();
            test.bOutput = bPair.getRight();
            // Identity comparison: the two owners must get distinct handler objects, not merely
            // equal contents.
            require(test.aInput != test.bInput && test.aOutput != test.bOutput,
                    "Native inventories are shared across the two owners.");
            require(slots(test.aInput) == 27 && slots(test.aOutput) == 27,
                    "Unexpected native Shipping Bin menu capacity.");
            assertFullSaleCatalog(test);
            assertNativeMenu(test);
            assertPersonalInteraction(test);

            // The normal sale lots: three for A and two for B. The five lots are the minSales
            // figure passed to assertPaid later.
            var carrotGold = graded(new ItemStack(Items.f_42619_, 4), 3);
            var tomatoSilver = graded(stack("farmersdelight:tomato", 5), 2);
            var cheese = stack("little_village_life:fromage_doux", 2);
            var carrotBronze = graded(new ItemStack(Items.f_42619_, 6), 1);
            var mayo = stack("little_village_life:mayonnaise_maison", 2);
            insert(test.aInput, 0, carrotGold);
            insert(test.aInput, 1, tomatoSilver);
            insert(test.aInput, 2, cheese);
            insert(test.bInput, 0, carrotBronze);
            insert(test.bInput, 1, mayo);
            // These refusals are checked after the real goods are stocked, against A's live input
            // handler.
            require(!valid(test.aInput, new ItemStack(Items.f_42686_)),
                    "Non-saleable Nether Star is accepted by Shipping Bin input predicate.");
            require(!valid(test.aInput, new ItemStack(Items.f_42415_)),
                    "The default Shipping Bin diamond trade is still active; it bypasses Boubous pricing.");
            require(!valid(test.aInput, new ItemStack(Items.f_42616_)),
                    "Emerald currency is accepted as a saleable input.");
            require(!valid(test.aInput, new ItemStack(BoubousCore.ECU.get())),
                    "Boubous currency is accepted as a saleable input.");
            // The expected payout is the sum of price times count per lot, priced against each
            // player's own village. A lot with no price throws in value, and the test below also
            // rejects a zero total.
            test.expectedA = value(carrotGold, va) + value(tomatoSilver, va) + value(cheese, va);
            test.expectedB = value(carrotBronze, vb) + value(mayo, vb);
            require(test.expectedA > 0L && test.expectedB > 0L, "One of the native Shipping Bin products has no Boubous price.");
            // Baselines are the balances before any sale, so later assertions compare absolute
            // balances as base plus the expected credit.
            test.baseA = va.coins;
            test.baseB = vb.coins;
            test.facts.put("normalProducts", List.of(
                    "minecraft:carrot gold x4", "farmersdelight:tomato silver x5",
                    "little_village_life:fromage_doux x2", "minecraft:carrot bronze x6",
                    "little_village_life:mayonnaise_maison x2"));
            test.facts.put("normalExpectedCoinsA", test.expectedA);
            test.facts.put("normalExpectedCoinsB", test.expectedB);
            test.facts.put("normalBaseCoinsA", test.baseA);
            test.facts.put("normalBaseCoinsB", test.baseB);
            test.facts.put("nativeBlock", NATIVE_BIN.toString());
            test.phase = "WAIT_NATIVE_MIDNIGHT";
            // Picks the next whole day and sets the clock 60 ticks before its 18000 mark. For
            // example, a day time of 30000 gives day 2 and a new time of 65940. tick then waits
            // until 66030.
            test.day = Math.floorDiv(test.originalDayTime, 24000L) + 1L;
            test.world.m_8615_(test.day * 24000L + 17940L);
            active = test;
            write(server, test);
            source.m_288197_(() -> Component.m_237113_("Shipping Bin natif QA lancé, rapport qa/shipping-native-" + slot + "-" + test.attempt + ".json"), false);
            return 1;
        } catch (Throwable failure) {
            fail(server, test, failure);
            return 0;
        }
    }

    /**
     * Runs once per server tick, at END only. Each branch returns early until its wait condition
     * holds, runs its assertions, records facts, moves to the next phase and writes the report.
     * The 600-tick cap covers every phase since start, so the waits of 25, 35 and 25 ticks plus
     * the clock advance must fit inside it.
     */
    @SubscribeEvent
    public static void tick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || active == null) return;
        var test = active;
        var server = event.getServer();
        try {
            var elapsed = server.m_129921_() - test.started;
            require(elapsed < 600, "Native Shipping Bin did not complete the scenario within 600 server ticks.");
            if ("WAIT_NATIVE_MIDNIGHT".equals(test.phase)) {
                // Waits 30 day-time ticks past the 18000 mark of the chosen day, so the native
                // midnight sale has had time to run.
                if (test.world.m_46468_() < test.day * 24000L + 18030L) return;
                assertPaid(test, test.baseA + test.expectedA, test.baseB + test.expectedB, 5L);
                test.facts.put("normalNightTick", server.m_129921_());
                test.facts.put("normalDayTime", test.world.m_46468_());
                test.phase = "REPEAT_NORMAL_CLOSE";
                // Calls the native sale twice right after the real payout. The next phase waits 25
                // ticks and then requires the balances to be unchanged, which proves that repeated
                // closes pay nothing extra.
                sell(server);
                sell(server);
                test.checkTick = server.m_129921_();
                write(server, test);
                return;
            }
            if ("REPEAT_NORMAL_CLOSE".equals(test.phase)) {
                if (server.m_129921_() - test.checkTick < 25) return;
                assertPaid(test, test.baseA + test.expectedA, test.baseB + test.expectedB, 5L);
                require(empty(test.aInput) && empty(test.bInput), "Duplicate sellItems call recreated input lots.");
                test.facts.put("duplicateCloseNoExtraPayment", true);

                // New lots for the sleep path. They are priced against freshly read village state,
                // and their credit is added on top of the normal payout.
                var sleepTomato = graded(stack("farmersdelight:tomato", 2), 3);
                var sleepMayo = stack("little_village_life:mayonnaise_maison", 1);
                insert(test.aInput, 0, sleepTomato);
                insert(test.bInput, 0, sleepMayo);
                test.sleepExpectedA = value(sleepTomato, VillageData.get(server).state.require(test.aId.toString()));
                test.sleepExpectedB = value(sleepMayo, VillageData.get(server).state.require(test.bId.toString()));
                // Moves the clock to 13000 of the next day, then tells the native code that sleep
                // ends at the following morning before jumping the clock there. From 66100, for
                // example, day becomes 3, the time becomes 85000 and the morning is 96000.
                test.day = Math.floorDiv(test.world.m_46468_(), 24000L) + 1L;
                test.world.m_8615_(test.day * 24000L + 13000L);
                var morning = (test.day + 1L) * 24000L;
                nativeSleep(test.world, morning);
                test.world.m_8615_(morning);
                test.facts.put("sleepFromDay", test.day);
                test.facts.put("sleepJumpTo", morning);
                test.facts.put("sleepExpectedCoinsA", test.sleepExpectedA);
                test.facts.put("sleepExpectedCoinsB", test.sleepExpectedB);
                test.phase = "WAIT_SLEEP_PAYMENT";
                test.checkTick = server.m_129921_();
                write(server, test);
                return;
            }
            if ("WAIT_SLEEP_PAYMENT".equals(test.phase)) {
                if (server.m_129921_() - test.checkTick < 35) return;
                // After sleep, seven lots must have settled in total: the five earlier lots plus
                // the two sleep lots.
                assertPaid(test, test.baseA + test.expectedA + test.sleepExpectedA,
                        test.baseB + test.expectedB + test.sleepExpectedB, 7L);
                require(empty(test.aInput) && empty(test.bInput), "Sleep sale left a product in the native input inventory.");
                // A second sleep one day later, plus another sale call, with nothing stocked. The
                // next phase checks that this does not pay or re-create goods.
                nativeSleep(test.world, test.world.m_46468_() + 24000L);
                sell(server);
                test.phase = "REPEAT_SLEEP_CLOSE";
                test.checkTick = server.m_129921_();
                write(server, test);
                return;
            }
            if ("REPEAT_SLEEP_CLOSE".equals(test.phase)) {
                if (server.m_129921_() - test.checkTick < 25) return;
                assertPaid(test, test.baseA + test.expectedA + test.sleepExpectedA,
                        test.baseB + test.expectedB + test.sleepExpectedB, 7L);
                require(empty(test.aInput) && empty(test.bInput), "Repeated sleep re-created a sold product.");
                test.facts.put("sleepNoDoublePayment", true);
                test.facts.put("finalCoinsA", VillageData.get(server).state.require(test.aId.toString()).coins);
                test.facts.put("finalCoinsB", VillageData.get(server).state.require(test.bId.toString()).coins);
                test.facts.put("physicalOutputItems", 0);
                test.facts.put("limits", "Virtual memory clients do not prove rendering, real-network ownership, actual bed interaction or V3 world migration.");
                // The saved village data is flushed before finish, so the final balances recorded
                // in the report are also on disk.
                VillageData.get(server).flush(server);
                test.status = "PASS_NATIVE_BLOCK_PERSONAL_INVENTORY_NIGHT_AND_SLEEP";
                finish(server, test);
            }
        } catch (Throwable failure) {
            fail(server, test, failure);
        }
    }

    /**
     * Opens the block entity's own menu for player A as container id 1. Slot 0 is treated as the
     * input side and slot 27 as the output side, which matches the 27-slot capacity checked in
     * start. The checks ask each slot whether it would accept sample stacks, and the output slot
     * must refuse even a sellable carrot.
     */
    private static void assertNativeMenu(Run test) {
        require(test.aBin instanceof MenuProvider, "Native block entity does not provide a menu.");
        var menu = ((MenuProvider) test.aBin).m_7208_(1, test.a.player.m_150109_(), test.a.player);
        require(menu != null && menu.getClass().getName().equals("tfar.shippingbin.menu.ShippingBinMenu"),
                "Shipping Bin did not provide its own native menu.");
        var input = menu.m_38853_(0);
        var output = menu.m_38853_(27);
        require(input.m_5857_(new ItemStack(Items.f_42619_)), "Native menu rejects an ordinary carrot.");
        require(input.m_5857_(stack("farmersdelight:tomato", 1)), "Native menu rejects Farmer's Delight tomatoes.");
        require(input.m_5857_(stack("little_village_life:fromage_doux", 1)), "Native menu rejects Boubous cheese.");
        require(!input.m_5857_(new ItemStack(Items.f_42686_)), "Native menu accepts an unsaleable Nether Star.");
        require(!input.m_5857_(new ItemStack(Items.f_42415_)), "Native menu accepts the mod's old diamond trade.");
        require(!output.m_5857_(new ItemStack(Items.f_42619_)), "Native output slot accepts input goods.");
        test.facts.put("nativeMenuType", menu.getClass().getName());
        test.facts.put("nativeMenuInputPredicate", "carrot, tomato and cheese accepted; Nether Star refused");
    }

    /**
     * Works in two parts. First it reads the native trade map by reflection and rejects any trade
     * that pays emeralds. Then it loads the bundled price JSON, merges it with VANILLA_MARKET, and
     * requires every id to be registered, to have a trade whose ingredient matches the plain item
     * and pays the ECU item, and to be accepted by A's input at grades 0 to 3. checked therefore
     * ends at four times the number of ids.
     */
    private static void assertFullSaleCatalog(Run test) throws Exception {
        var manager = invokeStatic("tfar.shippingbin.ShippingBin", "getTradeManager", new Class<?>[0]);
        require(manager != null, "Native trade manager did not load the server data packs.");
        var tradesValue = invoke(manager, "getTrades", new Class<?>[0]);
        require(tradesValue instanceof Map<?, ?>, "Native Shipping Bin has no loaded trade map.");
        var trades = (Map<?, ?>) tradesValue;
        require(trades.size() >= 300, "Native Shipping Bin loaded too few Boubous preview trades.");
        for (var trade : trades.values()) {
            var output = (ItemStack) invoke(trade, "output", new Class<?>[0]);
            require(!output.m_150930_(Items.f_42616_), "An emerald-paying default trade is still loaded in Shipping Bin's native catalog.");
        }

        try (var stream = ShippingNativeQa.class.getResourceAsStream("/data/little_village_life/shipping_prices.json")) {
            require(stream != null, "Boubous shipping_prices.json is missing.");
            var root = JsonParser.parseReader(new InputStreamReader(stream, StandardCharsets.UTF_8)).getAsJsonObject();
            var prices = root.getAsJsonObject("prices");
            require(prices != null && prices.size() >= 300, "The Boubous sale catalog is unexpectedly short.");
            var ids = new LinkedHashSet<>(prices.keySet());
            ids.addAll(VANILLA_MARKET);
            // A LinkedHashSet drops duplicates, so the combined size falls short of the sum
            // whenever a vanilla id also appears in the JSON.
            require(ids.size() == prices.size() + VANILLA_MARKET.size(),
                    "Market.price vanilla entries collide with shipping_prices.json; update the QA catalog.");
            var missingRegistry = new ArrayList<String>();
            for (var id : ids) {
                var item = ForgeRegistries.ITEMS.getValue(new ResourceLocation(id));
                // A missing item is caught whether the registry returns null or the fallback item
                // that stack() also rejects. All missing ids are collected before the check fails,
                // so the report lists every one.
                if (item == null || item == Items.f_41852_) missingRegistry.add(id);
            }
            test.facts.put("catalogItemsMissingFromRegistry", missingRegistry);
            require(missingRegistry.isEmpty(), "Catalog items absent from loaded registry: " + String.join(", ", missingRegistry));
            var checked = 0;
            for (var id : ids) {
                var item = ForgeRegistries.ITEMS.getValue(new ResourceLocation(id));
                var base = new ItemStack(item);
                var visibleInNativeCatalog = false;
                for (var trade : trades.values()) {
                    var input = invoke(trade, "input", new Class<?>[0]);
                    var output = (ItemStack) invoke(trade, "output", new Class<?>[0]);
                    if (input instanceof Ingredient ingredient && ingredient.test(base)
                            && output.m_150930_(BoubousCore.ECU.get())) {
                        visibleInNativeCatalog = true;
                        break;
                    }
                }
                require(visibleInNativeCatalog, "Server datapack did not add the Boubous coin preview for " + id);
                for (var grade = 0; grade <= 3; grade += 1) {
                    var sample = new ItemStack(item);
                    // Grade 0 stays an untagged stack, while grades 1 to 3 carry the quality tag
                    // written by graded.
                    if (grade > 0) graded(sample, grade);
                    require(valid(test.aInput, sample), "Native Shipping Bin trade rejects configured product "
                            + id + " quality=" + grade);
                    checked += 1;
                }
            }
            test.facts.put("jsonPriceIdsAccepted", prices.size());
            test.facts.put("vanillaMarketIdsAccepted", VANILLA_MARKET.size());
            test.facts.put("catalogItemIdsAccepted", ids.size());
            test.facts.put("catalogBaseAndQualityVariantsAccepted", checked);
            test.facts.put("nativePreviewTradesLoaded", trades.size());
            test.facts.put("nativeEmeraldTradesLoaded", 0);
        }
    }

    /**
     * Checks ownership through the Forge right-click event rather than through distance. A opens
     * its own bin and must end up with the native menu. B is then teleported beside A's bin and
     * must be refused, and afterwards B is sent back to its own platform so later steps see both
     * players at home.
     */
    private static void assertPersonalInteraction(Run test) {
        var a = test.aPos.m_7494_();
        test.a.player.m_6915_();
        test.b.player.m_6915_();
        require(use(test.world, a, test.a.player), "Owner right-click was rejected by the Forge event path.");
        require(test.a.player.f_36096_.getClass().getName().equals("tfar.shippingbin.menu.ShippingBinMenu"),
                "The owner cannot open the native Shipping Bin menu.");
        test.a.player.m_6915_();
        // The foreign player is placed in real proximity; the event denial below must
        // block opening even though the bin itself is physically reachable.
        test.b.player.m_8999_(test.world, test.aPos.m_123341_() + 2.5D, test.aPos.m_123342_() + 1D, test.aPos.m_123343_() + 0.5D, 0F, 0F);
        require(!use(test.world, a, test.b.player), "Foreign right-click was not canceled by the Forge event path.");
        require(!test.b.player.f_36096_.getClass().getName().equals("tfar.shippingbin.menu.ShippingBinMenu"),
                "A foreign player opened someone else's Shipping Bin menu.");
        test.b.player.m_6915_();
        test.b.player.m_8999_(test.world, test.bPos.m_123341_() + 2.5D, test.bPos.m_123342_() + 1D, test.bPos.m_123343_() + 0.5D, 0F, 0F);
        test.facts.put("foreignBlockAccessRefused", true);
    }

    /**
     * Fires the Forge right-click hook on the top face of the block. A canceled event or a DENY
     * for block use returns false without touching the block. Otherwise the block's use is invoked
     * and true is returned whatever the block did, so callers confirm the effect by checking the
     * open menu.
     */
    private static boolean use(ServerLevel world, BlockPos pos, ServerPlayer player) {
        var hit = new BlockHitResult(Vec3.m_82512_(pos), Direction.UP, pos, false);
        var event = ForgeHooks.onRightClickBlock(player, InteractionHand.MAIN_HAND, pos, hit);
        if (event.isCanceled() || event.getUseBlock() == Event.Result.DENY) return false;
        world.m_8055_(pos).m_60664_(world, player, InteractionHand.MAIN_HAND, hit);
        return true;
    }

    /**
     * Force-loads the chunk only if it is not already forced, and records its key in test.forced
     * so finish unforces only what this run added. It then requires a 5x5 area from one below the
     * floor to two above to pass the terrain check before anything is written. Only then does it
     * set the 5x5 floor layer with update flags 3.
     */
    private static void preparePlatform(Run test, BlockPos floor) {
        var world = test.world;
        var chunk = new ChunkPos(floor);
        var key = chunk.m_45588_();
        if (!world.m_8902_().contains(key)) {
            world.m_8602_(chunk.f_45578_, chunk.f_45579_, true);
            test.forced.add(key);
        }
        world.m_6325_(chunk.f_45578_, chunk.f_45579_);
        for (var pos : BlockPos.m_121940_(floor.m_7918_(-2, -1, -2), floor.m_7918_(2, 2, 2)))
            require(world.m_8055_(pos).m_60795_(), "QA platform would overwrite terrain: " + pos);
        for (var pos : BlockPos.m_121940_(floor.m_7918_(-2, 0, -2), floor.m_7918_(2, 0, 2)))
            world.m_7731_(pos, Blocks.f_50069_.m_49966_(), 3);
    }

    /**
     * Creates a ServerPlayer with the fixed profile and registers it with the player list through
     * a QaConnection. It then sets survival mode and moves the player to 2.5, 1 and 0.5 blocks off
     * the floor corner. If any step throws, the player is removed from the list if it was added,
     * the channel is released and the error is rethrown.
     */
    private static Session login(MinecraftServer server, UUID id, String name, BlockPos floor) {
        var player = new ServerPlayer(server, server.m_129783_(), new GameProfile(id, name));
        var connection = new QaConnection();
        try {
            server.m_6846_().m_11261_(connection, player);
            player.m_143403_(GameType.SURVIVAL);
            player.m_8999_(server.m_129783_(), floor.m_123341_() + 2.5D, floor.m_123342_() + 1D, floor.m_123343_() + 0.5D, 0F, 0F);
            return new Session(player, connection);
        } catch (Throwable error) {
            if (server.m_6846_().m_11314_().contains(player))
                server.m_6846_().m_11286_(player);
            connection.closeFixture();
            throw error;
        }
    }

    /**
     * The counter goes on a floor position next to the bin's floor. Its placement must create a
     * village keyed by the player's UUID string, which start then looks up.
     */
    private static void placeCounter(Run test, Session session) {
        var floor = session == test.a ? test.aPos.m_122024_() : test.bPos.m_122024_();
        place(session.player, floor, BoubousCore.COMPTOIR.get().m_5456_(),
                new ResourceLocation("little_village_life", "comptoir"));
        require(VillageData.get(session.player.f_8924_).state.villages.containsKey(session.player.m_20148_().toString()),
                "Physical counter placement did not found the personal village.");
    }

    /**
     * Places a block by the real item-use path: the item goes into the main hand and is used on
     * the top face of floor. The result must report success and the block above floor must have
     * the expected registry id. The hand is cleared afterwards so the next placement starts empty.
     */
    private static void place(ServerPlayer player, BlockPos floor, Item item, ResourceLocation expected) {
        var stack = new ItemStack(item);
        player.m_21008_(InteractionHand.MAIN_HAND, stack);
        var hit = new BlockHitResult(Vec3.m_82512_(floor), Direction.UP, floor, false);
        var result = stack.m_41661_(new UseOnContext(player, InteractionHand.MAIN_HAND, hit));
        require(result.m_19077_(), "Native item use did not place " + expected + ": " + result);
        require(expected.equals(ForgeRegistries.BLOCKS.getKey(player.m_9236_().m_8055_(floor.m_7494_()).m_60734_())),
                "Wrong block was placed: expected " + expected);
        player.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
    }

    /**
     * Resolves a fixed product id, and fails if the item is unknown or resolves to the fallback
     * item.
     */
    private static ItemStack stack(String id, int count) {
        var item = ForgeRegistries.ITEMS.getValue(new ResourceLocation(id));
        require(item != null && item != Items.f_41852_, "Missing pinned QA product: " + id);
        return new ItemStack(item, count);
    }

    /**
     * Changes the given stack in place, writing an int quality under a quality_food compound, and
     * returns the same stack so calls can be chained.
     */
    private static ItemStack graded(ItemStack stack, int grade) {
        stack.m_41698_("quality_food").m_128405_("quality", grade);
        return stack;
    }

    /**
     * Prices one unit through ShippingBinPrices using a single-item copy: its id, serialized tag
     * and display name go into a Stock, with the original count. The unit price is then multiplied
     * by the real count, so 4 gold carrots at a unit price of 12 would give 48.
     */
    private static long value(ItemStack stack, RegistryState.Village village) {
        var sample = stack.m_41777_();
        sample.m_41764_(1);
        var itemId = Objects.toString(ForgeRegistries.ITEMS.getKey(stack.m_41720_()));
        var cargo = new RegistryState.Stock("qa", itemId, sample.m_41739_(new CompoundTag()).toString(),
                stack.m_41786_().getString(), stack.m_41613_());
        var unit = ShippingBinPrices.price(cargo, village.orientation);
        require(unit > 0L, "The item is absent from the Boubous sale-price table: " + itemId);
        return unit * stack.m_41613_();
    }

    /**
     * Balances must match exactly. Settled lots across both villages must reach minSales, and both
     * pending sale lists must be empty. Both output inventories must also be empty; the separate
     * emerald and écu checks only give the failure a more specific message.
     */
    private static void assertPaid(Run test, long expectedA, long expectedB, long minSales) {
        var state = VillageData.get(test.world.m_7654_()).state;
        var a = state.require(test.aId.toString());
        var b = state.require(test.bId.toString());
        require(a.coins == expectedA && b.coins == expectedB,
                "Wrong personal coin payment: A=" + a.coins + "/" + expectedA
                        + ", B=" + b.coins + "/" + expectedB);
        require(a.salesSettled + b.salesSettled >= minSales, "The personal sale ledger did not settle enough product lots.");
        require(a.sales.isEmpty() && b.sales.isEmpty(), "A product remains pending despite the low daily value.");
        require(empty(test.aOutput) && empty(test.bOutput), "Physical output items appeared; Boubous should credit the personal ledger only.");
        require(!contains(test.aOutput, Items.f_42616_) && !contains(test.bOutput, Items.f_42616_),
                "Shipping Bin generated emeralds instead of Boubous coins.");
        require(!contains(test.aOutput, BoubousCore.ECU.get()) && !contains(test.bOutput, BoubousCore.ECU.get()),
                "Shipping Bin generated physical écus instead of a ledger credit.");
    }

    /**
     * The handler must accept the stack before it is inserted. A copy is inserted for real, so the
     * stack handed to the native code is not the one later priced. After insertion the slot must
     * hold the same item and tag with the same count, and nothing may be left over.
     */
    private static void insert(Object input, int slot, ItemStack stack) {
        require(valid(input, stack), "Native Shipping Bin rejects saleable product " + stack.m_41786_().getString());
        var remaining = (ItemStack) invoke(input, "$insertStack", new Class<?>[]{int.class, ItemStack.class, boolean.class},
                slot, stack.m_41777_(), false);
        require(remaining.m_41619_(), "Native Shipping Bin did not accept the whole product stack.");
        var stored = (ItemStack) invoke(input, "$getStack", new Class<?>[]{int.class}, slot);
        require(ItemStack.m_150942_(stored, stack) && stored.m_41613_() == stack.m_41613_(),
                "Native Shipping Bin did not preserve count and Quality Food NBT.");
    }

    private static boolean valid(Object handler, ItemStack stack) {
        return (Boolean) invoke(handler, "$isValid", new Class<?>[]{ItemStack.class}, stack);
    }

    /**
     * Any entry that is not a Pair counts as non-empty, so start refuses a world whose owner map
     * holds unexpected values.
     */
    private static boolean emptyPair(Object entry) {
        if (entry instanceof Pair<?, ?> pair) return empty(pair.getLeft()) && empty(pair.getRight());
        return false;
    }

    /**
     * A null handler counts as non-empty, so a missing inventory fails the emptiness checks
     * instead of passing them.
     */
    private static boolean empty(Object handler) {
        if (handler == null) return false;
        for (var slot = 0; slot < slots(handler); slot += 1)
            if (!((ItemStack) invoke(handler, "$getStack", new Class<?>[]{int.class}, slot)).m_41619_()) return false;
        return true;
    }

    private static boolean contains(Object handler, Item item) {
        for (var slot = 0; slot < slots(handler); slot += 1) {
            var stack = (ItemStack) invoke(handler, "$getStack", new Class<?>[]{int.class}, slot);
            if (!stack.m_41619_() && stack.m_150930_(item)) return true;
        }
        return false;
    }

    private static int slots(Object handler) {
        return (Integer) invoke(handler, "$getSlotCount", new Class<?>[0]);
    }

    /**
     * Reads the owner through reflection on the concrete block entity class.
     */
    private static UUID owner(BlockEntity entity) {
        return (UUID) invoke(entity, "getOwner", new Class<?>[0]);
    }

    /**
     * The left side of the pair is used as the input handler and the right side as the output
     * handler.
     */
    private static Pair<?, ?> nativePair(BlockEntity entity) {
        var value = invoke(entity, "getServerInventory", new Class<?>[0]);
        require(value instanceof Pair<?, ?>, "Native Shipping Bin has no personal input/output pair.");
        return (Pair<?, ?>) value;
    }

    private static Object nativeInventories(MinecraftServer server) {
        return invokeStatic("tfar.shippingbin.level.ShippingBinInventories", "getOrCreateInstance",
                new Class<?>[]{MinecraftServer.class}, server);
    }

    private static Map<?, ?> nativeOwnerMap(Object saved) {
        var value = invoke(saved, "getHandlerMap", new Class<?>[0]);
        require(value instanceof Map<?, ?>, "Native Shipping Bin SavedData has no owner map.");
        return (Map<?, ?>) value;
    }

    private static void sell(MinecraftServer server) {
        invokeStatic("tfar.shippingbin.ShippingBin", "sellItems", new Class<?>[]{MinecraftServer.class}, server);
    }

    private static void nativeSleep(ServerLevel world, long nextMorning) {
        invokeStatic("tfar.shippingbin.ShippingBin", "onSleep", new Class<?>[]{Level.class, long.class},
                world, nextMorning);
    }

    /**
     * Resolves only public methods by exact parameter types. An exception thrown by the target is
     * rethrown with its cause, while a missing class or method is reported as a missing API.
     */
    private static Object invokeStatic(String className, String method, Class<?>[] types, Object... args) {
        try {
            return Class.forName(className).getMethod(method, types).invoke(null, args);
        } catch (InvocationTargetException failure) {
            throw new IllegalStateException(className + "." + method + " failed", failure.getCause());
        } catch (ReflectiveOperationException failure) {
            throw new IllegalStateException("Missing installed Shipping Bin API: " + className + "." + method, failure);
        }
    }

    /**
     * The same rules as invokeStatic, but the method is looked up on the runtime class of the
     * instance.
     */
    private static Object invoke(Object instance, String method, Class<?>[] types, Object... args) {
        try {
            return instance.getClass().getMethod(method, types).invoke(instance, args);
        } catch (InvocationTargetException failure) {
            throw new IllegalStateException(instance.getClass().getName() + "." + method + " failed", failure.getCause());
        } catch (ReflectiveOperationException failure) {
            throw new IllegalStateException("Missing installed Shipping Bin method: "
                    + instance.getClass().getName() + "." + method, failure);
        }
    }

    /**
     * Name-based UUID from the slot and role, so slot 2 farmer always yields the same id, which
     * the slot reuse checks depend on.
     */
    private static UUID fixtureId(int slot, String role) {
        return UUID.nameUUIDFromBytes(("les-boubous-native-shipping-qa-" + slot + "-" + role)
                .getBytes(StandardCharsets.UTF_8));
    }

    private static void require(boolean value, String explanation) {
        if (!value) throw new IllegalStateException(explanation);
    }

    /**
     * Marks the run failed and logs the phase in which the failure happened, then goes through the
     * same cleanup as a pass.
     */
    private static void fail(MinecraftServer server, Run test, Throwable failure) {
        test.status = "FAIL";
        test.failures.add(failure.toString());
        BoubousCore.LOG.error("Native Shipping Bin QA failed at {}", test.phase, failure);
        finish(server, test);
    }

    /**
     * Each session is cleaned up separately: a failure during cleanup turns the status to FAIL and
     * is recorded, and the connection is always closed in finally. Chunks listed in forced are
     * unforced only when the world was set. The final report is written before active is cleared.
     */
    private static void finish(MinecraftServer server, Run test) {
        for (var session : Arrays.asList(test.a, test.b)) {
            if (session == null) continue;
            try {
                server.m_6846_().m_11286_(session.player);
                session.player.m_8967_().m_7670_();
            } catch (Throwable cleanup) {
                test.status = "FAIL";
                test.failures.add("Player cleanup: " + cleanup);
            } finally {
                session.connection.closeFixture();
            }
        }
        if (test.world != null)
            for (var key : test.forced) {
                var chunk = new ChunkPos(key);
                test.world.m_8602_(chunk.f_45578_, chunk.f_45579_, false);
            }
        write(server, test);
        active = null;
        BoubousCore.LOG.info("Native Shipping Bin QA: {} ({})", test.status, test.attempt);
    }

    /**
     * Rewrites the whole report under the same slot and attempt name each time, so the file always
     * shows the latest phase. A write failure is only logged, so reporting never aborts the run.
     */
    private static void write(MinecraftServer server, Run test) {
        try {
            var report = new LinkedHashMap<String, Object>();
            report.put("status", test.status);
            report.put("phase", test.phase);
            report.put("slot", test.slot);
            report.put("attempt", test.attempt);
            report.put("facts", test.facts);
            report.put("failures", test.failures);
            Files.writeString(qaDirectory(server)
                            .resolve("shipping-native-" + test.slot + "-" + test.attempt + ".json"),
                    new GsonBuilder().setPrettyPrinting().create().toJson(report), StandardCharsets.UTF_8);
        } catch (Exception failure) {
            BoubousCore.LOG.error("Cannot write native Shipping Bin QA report", failure);
        }
    }

    /**
     * Pairs the player with its fixture connection so cleanup can close the channel after removing
     * the player.
     */
    private record Session(ServerPlayer player, QaConnection connection) {
    }

    /**
     * In-memory connection for fixture players: it discards every outgoing packet, returns true
     * from the boolean override and returns a loopback address with port 0.
     */
    private static final class QaConnection extends Connection {
        /**
         * The embedded channel's initializer installs this connection as the pipeline's
         * packet_handler. closeFixture releases the channel when the session ends.
         */
        private final EmbeddedChannel channel = new EmbeddedChannel(new ChannelInitializer<Channel>() {
            protected void initChannel(Channel initialized) {
                initialized.pipeline().addLast("packet_handler", QaConnection.this);
            }
        });

        QaConnection() {
            super(PacketFlow.SERVERBOUND);
            // The shared fixture setup runs before the protocol is set to PLAY.
            BoubousServerQa.initializeForgeFixture(this);
            m_129498_(ConnectionProtocol.PLAY);
        }

        @Override
        public void m_129512_(Packet<?> packet) {
            // Outgoing packets to the fixture client are discarded.
        }

        @Override
        public void m_243124_(Packet<?> packet, PacketSendListener listener) {
            // Keep the same discard behavior as the single-argument send.
        }

        @Override
        public boolean m_129531_() {
            return true;
        }

        @Override
        public SocketAddress m_129523_() {
            return new InetSocketAddress("127.0.0.1", 0);
        }

        void closeFixture() {
            channel.finishAndReleaseAll();
        }
    }

    /**
     * Mutable state for one run, shared between start, each tick and the report. Most fields are
     * filled during start, and their order of assignment matters because fail and finish may see a
     * partly built run.
     */
    private static final class Run {
        final int slot;
        final int started;
        /**
         * Eight hex characters from a random UUID, which keep report file names distinct between
         * attempts on the same slot.
         */
        final String attempt = UUID.randomUUID().toString().substring(0, 8);
        /**
         * Keys of chunks this run force-loaded itself, so finish unforces only those.
         */
        final Set<Long> forced = new LinkedHashSet<>();
        final Map<String, Object> facts = new LinkedHashMap<>();
        final List<String> failures = new ArrayList<>();
        String status = "RUNNING";
        String phase = "PREPARING";
        ServerLevel world;
        long originalDayTime;
        long day;
        long expectedA;
        long expectedB;
        long sleepExpectedA;
        long sleepExpectedB;
        long baseA;
        long baseB;
        /**
         * The server tick at which the current phase began waiting.
         */
        int checkTick;
        UUID aId;
        UUID bId;
        BlockPos aPos;
        BlockPos bPos;
        Session a;
        Session b;
        BlockEntity aBin;
        BlockEntity bBin;
        Object aInput;
        Object aOutput;
        Object bInput;
        Object bOutput;

        Run(int slot, int started) {
            this.slot = slot;
            this.started = started;
        }
    }
}
