// Stand-in for MineColonies' IRegisteredStructureManager: only the members this mod calls.
package com.minecolonies.api.colony.managers.interfaces;

import java.util.List;

import com.minecolonies.api.colony.buildings.workerbuildings.IWareHouse;

public interface IRegisteredStructureManager {
    List<IWareHouse> getWareHouses();
}
