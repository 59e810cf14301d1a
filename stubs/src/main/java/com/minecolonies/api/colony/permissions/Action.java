// Stand-in for MineColonies' permission Action: only the actions this mod asks about.
package com.minecolonies.api.colony.permissions;

public enum Action {
    PLACE_BLOCKS, BREAK_BLOCKS
}
