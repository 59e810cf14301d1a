// Stand-in for MineColonies' ICommonRegisteredStructureManager: only the members this mod calls.
package com.minecolonies.api.colony.managers.interfaces;

import java.util.Map;

import net.minecraft.core.BlockPos;

public interface ICommonRegisteredStructureManager {
    /** The colony's buildings by hut position (the value names the building). */
    Map<BlockPos, ?> getBuildings();

    boolean hasTownHall();

    boolean hasWarehouse();
}
