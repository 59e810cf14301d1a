// Stand-in for Minecraft 1.20.1's DifficultyInstance: only the members this mod calls.
package net.minecraft.world;

/** The local difficulty at a place and time; only the level's day time is kept. */
public class DifficultyInstance {
    private final long dayTime;

    public DifficultyInstance(long dayTime) {
        this.dayTime = dayTime;
    }

    public long dayTime() {
        return dayTime;
    }
}
