// Stand-in for MineColonies' IWareHouse: only the members this mod calls.
package com.minecolonies.api.colony.buildings.workerbuildings;

import java.util.List;

import net.minecraft.core.BlockPos;

public interface IWareHouse {
    /** The positions of the racks the warehouse keeps its stock in. */
    List<BlockPos> getContainers();
}
