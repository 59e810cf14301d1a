/*
 * Bridges this mod's villages to MineColonies colonies through reflection, so it only runs when
 * the mod is loaded and never links against its classes directly. manager() loads and caches the
 * core interface classes; at() and owned() turn a raw colony into the Colony record through
 * view(). Site checks, the town-hall event handlers and the status commands all build on those
 * lookups. refresh() copies colony facts into a Village, and warehouse() then trusts those flags
 * before scanning rack inventories. Every reflective failure goes through warn(), which logs only
 * the first one.
 */
package fr.galvino.core;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.items.IItemHandler;
import net.minecraftforge.registries.ForgeRegistries;

public final class ColonyAdapter {
    /**
     * Immutable snapshot of a colony, where dimension is the dimension key's location as a string
     * so it can be compared with Village.dimension.
     */
    public record Colony(int id, String name, String dimension, BlockPos center, UUID owner) {}
    public record StockLine(String item, long count) {}
    /**
     * Result of a warehouse scan, where partial is true when some containers, the level or the
     * colony could not be read.
     */
    public record WarehouseView(int warehouses, int containers, int loadedRacks, int unavailableRacks,
            long loadedItems, List<StockLine> topItems, boolean partial) {}
    private static Class<?> managerApi;
    private static Class<?> colonyApi;
    private static Class<?> permissionApi;
    private static Class<?> actionApi;
    private static Class<?> commonBuildingsApi;
    private static Class<?> serverBuildingsApi;
    private static Class<?> warehouseApi;
    private static Class<?> rackApi;
    private static Class<?> citizensApi;
    /**
     * Latches after the first warning so repeated failures log once per server run.
     */
    private static boolean warned;
    /**
     * Loads the manager, colony and permission interfaces only on the first call, then resolves
     * the singleton on each call. Other methods use colonyApi and permissionApi directly, so they
     * rely on one of manager(), at() or owned() having run before them.
     */
    private static Object manager() throws ReflectiveOperationException {
        if (managerApi == null) {
            managerApi = Class.forName("com.minecolonies.api.colony.IColonyManager");
            colonyApi = Class.forName("com.minecolonies.api.colony.IColony");
            permissionApi = Class.forName("com.minecolonies.api.colony.permissions.IPermissions");
        }
        return managerApi.getMethod("getInstance").invoke(null);
    }

    /**
     * A null colony maps to null. Otherwise the owner comes from the colony's permissions object
     * and the other fields come from one getter call each.
     */
    private static Colony view(Object colony) throws ReflectiveOperationException {
        if (colony == null) return null;
        Object permissions = colonyApi.getMethod("getPermissions").invoke(colony);
        UUID owner = (UUID) permissionApi.getMethod("getOwner").invoke(permissions);
        ResourceKey<?> dimension = (ResourceKey<?>) colonyApi.getMethod("getDimension").invoke(colony);
        return new Colony((Integer) colonyApi.getMethod("getID").invoke(colony),
                Objects.toString(colonyApi.getMethod("getName").invoke(colony)),
                dimension.m_135782_().toString(),
                (BlockPos) colonyApi.getMethod("getCenter").invoke(colony), owner);
    }

    /**
     * A missing mod counts as no colony. A reflective failure is logged and rethrown as
     * IllegalArgumentException, so site checks reject the position instead of passing it.
     */
    public static Colony at(Level level, BlockPos pos) {
        if (!ModList.get().isLoaded("minecolonies")) return null;
        try {
            Object manager = manager();
            return view(managerApi.getMethod("getColonyByPosFromWorld", Level.class, BlockPos.class)
                    .invoke(manager, level, pos));
        } catch (ReflectiveOperationException error) {
            warn(error);
            throw new IllegalArgumentException(VillageText.source("text.little_village_life.server.8f2739398344"));
        }
    }

    /**
     * Returns the owner's colony only if its recorded owner equals the requested UUID and its
     * dimension string matches the level's. Reflective errors go to the caller.
     */
    public static Colony owned(Level level, UUID owner) throws ReflectiveOperationException {
        if (!ModList.get().isLoaded("minecolonies")) return null;
        Object manager = manager();
        Colony colony = view(managerApi.getMethod("getIColonyByOwner", Level.class, UUID.class)
                .invoke(manager, level, owner));
        return colony != null && owner.equals(colony.owner)
                && level.m_46472_().m_135782_().toString().equals(colony.dimension)
                ? colony : null;
    }

