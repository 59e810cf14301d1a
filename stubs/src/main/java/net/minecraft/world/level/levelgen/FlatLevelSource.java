// Stand-in for Minecraft 1.20.1's FlatLevelSource: only the members this mod calls.
package net.minecraft.world.level.levelgen;

import net.minecraft.world.level.levelgen.flat.FlatLevelGeneratorSettings;

/** The generator of a flat world. */
public class FlatLevelSource {
    public FlatLevelSource(FlatLevelGeneratorSettings settings) {
    }
}
