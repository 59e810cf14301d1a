// Stand-in for Minecraft 1.20.1's GameType: only the members this mod calls.
package net.minecraft.world.level;

public enum GameType {
    SURVIVAL("survival"),
    CREATIVE("creative"),
    ADVENTURE("adventure"),
    SPECTATOR("spectator");

    private final String name;

    GameType(String name) { this.name = name; }

    public String getName() { return name; }

    /** isCreative */
    public boolean m_46408_() { return this == CREATIVE; }

    /** isBlockPlacingRestricted: adventure and spectator may not build. */
    public boolean m_46407_() { return this == ADVENTURE || this == SPECTATOR; }
}