    private static void warn(Exception error) {
        if (!warned) {
            warned = true;
            BoubousCore.LOG.warn("MineColonies ownership verification unavailable; no shared permissions granted", error);
        }
    }

    /**
     * Positions outside any colony pass. Inside one, the village owner must be the colony owner
     * before anyone is considered, and a player who is not that owner also needs the colony's own
     * build rights.
     */
    public static void validateSite(ServerPlayer player, BlockPos pos) {
        Colony colony = at(player.m_9236_(), pos);
        if (colony == null) return;
        RegistryState.check(UUID.fromString(BoubousCore.owner(player)).equals(colony.owner),
                VillageText.source("text.little_village_life.server.c0111909d507"));
        if (player.m_20148_().equals(colony.owner)) return;
        RegistryState.check(hasNativeBuildPermission(player, pos),
                VillageText.source("text.little_village_life.coop.error.colony_permissions"));
    }

    /**
     * Requires both PLACE_BLOCKS and BREAK_BLOCKS. Any failure, including a missing Action class
     * or a null result, reads as no permission. managerApi is read before manager() runs, which
     * works because validateSite reaches this only after at() has loaded it.
     */
    private static boolean hasNativeBuildPermission(ServerPlayer player, BlockPos pos) {
        try {
            Object raw = managerApi.getMethod("getColonyByPosFromWorld", Level.class, BlockPos.class)
                    .invoke(manager(), player.m_9236_(), pos);
            if (raw == null) return false;
            Object permissions = colonyApi.getMethod("getPermissions").invoke(raw);
            if (actionApi == null) actionApi = Class.forName("com.minecolonies.api.colony.permissions.Action");
            Method check = permissionApi.getMethod("hasPermission", Player.class, actionApi);
            Object place = actionApi.getField("PLACE_BLOCKS").get(null);
            Object breakBlocks = actionApi.getField("BREAK_BLOCKS").get(null);
            return Boolean.TRUE.equals(check.invoke(permissions, player, place))
                    && Boolean.TRUE.equals(check.invoke(permissions, player, breakBlocks));
        } catch (ReflectiveOperationException | RuntimeException error) {
            warn(error);
            return false;
        }
    }

    public static void validateArea(ServerPlayer player, BlockPos min, BlockPos max) {
        // Probes one point per 16-block cell at min's height. Each point is the cell's lower
        // corner, clamped up to min. For example, x from 10 to 40 gives cells 0, 1 and 2, probed
        // at x 10, 16 and 32.
        for (int x = Math.floorDiv(min.m_123341_(), 16); x <= Math.floorDiv(max.m_123341_(), 16); x++)
            for (int z = Math.floorDiv(min.m_123343_(), 16); z <= Math.floorDiv(max.m_123343_(), 16); z++)
                validateSite(player, new BlockPos(Math.max(min.m_123341_(), x * 16), min.m_123342_(),
                        Math.max(min.m_123343_(), z * 16)));
    }

    /**
     * Handles a placed MineColonies town hall block. A player who is not the mayor, or a site that
     * fails validation, cancels the placement and gets the message in red.
     */
    public static void townHall(BlockEvent.EntityPlaceEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        String id = Objects.toString(ForgeRegistries.BLOCKS.getKey(event.getPlacedBlock().m_60734_()));
        if (!id.equals("minecolonies:blockhuttownhall")) return;
        try {
            CooperationCommands.requireMayor(player);
            Buildings.validateSite(player, event.getPos());
        } catch (IllegalArgumentException error) {
            event.setCanceled(true); BoubousCore.tell(player, "§c" + error.getMessage());
        }
    }

    /**
     * Runs the same check on a right-click with the town hall item, before any block exists. It
     * validates both the clicked block and the position next to it on the clicked face, because
     * either may become the placement spot.
     */
    public static void beforeTownHall(PlayerInteractEvent.RightClickBlock event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        String id = Objects.toString(ForgeRegistries.ITEMS.getKey(event.getItemStack().m_41720_()));
        if (!id.equals("minecolonies:blockhuttownhall")) return;
        try {
            CooperationCommands.requireMayor(player);
            Buildings.validateSite(player, event.getPos());
            if (event.getFace() != null) Buildings.validateSite(player, event.getPos().m_121945_(event.getFace()));
        } catch (IllegalArgumentException error) {
            event.setCanceled(true); BoubousCore.tell(player, "§c" + error.getMessage());
        }
    }

