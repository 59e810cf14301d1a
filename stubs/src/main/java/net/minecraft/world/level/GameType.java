// Stand-in for Minecraft 1.20.1's GameType: only the members this mod calls.
package net.minecraft.world.level;

public enum GameType {
    SURVIVAL,
    CREATIVE,
    ADVENTURE,
    SPECTATOR;

    /** isBlockPlacingRestricted: adventure and spectator may not build. */
    public boolean m_46407_() { return this == ADVENTURE || this == SPECTATOR; }
}
