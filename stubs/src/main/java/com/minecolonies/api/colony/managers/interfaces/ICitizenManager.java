// Stand-in for MineColonies' ICitizenManager: only the members this mod calls.
package com.minecolonies.api.colony.managers.interfaces;

public interface ICitizenManager {
    int getCurrentCitizenCount();
}
