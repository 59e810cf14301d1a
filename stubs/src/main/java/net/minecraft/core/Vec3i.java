// Stand-in for Minecraft 1.20.1's Vec3i: only the members this mod calls.
package net.minecraft.core;

import net.minecraft.world.phys.Vec3;

/**
 * Integer block coordinates. Equal vectors hash alike, and they sort by y, then z, then x, so (5,
 * 0, 9) comes before (0, 1, 0).
 */
public class Vec3i implements Comparable<Vec3i> {
    private int x;
    private int y;
    private int z;

    public Vec3i(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /** getX */
    public int m_123341_() {
        return x;
    }

    /** getY */
    public int m_123342_() {
        return y;
    }

    /** getZ */
    public int m_123343_() {
        return z;
    }

    /** distToCenterSqr: squared distance from the block's centre to the point. */
    public double m_203193_(Vec3 point) {
        double dx = x + 0.5 - point.f_82479_, dy = y + 0.5 - point.f_82480_, dz = z + 0.5 - point.f_82481_;
        return dx * dx + dy * dy + dz * dz;
    }

    /** toShortString: "x, y, z". */
    public String m_123344_() {
        return x + ", " + y + ", " + z;
    }

    @Override
    public boolean equals(Object o) {
        return o == this || o instanceof Vec3i v && v.x == x && v.y == y && v.z == z;
    }

    @Override
    public int hashCode() {
        return (y + z * 31) * 31 + x;
    }

    @Override
    public int compareTo(Vec3i other) {
        if (y != other.y) return Integer.compare(y, other.y);
        if (z != other.z) return Integer.compare(z, other.z);
        return Integer.compare(x, other.x);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{x=" + x + ", y=" + y + ", z=" + z + "}";
    }
}
