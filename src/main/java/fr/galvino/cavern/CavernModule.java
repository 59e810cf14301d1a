/*
 * Registers the cavern blocks and items and runs a per-player, per-day mine expedition in the
 * DIMENSION level. Placing MINE_ENTRANCE near the player's village records its position in that
 * player's CavernData.Run. enter then resets the run on a new day, generates the current floor
 * through CavernRooms and teleports the player to CavernLayout's arrival point. anchor handles
 * rope descents and the return to the surface. The place, break, interact and tick handlers
 * confine players to their own current room and send them up otherwise. Run changes are saved
 * through CavernData.flush, with one bit per floor in generatedMask and spawnedMask.
 */
package fr.galvino.cavern;

import com.mojang.brigadier.CommandDispatcher;

import fr.galvino.core.BoubousCore;
import fr.galvino.core.ColonyAdapter;
import fr.galvino.core.RegistryState;
import fr.galvino.core.VillageData;
import fr.galvino.core.VillageText;

import net.minecraft.advancements.Advancement;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

@Mod.EventBusSubscriber(modid = "little_village_life")
public final class CavernModule
{
    /**
     * Key of the cavern level: world() resolves it, and every handler compares the player's
     * current level key against it.
     */
    public static final ResourceKey<Level> DIMENSION = ResourceKey.m_135785_(
            Registries.f_256858_,
            new ResourceLocation("little_village_life", "cavernes"));

    /**
     * The deferred registers hold the suppliers below until register attaches them to a bus, so
     * none of the RegistryObject fields can be resolved with get() before that.
     */
    private static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(
            ForgeRegistries.BLOCKS,
            "little_village_life");
    private static final DeferredRegister<Item> ITEMS = DeferredRegister.create(
            ForgeRegistries.ITEMS,
            "little_village_life");

    public static final RegistryObject<Block> MINE_ENTRANCE = BLOCKS.register(
            "entree_cavernes",
            MineEntranceBlock::new);
    public static final RegistryObject<Block> ROPE_ANCHOR = BLOCKS.register(
            "ancrage_corde",
            RopeAnchorBlock::new);
    /**
     * The ore block copies the properties of an existing vanilla block, while the entrance and
     * anchor use their own block classes.
     */
    public static final RegistryObject<Block> SPARKSTONE_ORE = BLOCKS.register(
            "minerai_sparkstone",
            () -> new Block(BlockBehaviour.Properties.m_60926_(Blocks.f_152474_)));

    /**
     * The BlockItem suppliers call get() on their block only when the item is built, after the
     * block registry has been filled.
     */
    public static final RegistryObject<Item> ENTRANCE_ITEM = ITEMS.register(
            "entree_cavernes",
            () -> new BlockItem(MINE_ENTRANCE.get(), new Item.Properties()));
    /**
     * anchor requires this item in the main hand and takes one per descent, unless
     * player.m_7500_() is true.
     */
    public static final RegistryObject<Item> ROPE = ITEMS.register(
            "corde_expedition",
            () -> new Item(new Item.Properties().m_41487_(64)));
    public static final RegistryObject<Item> SPARKSTONE = ITEMS.register(
            "sparkstone",
            () -> new Item(new Item.Properties().m_41487_(64)));
    public static final RegistryObject<Item> SPARKSTONE_ORE_ITEM = ITEMS.register(
            "minerai_sparkstone",
            () -> new BlockItem(SPARKSTONE_ORE.get(), new Item.Properties()));

    /**
     * Holds only static members and is never instantiated.
     */
    private CavernModule()
    {
    }

    /**
     * Both deferred registers must be attached here before any of the block or item fields can be
     * used.
     */
    public static void register(IEventBus modEventBus)
    {
        BLOCKS.register(modEventBus);
        ITEMS.register(modEventBus);
    }

    // In-game day index, based on the overworld game time (24000 ticks per day).
    private static long day(MinecraftServer server)
    {
        // floorDiv keeps day boundaries exact for every tick value: 47999 gives day 1, 48000 gives
        // day 2, and -1 gives day -1 rather than 0.
        return Math.floorDiv(server.m_129783_().m_46468_(), 24000L);
    }