    /**
     * Resets every colony field except colonyVerified, which callers set on their own.
     */
    private static void clear(RegistryState.Village village) {
        village.colonyLinked = false; village.colonyTownHall = false; village.colonyWarehouse = false;
        village.colonyCitizens = 0; village.colonyBuildings = 0; village.colonyId = -1;
        village.colonyName = ""; village.colonyDimension = "";
    }

    private static void ensureStatusApi() throws ClassNotFoundException {
        // commonBuildingsApi serves as the load marker for all three status classes, since they
        // are assigned together.
        if (commonBuildingsApi != null) return;
        commonBuildingsApi = Class.forName("com.minecolonies.api.colony.managers.interfaces.ICommonRegisteredStructureManager");
        serverBuildingsApi = Class.forName("com.minecolonies.api.colony.managers.interfaces.IRegisteredStructureManager");
        citizensApi = Class.forName("com.minecolonies.api.colony.managers.interfaces.ICitizenManager");
    }

    public static void refresh(MinecraftServer server, RegistryState.Village village) {
        // Clears first so each early return leaves no stale link.
        clear(village);
        if (!ModList.get().isLoaded("minecolonies")) { village.colonyVerified = false; return; }
        try {
            ServerLevel level = server.m_129880_(ResourceKey.m_135785_(Registries.f_256858_,
                    new ResourceLocation(village.dimension)));
            // colonyVerified is false only when the check itself could not run. Finding no colony
            // still counts as verified.
            if (level == null) { village.colonyVerified = false; return; }
            Colony colony = owned(level, UUID.fromString(village.owner));
            village.colonyVerified = true;
            // Only link a colony whose center lies within 256 blocks of the village
            if (colony == null || Math.hypot(colony.center.m_123341_() - village.x,
                    colony.center.m_123343_() - village.z) > 256) return;
            ensureStatusApi();
            // The Colony record holds no handle to the live colony, so it is fetched again to read
            // the building and citizen managers.
            Object raw = managerApi.getMethod("getIColonyByOwner", Level.class, UUID.class)
                    .invoke(manager(), level, UUID.fromString(village.owner));
            Object buildings = colonyApi.getMethod("getCommonBuildingManager").invoke(raw);
            Object citizens = colonyApi.getMethod("getCitizenManager").invoke(raw);
            village.colonyTownHall = (Boolean) commonBuildingsApi.getMethod("hasTownHall").invoke(buildings);
            village.colonyWarehouse = (Boolean) commonBuildingsApi.getMethod("hasWarehouse").invoke(buildings);
            village.colonyBuildings = ((Map<?, ?>) commonBuildingsApi.getMethod("getBuildings").invoke(buildings)).size();
            village.colonyCitizens = (Integer) citizensApi.getMethod("getCurrentCitizenCount").invoke(citizens);
            village.colonyLinked = true; village.colonyId = colony.id; village.colonyName = colony.name;
            village.colonyDimension = colony.dimension;
        } catch (ReflectiveOperationException | RuntimeException error) {
            // A failure partway through wipes any fields that were already copied, so a
            // half-filled link is never left behind.
            clear(village); village.colonyVerified = false; warn(error);
        }
    }

