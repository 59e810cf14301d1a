// Stand-in for Minecraft 1.20.1's SharedConstants: only the members this mod calls.
package net.minecraft;

public final class SharedConstants {
    /** The data version of Minecraft 1.20.1 saves. */
    public static final int WORLD_VERSION = 3465;
    private static final WorldVersion CURRENT = () -> new WorldVersion.DataVersion(WORLD_VERSION);

    /** getCurrentVersion */
    public static WorldVersion m_183709_() {
        return CURRENT;
    }
}