    private static ServerLevel world(MinecraftServer server)
    {
        // A missing cavern level raises IllegalStateException, which enter and anchor log through
        // their RuntimeException branch instead of treating it as a plain refusal.
        ServerLevel level = server.m_129880_(DIMENSION);
        if (level == null)
        {
            throw new IllegalStateException(VillageText.source("text.little_village_life.server.a0536c267d82"));
        }
        return level;
    }

    private static void requirePlayer(ServerPlayer player)
    {
        // Fake players and players for whom m_5833_() is true fail this check and receive the
        // given message.
        RegistryState.check(!(player instanceof FakePlayer)
                && !player.m_5833_(),
                VillageText.source("text.little_village_life.server.d411e0fc63a7"));
    }

    /**
     * Runs every condition a player must meet to use an entrance at pos and returns their village.
     * Callers wrap it in a catch, because any failed check ends the call.
     */
    private static RegistryState.Village requireTown(ServerPlayer player, BlockPos pos)
    {
        requirePlayer(player);

        // The village is found through BoubousCore.owner(player) rather than the player's own
        // UUID.
        RegistryState.Village village = VillageData.get(player.f_8924_).state.require(
                BoubousCore.owner(player));
        // The village needs at least one building whose value is "comptoir". The player must also
        // be in the village's level, compared as resource-location strings.
        RegistryState.check(village.buildings.containsValue("comptoir"),
                VillageText.source("text.little_village_life.server.96462ee93467"));
        RegistryState.check(village.dimension.equals(player.m_9236_().m_46472_()
                        .m_135782_().toString()),
                VillageText.source("text.little_village_life.server.eb419fbf248e"));

        // Must be within 96 blocks horizontally and 48 vertically of the village center.
        long dx = (long) pos.m_123341_() - village.x;
        long dz = (long) pos.m_123343_() - village.z;
        // The coordinates are widened to long so the squares cannot overflow. For example, pos
        // x=130, z=10 against a center at 0,0 gives 16900+100=17000, which is above 9216 and is
        // refused.
        RegistryState.check(dx * dx + dz * dz <= 96L * 96L
                        && Math.abs(pos.m_123342_() - village.y) <= 48,
                VillageText.source("text.little_village_life.server.b0d9df87ea2b"));
        // ColonyAdapter validates the site last, only after the distance and building checks have
        // passed.
        ColonyAdapter.validateSite(player, pos);
        return village;
    }

