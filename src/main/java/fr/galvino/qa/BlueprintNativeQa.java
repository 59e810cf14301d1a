/*
 * Runs one end-to-end check of buying and placing a Portable Blueprints plan next to a
 * MineColonies claim, on a dedicated QA server only. The `start` command builds the fixture: two
 * in-memory players, sky platforms, a village founded by a physical counter, a two-block blueprint
 * file, a purchased plan and a foreign colony. It then stores a `Run` in the static `run` field.
 * `tick` moves that run through WAIT_FOREIGN_CLAIM, WAIT_FOREIGN_REFUSAL and WAIT_NATIVE_BUILD,
 * using the item and sending the encoded packet at each site. Any failed `require` goes to `fail`,
 * which calls `finish` to release players, chunks and the catalog plan and to write the JSON
 * report.
 */
package fr.galvino.qa;

import com.google.gson.GsonBuilder;
import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.arguments.IntegerArgumentType;

import fr.galvino.core.BlueprintGuard;
import fr.galvino.core.BoubousCore;
import fr.galvino.core.Buildings;
import fr.galvino.core.ColonyAdapter;
import fr.galvino.core.RegistryState;
import fr.galvino.core.VillageData;

import io.netty.channel.Channel;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.embedded.EmbeddedChannel;

import java.lang.reflect.Constructor;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.time.Instant;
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
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.util.BlockSnapshot;
import net.minecraftforge.event.ForgeEventFactory;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;

