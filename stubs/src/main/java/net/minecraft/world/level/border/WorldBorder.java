// Stand-in for Minecraft 1.20.1's WorldBorder: only the members this mod calls.
package net.minecraft.world.level.border;

import net.minecraft.core.BlockPos;

/** A square border around 0, 0, as large as the game allows. */
public class WorldBorder {
    private double size = 5.9999968E7;

    /** isWithinBounds: the whole block lies inside. */
    public boolean m_61937_(BlockPos pos) {
        double half = size / 2;
        return pos.m_123341_() >= -half && pos.m_123341_() + 1 <= half
                && pos.m_123343_() >= -half && pos.m_123343_() + 1 <= half;
    }
}
