// Stand-in for MineColonies' IColonyManager: only the members this mod calls.
package com.minecolonies.api.colony;

import java.util.UUID;

import com.minecolonies.core.colony.ColonyManager;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/** The colonies of the running server. */
public interface IColonyManager {
    static IColonyManager getInstance() {
        return ColonyManager.INSTANCE;
    }

    /** The colony whose claim holds the position in that level, or null. */
    IColony getColonyByPosFromWorld(Level level, BlockPos pos);

    /** The colony the player owns in that level, or null. */
    IColony getIColonyByOwner(Level level, UUID owner);

    /** A new colony centred at pos, owned by the player; null if the player owns one or the site is too close to another. */
    IColony createColony(Level level, BlockPos pos, Player player, String name, String style);

    int getMinimumDistanceBetweenTownHalls();
}