    /**
     * Runs at lowest priority, after the other listeners. Any placement inside the cavern level is
     * cancelled, whoever does it, so rooms can only lose blocks there, never gain them.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void placed(BlockEvent.EntityPlaceEvent event)
    {
        if (event.getLevel() instanceof ServerLevel level
                && level.m_46472_().equals(DIMENSION))
        {
            if (event.getEntity() instanceof ServerPlayer player)
            {
                BoubousCore.tell(player, VillageText.source("text.little_village_life.server.425be2aa9d29"));
            }
            event.setCanceled(true);
            return;
        }
        // Outside the cavern, only MINE_ENTRANCE placements are handled. Every other block passes
        // untouched.
        if (!event.getPlacedBlock().m_60713_(MINE_ENTRANCE.get()))
        {
            return;
        }
        // Entrances placed by non-players or fake players are cancelled outright.
        if (!(event.getEntity() instanceof ServerPlayer player)
                || player instanceof FakePlayer)
        {
            event.setCanceled(true);
            return;
        }
        try
        {
            requireTown(player, event.getPos());
            CavernData data = CavernData.get(player.f_8924_);
            // data.run is used here, while every other method reads runs.get and handles a null
            // result.
            CavernData.Run run = data.run(player.m_20148_());
            // Each player has a single recorded entrance. A new one is allowed if nothing is
            // recorded yet, or the old spot no longer holds MINE_ENTRANCE, or it is the very same
            // position in the same level. An unresolvable recorded level always refuses.
            if (!run.entranceDimension.isBlank())
            {
                ServerLevel former = level(player.f_8924_, run.entranceDimension);
                BlockPos old = new BlockPos(run.entranceX, run.entranceY, run.entranceZ);
                RegistryState.check(former != null && (!former.m_8055_(old).m_60713_(MINE_ENTRANCE.get())
                                || former.m_46472_().equals(player.m_9236_().m_46472_())
                                && old.equals(event.getPos())),
                        VillageText.source("text.little_village_life.server.8b922cfc2d39"));
            }
            // The new entrance replaces the old record and is flushed before the confirmation. If
            // any earlier check failed, nothing is written.
            run.entranceDimension = player.m_9236_().m_46472_().m_135782_().toString();
            run.entranceX = event.getPos().m_123341_();
            run.entranceY = event.getPos().m_123342_();
            run.entranceZ = event.getPos().m_123343_();
            data.flush(player.f_8924_);
            BoubousCore.tell(player, VillageText.source("text.little_village_life.server.277f76920792")
                    + player.m_36316_().getName()
                    + VillageText.source("text.little_village_life.server.75f3f9d188ea"));
        }
        catch (RuntimeException failure)
        {
            // Any runtime failure, refused checks included, cancels the placement and shows the
            // message in red through the §c prefix.
            event.setCanceled(true);
            BoubousCore.tell(player, "\u00a7c" + failure.getMessage());
        }
    }

    /**
     * Runs at lowest priority. In the cavern, a break is allowed only inside the breaker's own
     * room for a run dated today or later, on a generated floor whose marker exists. Even there,
     * the three block types listed below can never be broken.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void broken(BlockEvent.BreakEvent event)
    {
        if (!(event.getPlayer() instanceof ServerPlayer player))
        {
            return;
        }
        if (player.m_9236_().m_46472_().equals(DIMENSION))
        {
            CavernData.Run run = CavernData.get(player.f_8924_)
                    .runs.get(player.m_20148_());
            // A run dated before today loses all break rights until enter resets it.
            boolean ownCurrentRoom = run != null && run.day >= day(player.f_8924_)
                    && run.generated(run.floor)
            && CavernRooms.hasMarker(player.m_284548_(), run, run.floor)
                && CavernLayout.contains(run.slot, run.floor, event.getPos());
            boolean protectedBlock = event.getState().m_60713_(Blocks.f_50752_)
                    || event.getState().m_60713_(ROPE_ANCHOR.get())
                    || event.getState().m_60713_(Blocks.f_50087_);
            if (!ownCurrentRoom || protectedBlock)
            {
                event.setCanceled(true);
            }
            return;
        }
        // Outside the cavern, only entrance breaks are checked. An entrance recorded in another
        // player's run can't be broken, while the owner and unrecorded entrances break normally.
        // Breaking clears no record; placed later accepts a new entrance because the old spot no
        // longer holds MINE_ENTRANCE.
        if (!event.getState().m_60713_(MINE_ENTRANCE.get()))
        {
            return;
        }
        for (CavernData.Run run : CavernData.get(player.f_8924_).runs.values())
        {
            if (run.entranceDimension.equals(player.m_9236_().m_46472_()
                            .m_135782_().toString())
                    && run.entranceX == event.getPos().m_123341_()
                    && run.entranceY == event.getPos().m_123342_()
                    && run.entranceZ == event.getPos().m_123343_()
                    && !run.owner.equals(player.m_20148_()))
            {
                event.setCanceled(true);
                BoubousCore.tell(player, VillageText.source("text.little_village_life.server.2ad47a8dcf82"));
                return;
            }
        }
    }

    /**
     * Runs at HIGH priority, ahead of normal listeners. In the cavern, right-clicks outside the
     * player's valid current room are cancelled with a FAIL result; elsewhere nothing is changed.
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void interact(PlayerInteractEvent.RightClickBlock event)
    {
        if (event.getEntity() instanceof ServerPlayer player
                && player.m_9236_().m_46472_().equals(DIMENSION))
        {
            CavernData.Run run = CavernData.get(player.f_8924_)
                    .runs.get(player.m_20148_());
            if (run == null || run.day < day(player.f_8924_)
                    || !run.generated(run.floor)
            || !CavernRooms.hasMarker(player.m_284548_(), run, run.floor)
                    || !CavernLayout.contains(run.slot, run.floor, event.getPos()))
            {
                event.setCanceled(true);
                event.setCancellationResult(InteractionResult.FAIL);
            }
        }
    }

    /**
     * Takes the player through the entrance at entrance to their run's current floor. It must be
     * exactly the entrance recorded in their run, in the same level, and must still be a
     * MINE_ENTRANCE block.
     */
    static void enter(ServerPlayer player, BlockPos entrance)
    {
        try
        {
            requireTown(player, entrance);
            RegistryState.check(player.m_9236_().m_8055_(entrance)
                            .m_60713_(MINE_ENTRANCE.get()),
                    VillageText.source("text.little_village_life.server.f7bdff765c36"));
            CavernData data = CavernData.get(player.f_8924_);
            CavernData.Run run = data.runs.get(player.m_20148_());
            RegistryState.check(run != null && run.entranceDimension.equals(player.m_9236_()
                            .m_46472_().m_135782_().toString())
                            && run.entranceX == entrance.m_123341_()
                            && run.entranceY == entrance.m_123342_()
                            && run.entranceZ == entrance.m_123343_(),
                    VillageText.source("text.little_village_life.server.e6194cf3ba52"));

            ServerLevel cave = world(player.f_8924_);
            // previousDay is read before the reset so the renewal award can detect that one
            // happened. A negative stored day never earns it.
            long previousDay = run.day;
            // The order is needed: reset first so floor is 1 and the masks are clear, then build
            // that floor, then teleport onto its arrival point.
            resetIfNewDay(player.f_8924_, cave, data, run);
            ensureFloor(player.f_8924_, cave, data, run, run.floor);
            travel(player, cave, CavernLayout.arrival(run.slot, run.floor));
            // Floor awards are granted again on each entry. For example, entering at floor 5
            // grants entree, palier_2 and palier_4.
            if (previousDay >= 0 && previousDay < run.day)
            {
                award(player, "renouveau");
            }
            award(player, "entree");
            if (run.floor >= 2)
            {
                award(player, "palier_2");
            }
            if (run.floor >= 4)
            {
                award(player, "palier_4");
            }
            if (run.floor >= 8)
            {
                award(player, "palier_8");
            }
            BoubousCore.tell(player, VillageText.source("text.little_village_life.server.576f7bb23fe4")
                    + run.floor
                    + VillageText.source("text.little_village_life.server.06972a95dd2c")
                    + VillageText.source("text.little_village_life.server.2cb7c90ed88e"));
        }
        catch (IllegalArgumentException refusal)
        {
            // An IllegalArgumentException is treated as an expected refusal and only shown to the
            // player. Any other runtime failure is also logged with its stack trace.
            BoubousCore.tell(player, "\u00a7c" + refusal.getMessage());
        }
        catch (RuntimeException failure)
        {
            BoubousCore.LOG.error("Entrée de mine refusée pour {}",
                    player.m_36316_().getName(), failure);
            BoubousCore.tell(player, VillageText.source("text.little_village_life.server.ce8b2694c13b")
                    + failure.getMessage());
        }
    }

