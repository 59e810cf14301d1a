// Stand-in for Minecraft 1.20.1's DifficultyInstance: only the members this mod calls.
package net.minecraft.world;

/** The local difficulty at a place and time; nothing reads it here. */
public class DifficultyInstance {
    public DifficultyInstance(long dayTime) {
    }
}
