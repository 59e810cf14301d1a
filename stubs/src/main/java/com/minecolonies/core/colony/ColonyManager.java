// Stand-in for MineColonies' ColonyManager: the colonies of the running server, saved with the overworld.
package com.minecolonies.core.colony;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.colony.IColonyManager;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraftforge.server.ServerLifecycleHooks;

/** One colony per owner; a new colony's centre stays MINIMUM_DISTANCE blocks (x and z) from the others in its level. */
public class ColonyManager implements IColonyManager {
    public static final ColonyManager INSTANCE = new ColonyManager();
    public static final int MINIMUM_DISTANCE = 256;

    /** The colonies, as the overworld's saved data "minecolonies". */
    public static final class Data extends SavedData {
        final Map<Integer, Colony> colonies = new LinkedHashMap<>();

        @Override
        public CompoundTag m_7176_(CompoundTag tag) {
            ListTag list = new ListTag();
            for (Colony colony : colonies.values()) list.add(colony.save());
            tag.m_128365_("colonies", list);
            return tag;
        }

        static Data load(CompoundTag tag) {
            Data data = new Data();
            ListTag list = tag.m_128437_("colonies", 10);
            for (int i = 0; i < list.size(); i++) {
                Colony colony = Colony.load(data, list.m_128728_(i));
                data.colonies.put(colony.getID(), colony);
            }
            return data;
        }
    }

    private static Data data() {
        return ServerLifecycleHooks.getCurrentServer().m_129783_().m_8895_().m_164861_(Data::load, Data::new, "minecolonies");
    }

    @Override
    public Colony getColonyByPosFromWorld(Level level, BlockPos pos) {
        for (Colony colony : data().colonies.values()) if (colony.claims(level, pos)) return colony;
        return null;
    }

    @Override
    public Colony getIColonyByOwner(Level level, UUID owner) {
        for (Colony colony : data().colonies.values())
            if (colony.getOwner().equals(owner) && colony.getDimension().equals(level.m_46472_())) return colony;
        return null;
    }

    @Override
    public IColony createColony(Level level, BlockPos pos, Player player, String name, String style) {
        Data data = data();
        for (Colony colony : data.colonies.values()) {
            if (colony.getOwner().equals(player.m_20148_())) return null;
            if (colony.getDimension().equals(level.m_46472_()) && Math.hypot(colony.getCenter().m_123341_() - pos.m_123341_(),
                    colony.getCenter().m_123343_() - pos.m_123343_()) < MINIMUM_DISTANCE) return null;
        }
        Colony colony = new Colony(data, data.colonies.size() + 1, name, level.m_46472_(), pos.m_7949_(), player.m_20148_());
        data.colonies.put(colony.getID(), colony);
        data.m_77762_();
        return colony;
    }

    @Override
    public int getMinimumDistanceBetweenTownHalls() {
        return MINIMUM_DISTANCE;
    }
}