    /**
     * Handles a rope anchor at anchor in the cavern. The room's return anchor sends the player up;
     * its descent anchor takes them one floor down. Any other anchor is refused.
     */
    static void anchor(ServerPlayer player, BlockPos anchor)
    {
        try
        {
            requirePlayer(player);
            RegistryState.check(player.m_9236_().m_46472_().equals(DIMENSION),
                    VillageText.source("text.little_village_life.server.9fc4d64faf81"));
            CavernData data = CavernData.get(player.f_8924_);
            CavernData.Run run = data.runs.get(player.m_20148_());
            RegistryState.check(run != null && run.day >= day(player.f_8924_)
                            && run.generated(run.floor)
                    && CavernRooms.hasMarker(player.m_284548_(), run, run.floor)
                            && CavernLayout.contains(run.slot, run.floor, anchor),
                    VillageText.source("text.little_village_life.server.36f980a42379"));

            // The return anchor is checked before the rope, so going back up never needs or uses a
            // rope.
            if (anchor.equals(CavernLayout.returnAnchor(run.slot, run.floor)))
            {
                returnSurface(player, run);
                award(player, "retour");
                return;
            }

            RegistryState.check(anchor.equals(CavernLayout.descentAnchor(run.slot, run.floor)),
                    VillageText.source("text.little_village_life.server.72033d0c0610"));
            // The last floor has no deeper room, so the descent stops here with a message and no
            // rope is taken.
            if (run.floor == CavernLayout.FLOORS)
            {
                BoubousCore.tell(player, VillageText.source("text.little_village_life.server.4a47263f0d4d"));
                return;
            }

            // The stack in the main hand is both checked and shrunk. When player.m_7500_() is
            // true, no rope is required or consumed.
            ItemStack held = player.m_21205_();
            RegistryState.check(player.m_7500_()
                            || held.m_150930_(ROPE.get()),
                    VillageText.source("text.little_village_life.server.2fb8e939be08"));

            int next = run.floor + 1;
            ServerLevel cave = world(player.f_8924_);
            // The next floor is generated before the rope is taken or the floor changed. A
            // generation failure therefore leaves the run on its current floor with the rope kept.
            ensureFloor(player.f_8924_, cave, data, run, next);
            if (!player.m_7500_())
            {
                held.m_41774_(1);
            }
            // For example, from floor 3: next is 4, the run saves floor 4, the player moves to
            // floor 4's arrival point and earns palier_4.
            run.floor = next;
            data.flush(player.f_8924_);
            travel(player, cave, CavernLayout.arrival(run.slot, next));
            if (next == 2 || next == 4 || next == 8)
            {
                award(player, "palier_" + next);
            }
            BoubousCore.tell(player, VillageText.source("text.little_village_life.server.2736f18dc4cf")
                    + next
                    + VillageText.source("text.little_village_life.server.fcb808937054"));
        }
        catch (IllegalArgumentException refusal)
        {
            BoubousCore.tell(player, "\u00a7c" + refusal.getMessage());
        }
        catch (RuntimeException failure)
        {
            BoubousCore.LOG.error("Descente de mine refusée pour {}",
                    player.m_36316_().getName(), failure);
            BoubousCore.tell(player, "\u00a7c" + failure.getMessage());
        }
    }

