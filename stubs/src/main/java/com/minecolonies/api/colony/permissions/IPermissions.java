// Stand-in for MineColonies' IPermissions: only the members this mod calls.
package com.minecolonies.api.colony.permissions;

import java.util.UUID;

import net.minecraft.world.entity.player.Player;

/** Who owns a colony and what each player may do in it (unlisted players are neutral). */
public interface IPermissions {
    UUID getOwner();

    boolean hasPermission(Player player, Action action);

    Rank getRankOfficer();

    /** Lists the player with the rank; false for the owner, whose rank stays. */
    boolean addPlayer(UUID id, String name, Rank rank);
}
