// Stand-in for Minecraft 1.20.1's Path: only the members this mod calls.
package net.minecraft.world.level.pathfinder;

/** The way a navigation follows; here a straight walk, so its only node is the target. */
public class Path {
    /** canReach */
    public boolean m_77403_() {
        return true;
    }

    /** getNodeCount */
    public int m_77398_() {
        return 1;
    }

    /** getNextNodeIndex */
    public int m_77399_() {
        return 0;
    }
}