    /**
     * Does nothing while run.day is today or later. Otherwise it clears every generated floor and
     * flushes after each one, so the saved masks match the rooms actually removed if a later floor
     * fails. It then moves the run to today at floor 1 with empty masks.
     */
    private static void resetIfNewDay(MinecraftServer server, ServerLevel cave,
                                      CavernData data, CavernData.Run run)
    {
        long now = day(server);
        if (run.day >= now)
        {
            return;
        }
        for (int floor = 1; floor <= CavernLayout.FLOORS; floor++)
        {
            if (run.generated(floor))
            {
                CavernRooms.clear(cave, run, floor);
                // Bit n of each mask stands for floor n, and bit 0 stays unused because floors
                // start at 1. For example, floor 3 is 1 << 3 = 8. Int shifts keep floors distinct
                // only up to 31.
                run.generatedMask &= ~(1 << floor);
                run.spawnedMask &= ~(1 << floor);
                data.flush(server);
            }
        }
        run.day = now;
        run.floor = 1;
        run.generatedMask = 0;
        run.spawnedMask = 0;
        data.flush(server);
    }

    /**
     * Keeps the mask bit and the marker in the level in agreement. A generated floor without a
     * marker, or an ungenerated floor with one, throws instead of building again. A missing floor
     * is generated and flushed before threats are considered.
     */
    private static void ensureFloor(MinecraftServer server, ServerLevel cave,
                                    CavernData data, CavernData.Run run, int floor)
    {
        boolean marker = CavernRooms.hasMarker(cave, run, floor);
        if (run.generated(floor))
        {
            if (!marker)
            {
                throw new IllegalStateException(VillageText.source("text.little_village_life.server.a38000866531"));
            }
        }
        else
        {
            if (marker)
            {
                throw new IllegalStateException(VillageText.source("text.little_village_life.server.f63656326b1e"));
            }
            CavernRooms.generate(cave, run, floor);
            run.generatedMask |= 1 << floor;
            data.flush(server);
        }

        // The spawned bit is set and saved before spawnThreats runs, so a failure while spawning
        // does not cause a second spawn on the next entry.
        if (!run.spawned(floor))
        {
            run.spawnedMask |= 1 << floor;
            data.flush(server);
            CavernRooms.spawnThreats(cave, run, floor);
        }
    }

    private static void travel(ServerPlayer player, ServerLevel level, BlockPos feet)
    {
        // Adding 0.5 to x and z puts the player in the middle of the block column; the player's
        // own current values are passed as the last two arguments.
        player.m_8999_(level, feet.m_123341_() + 0.5D, feet.m_123342_(), feet.m_123343_() + 0.5D,
                player.m_146908_(), player.m_146909_());
    }

    private static void award(ServerPlayer player, String name)
    {
        // Looks up little_village_life:cavernes/<name> and grants its "palier" criterion. A name
        // with no loaded advancement is skipped silently.
        Advancement advancement = player.f_8924_.m_129889_()
                .m_136041_(new ResourceLocation("little_village_life", "cavernes/" + name));
        if (advancement != null)
        {
            player.m_8960_().m_135988_(advancement, "palier");
        }
    }