    public static WarehouseView warehouse(ServerPlayer player) {
        RegistryState.Village village = BoubousCore.data(player).state.require(BoubousCore.owner(player));
        // Depends on flags from an earlier refresh(). Without a linked colony that has both a town
        // hall and a warehouse, the result is an empty view that is not marked partial.
        if (!village.colonyVerified || !village.colonyLinked
                || !village.colonyTownHall || !village.colonyWarehouse)
            return new WarehouseView(0, 0, 0, 0, 0, List.of(), false);
        try {
            ensureStatusApi();
            if (warehouseApi == null) warehouseApi = Class.forName("com.minecolonies.api.colony.buildings.workerbuildings.IWareHouse");
            if (rackApi == null) rackApi = Class.forName("com.minecolonies.api.tileentities.AbstractTileEntityRack");
            ServerLevel level = player.f_8924_.m_129880_(ResourceKey.m_135785_(Registries.f_256858_,
                    new ResourceLocation(village.dimension)));
            if (level == null) return new WarehouseView(0, 0, 0, 0, 0, List.of(), true);
            Object manager = manager();
            Object raw = managerApi.getMethod("getIColonyByOwner", Level.class, UUID.class)
                    .invoke(manager, level, UUID.fromString(village.owner));
            if (raw == null) return new WarehouseView(0, 0, 0, 0, 0, List.of(), true);
            Object buildings = colonyApi.getMethod("getServerBuildingManager").invoke(raw);
            List<?> warehouses = (List<?>) serverBuildingsApi.getMethod("getWareHouses").invoke(buildings);
            Map<String, Long> stock = new HashMap<>();
            // Lets a container listed by several warehouses be counted and read once.
            Set<BlockPos> seen = new HashSet<>();
            int containers = 0, loaded = 0, unavailable = 0, scanned = 0; long items = 0; boolean partial = false;
            for (Object warehouse : warehouses) {
                if (!warehouseApi.isInstance(warehouse)) continue;
                for (Object location : (List<?>) warehouseApi.getMethod("getContainers").invoke(warehouse)) {
                    if (!(location instanceof BlockPos pos) || !seen.add(pos)) continue;
                    containers++;
                    // At most 128 containers are read per call; the rest count as unavailable
                    if (++scanned > 128) { partial = true; unavailable++; continue; }
                    // Containers in unloaded chunks, containers without a rack block entity, and
                    // containers whose inventory is not an IItemHandler all count as unavailable.
                    if (!level.m_46805_(pos)) { unavailable++; partial = true; continue; }
                    Object blockEntity = level.m_7702_(pos);
                    if (!rackApi.isInstance(blockEntity)) { unavailable++; partial = true; continue; }
                    Object inventory = rackApi.getMethod("getInventory").invoke(blockEntity);
                    if (!(inventory instanceof IItemHandler handler)) { unavailable++; partial = true; continue; }
                    loaded++;
                    for (int slot = 0; slot < handler.getSlots(); slot++) {
                        ItemStack stack = handler.getStackInSlot(slot);
                        if (stack.m_41619_()) continue;
                        // The total counts every non-empty stack, even one whose item has no
                        // registry key and so is left out of the per-item stock.
                        items += stack.m_41613_();
                        ResourceLocation key = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
                        if (key != null) stock.merge(key.toString(), (long) stack.m_41613_(), Long::sum);
                    }
                }
            }
            // Keeps the 8 largest item totals in descending order. Ties come in HashMap order,
            // which is not fixed.
            List<StockLine> top = stock.entrySet().stream().sorted(Map.Entry.<String, Long>comparingByValue().reversed())
                    .limit(8L).map(entry -> new StockLine(entry.getKey(), entry.getValue())).toList();
            // The warehouse count is the raw list size, so it includes entries skipped by the
            // IWareHouse test.
            return new WarehouseView(warehouses.size(), containers, loaded, unavailable, items, top, partial);
        } catch (ReflectiveOperationException | RuntimeException error) {
            warn(error); return new WarehouseView(0, 0, 0, 0, 0, List.of(), true);
        }
    }

    public static void show(ServerPlayer player) {
        VillageData data = BoubousCore.data(player);
        RegistryState.Village village = data.state.require(BoubousCore.owner(player));
        // Refreshes before building the message, so the text reflects the colony state now rather
        // than stored values.
        refresh(player.f_8924_, village); data.m_77762_();
        if (village.colonyLinked) BoubousCore.tell(player, "§6" + village.name + " : " + village.colonyName
                + VillageText.source("text.little_village_life.server.0af817424b9e") + village.colonyId + VillageText.source("text.little_village_life.server.528b0d0be6c1")
                + (village.colonyTownHall
                ? VillageText.source("text.little_village_life.server.8e94d9146ab1") : VillageText.source("text.little_village_life.server.c2297297d211")) + " · "
                + village.colonyCitizens + VillageText.source("text.little_village_life.server.b2f1f5b11c5e") + village.colonyBuildings
                + VillageText.source("text.little_village_life.server.31363d9111de"));
        else BoubousCore.tell(player, village.colonyVerified ? VillageText.source("text.little_village_life.server.3d983e141aa0") : VillageText.source("text.little_village_life.server.6885e61b8683"));
        BoubousCore.tell(player, VillageText.source("text.little_village_life.server.66073c58591f"));
    }

}
