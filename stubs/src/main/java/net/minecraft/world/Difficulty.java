// Stand-in for Minecraft 1.20.1's Difficulty: only the members this mod calls.
package net.minecraft.world;

public enum Difficulty {
    PEACEFUL, EASY, NORMAL, HARD;

    /** byName: the difficulty of that lower-case name, or null. */
    public static Difficulty m_19031_(String name) {
        for (Difficulty difficulty : values()) if (difficulty.name().equalsIgnoreCase(name)) return difficulty;
        return null;
    }
}
