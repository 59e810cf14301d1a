// Stand-in for Minecraft 1.20.1's WorldPreset: only named as a registry entry type.
package net.minecraft.world.level.levelgen.presets;

/** A kind of world (normal, flat, ...). */
public class WorldPreset {
}
