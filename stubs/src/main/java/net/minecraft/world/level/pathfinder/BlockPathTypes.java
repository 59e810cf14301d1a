// Stand-in for Minecraft 1.20.1's BlockPathTypes: only the members this mod calls.
package net.minecraft.world.level.pathfinder;

/** What a walking mob finds in a block space. */
public enum BlockPathTypes {
    BLOCKED, OPEN, WALKABLE, WATER, DOOR_OPEN, RAIL
}
