// Stand-in for MineColonies' IColony: only the members this mod calls.
package com.minecolonies.api.colony;

import com.minecolonies.api.colony.managers.interfaces.ICitizenManager;
import com.minecolonies.api.colony.managers.interfaces.ICommonRegisteredStructureManager;
import com.minecolonies.api.colony.managers.interfaces.IRegisteredStructureManager;
import com.minecolonies.api.colony.permissions.IPermissions;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public interface IColony {
    int getID();

    String getName();

    ResourceKey<Level> getDimension();

    BlockPos getCenter();

    IPermissions getPermissions();

    ICommonRegisteredStructureManager getCommonBuildingManager();

    IRegisteredStructureManager getServerBuildingManager();

    ICitizenManager getCitizenManager();
}
