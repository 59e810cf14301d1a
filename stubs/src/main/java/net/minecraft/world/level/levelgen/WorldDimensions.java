// Stand-in for Minecraft 1.20.1's WorldDimensions: only the members this mod calls.
package net.minecraft.world.level.levelgen;

import net.minecraft.core.RegistryAccess;

/** The dimensions of a world being created, with the overworld's generator. */
public record WorldDimensions(FlatLevelSource overworld) {
    /** replaceOverworldGenerator */
    public WorldDimensions m_246747_(RegistryAccess.Frozen access, FlatLevelSource generator) {
        return new WorldDimensions(generator);
    }
}
