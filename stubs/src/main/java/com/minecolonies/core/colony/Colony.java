// Stand-in for MineColonies' Colony: one colony with its owner, centre, ranks, buildings and citizens.
package com.minecolonies.core.colony;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.colony.buildings.workerbuildings.IWareHouse;
import com.minecolonies.api.colony.managers.interfaces.ICitizenManager;
import com.minecolonies.api.colony.managers.interfaces.ICommonRegisteredStructureManager;
import com.minecolonies.api.colony.managers.interfaces.IRegisteredStructureManager;
import com.minecolonies.api.colony.permissions.Action;
import com.minecolonies.api.colony.permissions.IPermissions;
import com.minecolonies.api.colony.permissions.Rank;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/**
 * The colony is its own permissions, building and citizen manager. It claims the chunks within
 * CLAIM_RADIUS chunks of its centre's chunk. Buildings are kept by hut position with their kind
 * ("townhall", "warehouse"); a warehouse keeps the positions of its racks.
 */
public class Colony implements IColony, IPermissions, ICommonRegisteredStructureManager, IRegisteredStructureManager, ICitizenManager {
    public static final int CLAIM_RADIUS = 4;
    /** The settlers a new colony starts with. */
    public static final int FOUNDING_CITIZENS = 4;

    private final ColonyManager.Data data;
    private final int id;
    private final String name;
    private final ResourceKey<Level> dimension;
    private final BlockPos center;
    private final UUID owner;
    private final Map<UUID, Rank> ranks = new LinkedHashMap<>();
    final Map<BlockPos, String> buildings = new LinkedHashMap<>();
    final Map<BlockPos, List<BlockPos>> racks = new LinkedHashMap<>();
    /**
     * The count stays at the founding value except when load sets it, unlike MineColonies, where
     * citizens are born and die over time.
     */
    private int citizens = FOUNDING_CITIZENS;

    Colony(ColonyManager.Data data, int id, String name, ResourceKey<Level> dimension, BlockPos center, UUID owner) {
        this.data = data;
        this.id = id;
        this.name = name;
        this.dimension = dimension;
        this.center = center;
        this.owner = owner;
    }

    public boolean claims(Level level, BlockPos pos) {
        return level.m_46472_().equals(dimension)
                && Math.abs((pos.m_123341_() >> 4) - (center.m_123341_() >> 4)) <= CLAIM_RADIUS
                && Math.abs((pos.m_123343_() >> 4) - (center.m_123343_() >> 4)) <= CLAIM_RADIUS;
    }

    /** Registers a built hut; false when the position holds one already or a second town hall is asked. */
    public boolean build(BlockPos pos, String kind) {
        // The hut counts as built as soon as it is recorded, unlike MineColonies, where a builder
        // citizen must first construct it.
        if (buildings.containsKey(pos) || kind.equals("townhall") && hasTownHall()) return false;
        buildings.put(pos.m_7949_(), kind);
        if (kind.equals("warehouse")) racks.put(pos.m_7949_(), new ArrayList<>());
        data.m_77762_();
        return true;
    }

    /** Adds a rack to the colony's first warehouse; false without a warehouse. */
    public boolean addRack(BlockPos pos) {
        if (racks.isEmpty()) return false;
        racks.values().iterator().next().add(pos.m_7949_());
        data.m_77762_();
        return true;
    }

    @Override public int getID() { return id; }
    @Override public String getName() { return name; }
    @Override public ResourceKey<Level> getDimension() { return dimension; }
    @Override public BlockPos getCenter() { return center; }
    @Override public IPermissions getPermissions() { return this; }
    @Override public ICommonRegisteredStructureManager getCommonBuildingManager() { return this; }
    @Override public IRegisteredStructureManager getServerBuildingManager() { return this; }
    @Override public ICitizenManager getCitizenManager() { return this; }

    @Override public UUID getOwner() { return owner; }

    @Override
    public boolean hasPermission(Player player, Action action) {
        UUID id = player.m_20148_();
        return (id.equals(owner) ? Rank.OWNER : ranks.getOrDefault(id, Rank.NEUTRAL)).actions().contains(action);
    }

    @Override public Rank getRankOfficer() { return Rank.OFFICER; }

    @Override
    public boolean addPlayer(UUID id, String name, Rank rank) {
        if (id.equals(owner)) return false;
        ranks.put(id, rank);
        data.m_77762_();
        return true;
    }

    @Override public Map<BlockPos, String> getBuildings() { return buildings; }
    @Override public boolean hasTownHall() { return buildings.containsValue("townhall"); }
    @Override public boolean hasWarehouse() { return buildings.containsValue("warehouse"); }

    @Override
    public List<IWareHouse> getWareHouses() {
        List<IWareHouse> warehouses = new ArrayList<>();
        for (List<BlockPos> containers : racks.values()) warehouses.add(() -> List.copyOf(containers));
        return warehouses;
    }

    @Override public int getCurrentCitizenCount() { return citizens; }

    CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.m_128405_("id", id);
        tag.m_128359_("name", name);
        tag.m_128359_("dimension", dimension.m_135782_().toString());
        tag.m_128365_("center", pos(center));
        tag.m_128362_("owner", owner);
        tag.m_128405_("citizens", citizens);
        CompoundTag ranks = new CompoundTag();
        this.ranks.forEach((player, rank) -> ranks.m_128359_(player.toString(), rank.name()));
        tag.m_128365_("ranks", ranks);
        ListTag buildings = new ListTag();
        this.buildings.forEach((pos, kind) -> {
            CompoundTag building = new CompoundTag();
            building.m_128365_("pos", pos(pos));
            building.m_128359_("kind", kind);
            ListTag list = new ListTag();
            for (BlockPos rack : racks.getOrDefault(pos, List.of())) list.add(pos(rack));
            building.m_128365_("racks", list);
            buildings.add(building);
        });
        tag.m_128365_("buildings", buildings);
        return tag;
    }

    static Colony load(ColonyManager.Data data, CompoundTag tag) {
        Colony colony = new Colony(data, tag.m_128451_("id"), tag.m_128461_("name"),
                ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation(tag.m_128461_("dimension"))),
                pos(tag.m_128469_("center")), tag.m_128342_("owner"));
        colony.citizens = tag.m_128451_("citizens");
        CompoundTag ranks = tag.m_128469_("ranks");
        for (String player : ranks.m_128431_()) colony.ranks.put(UUID.fromString(player), Rank.byName(ranks.m_128461_(player)));
        ListTag buildings = tag.m_128437_("buildings", 10);
        for (int i = 0; i < buildings.size(); i++) {
            CompoundTag building = buildings.m_128728_(i);
            BlockPos pos = pos(building.m_128469_("pos"));
            colony.buildings.put(pos, building.m_128461_("kind"));
            if (building.m_128461_("kind").equals("warehouse")) {
                List<BlockPos> racks = new ArrayList<>();
                ListTag list = building.m_128437_("racks", 10);
                for (int r = 0; r < list.size(); r++) racks.add(pos(list.m_128728_(r)));
                colony.racks.put(pos, racks);
            }
        }
        return colony;
    }

    private static CompoundTag pos(BlockPos pos) {
        CompoundTag tag = new CompoundTag();
        tag.m_128405_("x", pos.m_123341_());
        tag.m_128405_("y", pos.m_123342_());
        tag.m_128405_("z", pos.m_123343_());
        return tag;
    }

    private static BlockPos pos(CompoundTag tag) {
        return new BlockPos(tag.m_128451_("x"), tag.m_128451_("y"), tag.m_128451_("z"));
    }
}