    private static ServerLevel level(MinecraftServer server, String dimension)
    {
        // Returns null for a null, blank or malformed identifier, since the ResourceLocation
        // constructor throws on invalid characters, and for a level the server does not have.
        if (dimension == null || dimension.isBlank())
        {
            return null;
        }
        try
        {
            return server.m_129880_(ResourceKey.m_135785_(Registries.f_256858_,
                    new ResourceLocation(dimension)));
        }
        catch (RuntimeException badId)
        {
            return null;
        }
    }

    private static void returnSurface(ServerPlayer player, CavernData.Run run)
    {
        // Picks a center in order: the recorded entrance, if its level still holds MINE_ENTRANCE
        // there; else the owner's village center; else the overworld spawn point. The run itself
        // is not changed.
        ServerLevel destination = level(player.f_8924_, run.entranceDimension);
        BlockPos center = new BlockPos(run.entranceX, run.entranceY, run.entranceZ);
        if (destination == null || !destination.m_8055_(center)
                .m_60713_(MINE_ENTRANCE.get()))
        {
            RegistryState.Village village = VillageData.get(player.f_8924_).state.villages.get(
                    BoubousCore.owner(player));
            if (village != null)
            {
                destination = level(player.f_8924_, village.dimension);
                center = new BlockPos(village.x, village.y, village.z);
            }
        }
        if (destination == null)
        {
            destination = player.f_8924_.m_129783_();
            center = destination.m_220360_();
        }

        // If no free spot is found around the chosen center, one retry is made around the
        // overworld spawn before giving up with an exception.
        BlockPos safe = safeReturn(destination, center);
        if (safe == null)
        {
            destination = player.f_8924_.m_129783_();
            safe = safeReturn(destination, destination.m_220360_());
        }
        if (safe == null)
        {
            throw new IllegalStateException(VillageText.source("text.little_village_life.server.01f210e2c9a7"));
        }
        travel(player, destination, safe);
    }

    // Looks for two air blocks above a sturdy floor near the given center.
    private static BlockPos safeReturn(ServerLevel level, BlockPos center)
    {
        // Scans squares growing to radius 4, testing heights 1 to 4 above center, and returns the
        // first match. For example, with center y=64, radius 0 tests feet at y 65 to 68 before any
        // neighbour. Inner squares are scanned again at each radius.
        for (int radius = 0; radius <= 4; radius++)
        {
            for (int dx = -radius; dx <= radius; dx++)
            {
                for (int dz = -radius; dz <= radius; dz++)
                {
                    for (int dy = 1; dy <= 4; dy++)
                    {
                        BlockPos feet = center.m_7918_(dx, dy, dz);
                        BlockPos below = feet.m_7495_();
                        // The feet and head blocks must pass m_60795_, and the block below must
                        // pass m_60783_ on its upward face.
                        if (level.m_8055_(feet).m_60795_()
                                && level.m_8055_(feet.m_7494_()).m_60795_()
                                && level.m_8055_(below)
                                        .m_60783_(level, below, Direction.UP))
                        {
                            return feet;
                        }
                    }
                }
            }
        }
        return null;
    }