/** End-to-end QA of the real PB item, packet, queue, and MineColonies boundary. */
@Mod.EventBusSubscriber(modid = "little_village_life", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class BlueprintNativeQa {
    /**
     * Loaded by name in `sendNativePacket`; if Portable Blueprints lacks this class,
     * `Class.forName` throws and the run ends through `fail`.
     */
    private static final String PACKET =
            "nimble.portable_blueprints.network.CtoS_CreateStructureByBlueprint";
    /**
     * The single active test. It is non-null from the end of `start`'s checks until `finish`
     * clears it. `start` refuses a second run while it is set, and `tick` does nothing while it is
     * null.
     */
    private static Run run;

    @SubscribeEvent
    public static void commands(RegisterCommandsEvent event) {
        // Without the `boubous.qa.server` system property the command is never registered, so no
        // fixture can be started.
        if (!Boolean.getBoolean("boubous.qa.server")) return;
        // Slots are limited to 1..8, and each slot maps to its own area of the world in `start`.
        event.getDispatcher().register(Commands.m_82127_("boubousblueprintqa")
                .requires(source -> source.m_6761_(4))
                .then(Commands.m_82127_("start").then(Commands.m_82129_("slot", IntegerArgumentType.integer(1, 8))
                        .executes(c -> start(c.getSource(), IntegerArgumentType.getInteger(c, "slot"))))));
    }

    /**
     * `start` calls this as a gate and `write` calls it for every report, so reports only land in
     * a `qa` folder under a server root named `qa-server`. The folder is created on first use.
     */
    private static Path qaDirectory(MinecraftServer server) throws Exception {
        Path root = server.m_6237_().toPath().toAbsolutePath().normalize();
        require(Boolean.getBoolean("boubous.qa.server")
                && root.getFileName().toString().equals("qa-server"),
                "Dedicated qa-server directory and explicit -Dboubous.qa.server=true are required.");
        Path dir = root.resolve("qa");
        Files.createDirectories(dir);
        return dir;
    }

    /**
     * Validates the environment, builds the whole fixture, and then hands off to `tick` by setting
     * `run` and the first phase. It returns 1 on success and 0 on refusal or failure.
     */
    private static int start(CommandSourceStack source, int slot) {
        MinecraftServer server = source.m_81377_();
        if (run != null) {
            source.m_81352_(Component.m_237113_("Un autre test de plan est déjà en cours."));
            return 0;
        }
        // `started` is the server tick counter now; `tick` compares against it for the 600-tick
        // limit on the whole run.
        Run test = new Run(slot, server.m_129921_());
        try {
            qaDirectory(server);
            require(server.m_6846_().m_11309_() == 0,
                    "All other QA players must be disconnected.");
            require(BlueprintGuard.enabled(), "Enable the Boubous plan gate only in this isolated qa-server config.");
            require(ModList.get().isLoaded("portable_blueprints"), "Portable Blueprints is absent.");
            require(ModList.get().isLoaded("minecolonies"), "MineColonies is absent.");
            test.world = server.m_129783_();
            // Each slot gets its own 1024-block strip, for example slot 1 at x=12288 and slot 8 at
            // x=12288+7*1024=19456. The foreign site sits 512 blocks east, still inside the same
            // strip.
            int x = 12288 + (slot - 1) * 1024;
            // The sites sit 48 below the level's height value; `platform` later refuses to build
            // if any of that space is not empty.
            int y = test.world.m_151558_() - 48;
            test.home = new BlockPos(x, y, 12288);
            test.foreign = test.home.m_7918_(512, 0, 0);
            // Both ids are derived from the slot text, so a slot always yields the same owner id.
            // That is why the next check rejects a slot whose owner already has a saved village.
            test.ownerId = UUID.nameUUIDFromBytes(("boubous-blueprint-owner-" + slot)
                    .getBytes(StandardCharsets.UTF_8));
            test.otherId = UUID.nameUUIDFromBytes(("boubous-blueprint-foreign-" + slot)
                    .getBytes(StandardCharsets.UTF_8));
            require(!VillageData.get(server).state.villages.containsKey(test.ownerId.toString()),
                    "This slot already owns a village. Use a fresh slot; the fixture never resets saved progress.");
            // `run` is published only after the read-only checks pass. From here on, `fail` and
            // `finish` own the cleanup of everything created.
            run = test;
            // Chunks are forced before the platforms are built so both sites are loaded and stay
            // loaded during the waiting phases.
            force(test, test.home); force(test, test.foreign);
            // The home platform reaches 12 blocks east to hold the counter at +10 and the owner at
            // +8. The foreign platform reaches 8 blocks east for the neighbour at +5.
            platform(test.world, test.home, 12); platform(test.world, test.foreign, 8);
            test.owner = login(server, test.ownerId, "BoubouPlan" + slot, test.home.m_7918_(8, 0, 0));
            test.other = login(server, test.otherId, "BoubouVoisin" + slot, test.foreign.m_7918_(5, 0, 0));
            // The packet and commands must succeed for ordinary players, so neither fixture player
            // may hold operator rights.
            require(!test.owner.player.m_20310_(2) && !test.other.player.m_20310_(2),
                    "The fixture players must have no operator permission.");
            test.owner.player.m_150109_().m_6211_();
            test.other.player.m_150109_().m_6211_();

            // The counter block is set directly and the Forge place event is then fired by hand
            // with the earlier snapshot. `onBlockPlace` returns true when a handler cancels, so
            // true fails the test.
            BlockPos counter = test.home.m_7918_(10, 0, 0);
            BlockSnapshot before = BlockSnapshot.create(test.world.m_46472_(), test.world, counter);
            test.world.m_7731_(counter, BoubousCore.COMPTOIR.get().m_49966_(), 3);
            require(!ForgeEventFactory.onBlockPlace(test.owner.player, before, Direction.UP),
                    "The physical counter was rejected by its Forge placement handler.");
            // The founding command runs as the owner and must return exactly 1; the village it
            // creates is then read back by owner id.
            require(command(test.owner.player, "boubous definir sentiers_decouvertes Plans_QA_" + slot) == 1,
                    "The physical counter did not found the owner's village.");
            VillageData data = VillageData.get(server);
            RegistryState.Village village = data.state.require(test.ownerId.toString());
            require(village.buildings.containsValue("comptoir"), "No physical counter is registered.");
            // The balance is fixed at 50 and saved. `initialCoins` becomes the baseline that every
            // later price check subtracts from.
            village.coins = 50L;
            data.m_77762_();
            test.initialCoins = village.coins;

            // The plan id carries slot and attempt so each run has its own catalog entry. Price
            // checks use `RegistryState.buildingCost` on the base cost 7 rather than 7 itself,
            // because the village decides the real price.
            test.plan = new Buildings.Plan("qa_abri_" + slot + "_" + test.attempt, "Abri QA à deux blocs",
                    "little_village_life:qa_abri", 7L, "qa_abri", "", 2, 1, 1);
            test.planFile = Buildings.blueprintFile(test.plan);
            Path worldBlueprints = server.m_129843_(LevelResource.f_78182_)
                    .resolve("portable_blueprints").resolve("worn blueprints");
            test.nativeFile = worldBlueprints.resolve(Buildings.blueprintName(test.plan) + ".bp");
            Files.createDirectories(test.planFile.getParent());
            Files.createDirectories(worldBlueprints);
            String json = tinyBlueprint(Buildings.blueprintName(test.plan));
            // Identical JSON goes to the mod's config plan file and to the world's worn-blueprints
            // folder. `CREATE_NEW` makes either write throw if the file already exists, which ends
            // the run.
            Files.writeString(test.planFile, json, StandardCharsets.UTF_8, StandardOpenOption.CREATE_NEW);
            Files.writeString(test.nativeFile, json, StandardCharsets.UTF_8, StandardOpenOption.CREATE_NEW);
            // The plan joins the shared catalog only for this run; `finish` removes it again.
            Buildings.catalog().add(test.plan);
            test.facts.put("source", "Original two-block QA blueprint generated only in isolated qa-server config and world folders.");
            test.facts.put("nativeFile", test.nativeFile.toString());
            test.facts.put("configFile", test.planFile.toString());
            test.facts.put("scope", "Native item useOn, real purchase command, encoded/decoded PB packet, "
                    + "Forge context, native file lookup and native placement queue. Synthetic memory players "
                    + "have no renderer or authenticated network client.");

            // The purchase goes through the real command. Afterwards exactly one price must be
            // gone and no building may be registered yet, since only placement may add it.
            require(command(test.owner.player, "boubous batiment acheter " + test.plan.id()) == 1,
                    "The production building purchase command failed.");
            require(village.coins == test.initialCoins - RegistryState.buildingCost(village, test.plan.cost()),
                    "Plan purchase did not deduct exactly one price.");
            require(!village.buildings.containsValue(test.plan.id()),
                    "A purchase alone incorrectly registered the structure.");
            ItemStack bought = findPlan(test.owner.player, Buildings.blueprintName(test.plan));
            require(!bought.m_41619_(), "The purchased native worn blueprint is missing.");
            // Move the purchased plan out of the inventory into the selected main hand.
            ItemStack held = bought.m_41777_();
            for (int i = 0; i < test.owner.player.m_150109_().f_35974_.size(); i++) {
                if (test.owner.player.m_150109_().f_35974_.get(i) == bought) {
                    test.owner.player.m_150109_().m_6836_(i, ItemStack.f_41583_);
                }
            }
            test.owner.player.m_150109_().f_35977_ = 0;
            test.owner.player.m_21008_(InteractionHand.MAIN_HAND, held);
            require(test.owner.player.m_21205_().m_41720_() == held.m_41720_(),
                    "Cannot hold the purchased plan.");
            // One stone brick and one oak plank are exactly the two blocks in `tinyBlueprint`; the
            // build phase later requires both counts to be zero.
            require(test.owner.player.m_150109_().m_36054_(new ItemStack(Items.f_42018_)),
                    "No slot for stone bricks.");
            require(test.owner.player.m_150109_().m_36054_(new ItemStack(Items.f_42647_)),
                    "No slot for oak planks.");

            // MineColonies is reached only through reflection,
            // `IColonyManager.getInstance().createColony(...)`. The colony is created at the
            // foreign site for the neighbour player.
            Class<?> colonyApi = Class.forName("com.minecolonies.api.colony.IColonyManager");
            Object manager = colonyApi.getMethod("getInstance").invoke(null);
            Object foreignColony = colonyApi.getMethod("createColony",
                    Level.class, BlockPos.class, Player.class, String.class, String.class)
                    .invoke(manager, test.world, test.foreign, test.other.player,
                            "Colonie voisine QA " + slot, "Colonial");
            require(foreignColony != null, "MineColonies rejected the foreign native colony.");
            // The first report is written here, so a run that stalls still leaves a file showing
            // the phase it reached.
            test.phase = "WAIT_FOREIGN_CLAIM";
            write(server, test);
            source.m_288197_(() -> Component.m_237113_("Test natif des plans lancé ; rapport qa/blueprint-native-"
                    + slot + "-" + test.attempt + ".json"), false);
            return 1;
        } catch (Throwable error) { fail(server, test, error); return 0; }
    }

    /**
     * Advances the active run once per server tick, at the END phase only. Each branch returns
     * after doing its work, so at most one phase step happens per tick.
     */
    @SubscribeEvent
    public static void tick(TickEvent.ServerTickEvent event) {
        if (run == null || event.phase != TickEvent.Phase.END) return;
        Run test = run; MinecraftServer server = event.getServer();
        try {
            // The limit counts from `start`, so it covers all three phases together, not each one
            // separately.
            require(server.m_129921_() - test.started < 600, "Blueprint QA exceeded 600 ticks.");
            if (test.phase.equals("WAIT_FOREIGN_CLAIM")) {
                // The colony claim may appear on a later tick, so this phase simply waits until
                // `ColonyAdapter` reports a colony at the foreign position.
                if (ColonyAdapter.at(test.world, test.foreign) == null) return;
                require(java.util.Objects.equals(ColonyAdapter.at(test.world, test.foreign).owner(), test.otherId),
                        "Foreign native claim has the wrong owner.");
                // The owner is placed 5.5 blocks east of the foreign origin and uses the plan on
                // the floor below it. The check that follows requires the item's `nome` tag to
                // match the name written into the blueprint JSON.
                test.owner.player.m_8999_(test.world, test.foreign.m_123341_() + 5.5, test.foreign.m_123342_(),
                        test.foreign.m_123343_() + 0.5, 0F, 0F);
                nativeUseOn(test.owner.player, test.foreign.m_7495_());
                require(test.owner.player.m_21205_().m_41784_().m_128461_("nome")
                        .equals(Buildings.blueprintName(test.plan)), "Native item did not initialize its worn name.");
                sendNativePacket(test);
                // `phaseStarted` restarts here so the refusal phase can measure its own grace
                // period.
                test.phase = "WAIT_FOREIGN_REFUSAL"; test.phaseStarted = server.m_129921_(); write(server, test); return;
            }
            if (test.phase.equals("WAIT_FOREIGN_REFUSAL")) {
                // A 40-tick wait gives the native queue time to act before the code asserts that
                // nothing happened inside the claim.
                if (server.m_129921_() - test.phaseStarted < 40) return;
                RegistryState.Village village = VillageData.get(server).state.require(test.ownerId.toString());
                // A refusal must leave everything unchanged: no blocks, coins still at baseline
                // minus one price, no registered building, and the plan still in the inventory.
                require(blocksPlacedAt(test.world, test.foreign) == 0,
                        "The native queue built inside another player's MineColonies claim.");
                require(village.coins == test.initialCoins - RegistryState.buildingCost(village, test.plan.cost())
                        && !village.buildings.containsValue(test.plan.id()),
                        "A refused foreign build changed money or construction progress.");
                require(!findPlan(test.owner.player, Buildings.blueprintName(test.plan)).m_41619_(),
                        "A refused foreign build consumed the plan.");
                test.facts.put("foreignClaimRejected", true);
                // The owner moves back home and retargets the same item. The `originPos` tag must
                // now contain the home x coordinate before the second packet is sent.
                test.owner.player.m_8999_(test.world, test.home.m_123341_() + 8.5, test.home.m_123342_(), test.home.m_123343_() + 0.5, 0F, 0F);
                nativeUseOn(test.owner.player, test.home.m_7495_());
                require(test.owner.player.m_21205_().m_41784_().m_128461_("originPos")
                        .contains("x=" + test.home.m_123341_()), "Native item did not change the chosen origin.");
                sendNativePacket(test);
                test.phase = "WAIT_NATIVE_BUILD"; test.phaseStarted = server.m_129921_(); write(server, test); return;
            }
            if (!test.phase.equals("WAIT_NATIVE_BUILD")) return;
            // Until both blocks exist, the phase keeps waiting. Construction progress must not
            // appear early, and the report is refreshed every 20 ticks while waiting.
            int placed = blocksPlacedAt(test.world, test.home);
            RegistryState.Village village = VillageData.get(server).state.require(test.ownerId.toString());
            if (placed < 2) {
                require(!village.buildings.containsValue(test.plan.id()),
                        "Construction progress appeared before all native queued blocks existed.");
                if ((server.m_129921_() - test.phaseStarted) % 20 == 0) write(server, test);
                return;
            }
            // Blocks may land before the building is registered, so the final checks also wait for
            // registration.
            if (!village.buildings.containsValue(test.plan.id())) return;
            // `blocksPlacedAt` counts every matching block in its box, so any extra stray block
            // would push the total above 2 and fail here.
            require(placed == 2, "Native blueprint did not place exactly the two fixture materials.");
            require(test.owner.player.m_150109_().m_18947_(Items.f_42018_) == 0
                    && test.owner.player.m_150109_().m_18947_(Items.f_42647_) == 0,
                    "The native builder did not debit exactly the required materials.");
            require(findPlan(test.owner.player, Buildings.blueprintName(test.plan)).m_41619_(),
                    "The one-use worn plan was not consumed after construction.");
            require(village.coins == test.initialCoins - RegistryState.buildingCost(village, test.plan.cost()),
                    "Construction incorrectly changed the purchase price.");
            test.facts.put("nativePlacedBlocks", placed); test.facts.put("coinsBefore", test.initialCoins);
            test.facts.put("coinsAfter", village.coins); test.facts.put("elapsedBuildTicks", server.m_129921_() - test.phaseStarted);
            test.status = "PASS_NATIVE_PACKET_FILE_QUEUE_CLAIM_COST_CONSUMPTION_PROGRESS"; finish(server, test);
        } catch (Throwable error) { fail(server, test, error); }
    }

    /**
     * Builds the packet from a copy of the held item, encodes it, and decodes a fresh instance
     * from the same buffer, so the handler only sees what survived serialization. The buffer is
     * released in `finally` even when encoding throws.
     */
    private static void sendNativePacket(Run test) throws Exception {
        Class<?> type = Class.forName(PACKET);
        ItemStack packetStack = test.owner.player.m_21205_().m_41777_();
        Object original = type.getConstructor(ItemStack.class, boolean.class, boolean.class)
                .newInstance(packetStack, false, true);
        FriendlyByteBuf buffer = new FriendlyByteBuf(io.netty.buffer.Unpooled.buffer());
        Object decoded;
        try {
            type.getMethod("encode", FriendlyByteBuf.class).invoke(original, buffer);
            decoded = type.getConstructor(FriendlyByteBuf.class).newInstance(buffer);
        } finally { buffer.release(); }
        // The Forge context constructor is not public, so reflection builds it around the fixture
        // connection. `getSender` must resolve to the owner, which depends on `login` having
        // registered that connection with the player.
        Constructor<NetworkEvent.Context> constructor = NetworkEvent.Context.class
                .getDeclaredConstructor(Connection.class, NetworkDirection.class, int.class);
        constructor.setAccessible(true);
        NetworkEvent.Context context = constructor.newInstance(test.owner.connection,
                NetworkDirection.PLAY_TO_SERVER, 0);
        require(context.getSender() == test.owner.player,
                "The Forge context did not identify the non-operator fixture player.");
        // `handle` is invoked with a supplier that returns the prepared context, and only a
        // literal `Boolean.TRUE` result counts as accepted.
        Object accepted = type.getMethod("handle", java.util.function.Supplier.class)
                .invoke(decoded, (java.util.function.Supplier<NetworkEvent.Context>) () -> context);
        require(Boolean.TRUE.equals(accepted), "Native PB packet handler refused its encoded packet.");
        test.facts.put("lastPacket", "PB CtoS_CreateStructureByBlueprint encoded, decoded, dispatched through Forge context");
    }

    /**
     * Simulates a click on the top face at the centre of `clickedFloor` with the main hand,
     * calling the held item's own use-on handler directly.
     */
    private static void nativeUseOn(ServerPlayer player, BlockPos clickedFloor) {
        BlockHitResult hit = new BlockHitResult(Vec3.m_82512_(clickedFloor), Direction.UP, clickedFloor, false);
        player.m_21205_().m_41661_(new UseOnContext(player, InteractionHand.MAIN_HAND, hit));
    }

    /**
     * Builds a blueprint one block high and two long on x, with zero offset: stone bricks at x=0
     * and oak planks at x=1. `nome` is the name the item later stores.
     */
    private static String tinyBlueprint(String name) {
        return "{\"nome\":\"" + name + "\",\"altezza\":1,\"lunghezzaX\":2,\"lunghezzaZ\":1,"
                + "\"offset\":{\"f_123285_\":0,\"f_123286_\":0,\"f_123289_\":0},"
                + "\"BlocksData\":{\"0\":{\"x=0,y=0,z=0\":\"<bid>minecraft:stone_bricks</bid>null\",\"x=1,y=0,z=0\":\"<bid>minecraft:oak_planks</bid>null\"}},"
                + "\"NotSolidBlocksData\":{},\"BlocksNBT\":{}}";
    }

    /**
     * Scans a 5x2x5 box (x and z from -2 to 2, y 0 to 1) around `center` and counts the two block
     * types the blueprint places. The platform layer at y-1 lies outside the box, so floor blocks
     * are never counted.
     */
    private static int blocksPlacedAt(ServerLevel world, BlockPos center) {
        int stone = 0, oak = 0;
        for (BlockPos pos : BlockPos.m_121940_(center.m_7918_(-2, 0, -2), center.m_7918_(2, 1, 2))) {
            net.minecraft.world.level.block.Block block = world.m_8055_(pos).m_60734_();
            if (block == net.minecraft.world.level.block.Blocks.f_50222_) stone++;
            if (block == net.minecraft.world.level.block.Blocks.f_50705_) oak++;
        }
        return stone + oak;
    }

    /**
     * Returns the first non-empty stack with a tag whose `blueprint_name` equals `name`, or
     * `ItemStack.f_41583_` when none matches. Callers test the result with `m_41619_`.
     */
    private static ItemStack findPlan(ServerPlayer player, String name) {
        for (ItemStack stack : player.m_150109_().f_35974_) {
            if (!stack.m_41619_() && stack.m_41782_()
                    && name.equals(stack.m_41783_().m_128461_("blueprint_name")))
                return stack;
        }
        return ItemStack.f_41583_;
    }

    /**
     * Runs the text as a command from the player's own source and returns the dispatcher's result;
     * callers treat 1 as success.
     */
    private static int command(ServerPlayer player, String command) {
        return player.f_8924_.m_129892_().m_230957_(
                player.m_20203_().m_81325_(0), command);
    }

    /**
     * Creates an in-memory player, attaches a `QaConnection`, adds it to the player list, sets
     * survival mode and moves it to `pos`. On any failure it removes the player if it was added,
     * closes the channel and rethrows.
     */
    private static Session login(MinecraftServer server, UUID id, String name, BlockPos pos) {
        ServerPlayer player = new ServerPlayer(server, server.m_129783_(), new GameProfile(id, name));
        QaConnection connection = new QaConnection();
        try {
            server.m_6846_().m_11261_(connection, player);
            player.m_143403_(GameType.SURVIVAL);
            player.m_8999_(server.m_129783_(), pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5, 0F, 0F);
            return new Session(player, connection);
        } catch (Throwable error) {
            if (server.m_6846_().m_11314_().contains(player)) {
                server.m_6846_().m_11286_(player);
            }
            connection.closeFixture();
            throw error;
        }
    }

    /**
     * Covers every chunk within 16 blocks of `center`. For x=12288 that is chunks
     * floorDiv(12272,16)=767 to floorDiv(12304,16)=769, so 3x3=9 chunks. Only chunks not already
     * in the level's set are added to `forced`, so `finish` releases only those.
     */
    private static void force(Run test, BlockPos center) {
        for (int cx = Math.floorDiv(center.m_123341_() - 16, 16); cx <= Math.floorDiv(center.m_123341_() + 16, 16); cx++) {
            for (int cz = Math.floorDiv(center.m_123343_() - 16, 16); cz <= Math.floorDiv(center.m_123343_() + 16, 16); cz++) {
                long key = ChunkPos.m_45589_(cx, cz);
                if (!test.world.m_8902_().contains(key)) { test.world.m_8602_(cx, cz, true); test.forced.add(key); }
                test.world.m_6325_(cx, cz);
            }
        }
    }

    /**
     * Checks every position of the box from (-8,-1,-8) to (east,2,8) before placing anything, so
     * one occupied block aborts without changes. Only the bottom layer is then filled: for the
     * home site 21x17=357 blocks.
     */
    private static void platform(ServerLevel world, BlockPos center, int east) {
        BlockPos min = center.m_7918_(-8, -1, -8), max = center.m_7918_(east, 2, 8);
        for (BlockPos pos : BlockPos.m_121940_(min, max)) {
            require(world.m_8055_(pos).m_60795_(), "QA sky platform would overwrite terrain: " + pos);
        }
        for (BlockPos pos : BlockPos.m_121940_(min, center.m_7918_(east, -1, 8))) {
            world.m_7731_(pos, Blocks.f_50069_.m_49966_(), 3);
        }
    }

    /**
     * Failures surface as `IllegalStateException`, which `start` and `tick` catch and pass to
     * `fail`.
     */
    private static void require(boolean condition, String message) {
        if (!condition) throw new IllegalStateException(message);
    }

    /**
     * Reflective calls wrap the real exception, so the cause chain is walked to its root to record
     * a useful message. The full error is still logged together with the current phase.
     */
    private static void fail(MinecraftServer server, Run test, Throwable error) {
        Throwable root = error; while (root.getCause() != null) root = root.getCause();
        test.status = "FAIL"; test.failures.add(root.getClass().getName() + ": " + root.getMessage());
        BoubousCore.LOG.error("Native blueprint QA failed at {}", test.phase, error); finish(server, test);
    }

    /**
     * Releases each created session separately: guard state, the player-list entry and the
     * player's own cleanup call. A cleanup error marks the run FAIL without stopping the rest, and
     * the fixture channel is always closed.
     */
    private static void finish(MinecraftServer server, Run test) {
        for (Session session : Arrays.asList(test.owner, test.other)) {
            if (session == null) continue;
            try {
                BlueprintGuard.abandon(session.player);
                if (server.m_6846_().m_11314_().contains(session.player)) {
                    server.m_6846_().m_11286_(session.player);
                }
                session.player.m_8967_().m_7670_();
            } catch (Throwable error) {
                test.status = "FAIL"; test.failures.add("cleanup: " + error);
            } finally { session.connection.closeFixture(); }
        }
        // Only chunks this run forced are released, so chunks that were already forced stay
        // forced.
        if (test.world != null) for (long key : test.forced) {
            ChunkPos chunk = new ChunkPos(key); test.world.m_8602_(chunk.f_45578_, chunk.f_45579_, false);
        }
        if (test.plan != null) Buildings.catalog().remove(test.plan);
        // `run` is cleared only after the final report is written, which frees `start` for the
        // next slot.
        write(server, test); run = null;
        BoubousCore.LOG.info("Native blueprint QA slot {}: {}", test.slot, test.status);
    }

    /**
     * Rewrites the same per-attempt file each time with the current phase, status, facts and
     * failures. Write errors are only logged, so a report problem never aborts or fails the test
     * itself.
     */
    private static void write(MinecraftServer server, Run test) {
        try {
            java.util.Map<String, Object> report = new java.util.LinkedHashMap<>();
            report.put("schema", 1); report.put("createdUtc", test.createdUtc); report.put("slot", test.slot);
            report.put("attempt", test.attempt); report.put("phase", test.phase); report.put("status", test.status);
            report.put("facts", test.facts); report.put("failures", test.failures);
            Files.writeString(qaDirectory(server).resolve("blueprint-native-" + test.slot + "-"
                    + test.attempt + ".json"), new GsonBuilder().setPrettyPrinting().create().toJson(report),
                    StandardCharsets.UTF_8);
        } catch (Throwable error) {
            BoubousCore.LOG.error("Cannot write native blueprint QA report", error);
        }
    }

    /**
     * Mutable state shared by `start`, `tick`, `fail` and `finish`. `attempt` is the first 8
     * characters of a random UUID and appears in the plan id and the report name.
     */
    private static final class Run {
        final int slot; final int started; final String attempt = UUID.randomUUID().toString().substring(0, 8);
        final String createdUtc = Instant.now().toString(); final Set<Long> forced = new LinkedHashSet<>();
        final Map<String, Object> facts = new LinkedHashMap<>(); final List<String> failures = new ArrayList<>();
        String status = "RUNNING"; String phase = "SETUP"; UUID ownerId, otherId; ServerLevel world;
        BlockPos home, foreign; Session owner, other; Buildings.Plan plan; Path planFile, nativeFile;
        long initialCoins; int phaseStarted;
        Run(int slot, int started) { this.slot = slot; this.started = started; }
    }

    /**
     * Pairs each fixture player with its connection so `finish` can release both together.
     */
    private record Session(ServerPlayer player, QaConnection connection) {}

    /**
     * A connection with no socket. It sits as the `packet_handler` inside an `EmbeddedChannel`
     * pipeline, drops every outgoing packet, answers true to the overridden status query, and
     * reports loopback port 0 as its address.
     */
    private static final class QaConnection extends Connection {
        private final EmbeddedChannel embedded = new EmbeddedChannel(new ChannelInitializer<Channel>() {
            @Override
            protected void initChannel(Channel channel) {
                channel.pipeline().addLast("packet_handler", QaConnection.this);
            }
        });

        /**
         * The shared Forge fixture setup runs first, and the PLAY protocol is set after it.
         */
        QaConnection() {
            super(PacketFlow.SERVERBOUND);
            BoubousServerQa.initializeForgeFixture(this);
            m_129498_(ConnectionProtocol.PLAY);
        }
        @Override public void m_129512_(Packet<?> packet) { }
        @Override public void m_243124_(Packet<?> packet, net.minecraft.network.PacketSendListener listener) { }
        @Override public boolean m_129531_() { return true; }
        @Override public java.net.SocketAddress m_129523_() { return new java.net.InetSocketAddress("127.0.0.1", 0); }

        /**
         * Releases the embedded channel; `login` and `finish` call it so no channel outlives its
         * player.
         */
        void closeFixture() { embedded.finishAndReleaseAll(); }
    }
}