    @SubscribeEvent
    public static void commands(RegisterCommandsEvent event)
    {
        CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();
        // Registers /boubousmine. With no argument it reports the caller's floor and run day.
        // retour sends the caller to the surface. qa, limited to permission level 2, prints the
        // run's slot, day, floor and generatedMask, then lists each floor whose mask bit disagrees
        // with its marker.
        dispatcher.register(Commands.m_82127_("boubousmine")
                .executes(ctx ->
                {
                    ServerPlayer player = ctx.getSource().m_81375_();
                    CavernData.Run run = CavernData.get(player.f_8924_)
                            .runs.get(player.m_20148_());
                    BoubousCore.tell(player,
                            run == null ? VillageText.source("text.little_village_life.server.c9afa88505fb")
                            : VillageText.source("text.little_village_life.server.a6d91e92a045") + run.floor
                                    + VillageText.source("text.little_village_life.server.c88893ae407a")
                                    + run.day
                                    + VillageText.source("text.little_village_life.server.4d7cf5fa2658"));
                    return 1;
                })
                .then(Commands.m_82127_("retour").executes(ctx ->
                {
                    ServerPlayer player = ctx.getSource().m_81375_();
                    // retour is refused outside the cavern and without a run, but it checks
                    // neither the day nor the room, so it also works after the run has expired.
                    RegistryState.check(player.m_9236_().m_46472_().equals(DIMENSION),
                            VillageText.source("text.little_village_life.server.efcccc6de1ac"));
                    CavernData.Run run = CavernData.get(player.f_8924_)
                            .runs.get(player.m_20148_());
                    RegistryState.check(run != null,
                            VillageText.source("text.little_village_life.server.069bae4c7b14"));
                    returnSurface(player, run);
                    return 1;
                }))
                .then(Commands.m_82127_("qa").requires(source -> source.m_6761_(2))
                        .executes(ctx ->
                        {
                            ServerPlayer player = ctx.getSource().m_81375_();
                            CavernData.Run run = CavernData.get(player.f_8924_)
                                    .runs.get(player.m_20148_());
                            RegistryState.check(run != null,
                                    VillageText.source("text.little_village_life.server.4e2680bce304"));
                            // For example, with floors 1 and 2 generated the mask is 2+4=6, shown
                            // in hex as 6.
                            ServerLevel cave = world(player.f_8924_);
                            BoubousCore.tell(player,
                                    VillageText.source("text.little_village_life.server.fc6f4566c909")
                                            + run.slot
                                            + VillageText.source("text.little_village_life.server.ece2fbb2c4d5")
                                            + run.day
                                            + VillageText.source("text.little_village_life.server.ec28de818fc6")
                                            + run.floor
                                            + " mask=" + Integer.toHexString(run.generatedMask));
                            for (int floor = 1; floor <= CavernLayout.FLOORS; floor++)
                            {
                                boolean marker = CavernRooms.hasMarker(cave, run, floor);
                                if (run.generated(floor) != marker)
                                {
                                    BoubousCore.tell(player,
                                            VillageText.source("text.little_village_life.server.ad902fb49138")
                                                    + floor
                                                    + VillageText.source("text.little_village_life.server.0ced42222053")
                                                    + run.generated(floor)
                                                    + VillageText.source("text.little_village_life.server.ee67feeff57f")
                                                    + marker);
                                }
                            }
                            return 1;
                        })));
    }

    @SubscribeEvent
    public static void serverTick(TickEvent.ServerTickEvent event)
    {
        // Runs once every 20 server ticks, in the END phase, and checks only players standing in
        // the cavern level.
        if (event.phase != TickEvent.Phase.END
                || event.getServer().m_129921_() % 20 != 0)
        {
            return;
        }
        CavernData data = CavernData.get(event.getServer());
        long today = day(event.getServer());
        for (ServerPlayer player : event.getServer().m_6846_().m_11314_())
        {
            if (!player.m_9236_().m_46472_().equals(DIMENSION))
            {
                continue;
            }
            CavernData.Run run = data.runs.get(player.m_20148_());
            // A player in the cavern with no run is moved to a free spot near the overworld spawn,
            // and stays put if none is found.
            if (run == null)
            {
                BlockPos spawn = event.getServer().m_129783_().m_220360_();
                BlockPos safe = safeReturn(event.getServer().m_129783_(), spawn);
                if (safe != null)
                {
                    travel(player, event.getServer().m_129783_(), safe);
                }
                continue;
            }
            // Players in a valid room of a current run are left alone. Anyone else is sent to the
            // surface, whether the day expired, the marker is gone or they stand outside their
            // floor's bounds. Those with an expired day get one message, all other cases a second.
            if (run.day >= today && run.generated(run.floor)
                    && CavernRooms.hasMarker(player.m_284548_(), run, run.floor)
                    && CavernLayout.contains(run.slot, run.floor, player.m_20183_()))
            {
                continue;
            }
            try
            {
                returnSurface(player, run);
                BoubousCore.tell(player, run.day < today
                        ? VillageText.source("text.little_village_life.server.c04767cd7765")
                        : VillageText.source("text.little_village_life.server.ee4a30a99ec8"));
            }
            catch (RuntimeException failure)
            {
                // A failure is logged for that player alone, and the loop carries on with the
                // remaining players.
                BoubousCore.LOG.error("Retour de caverne impossible pour {}",
                        player.m_36316_().getName(), failure);
            }
        }
    }
}
