// Stand-in for Minecraft 1.20.1's WorldCreationContext: only the members this mod calls.
package net.minecraft.client.gui.screens.worldselection;

import net.minecraft.core.RegistryAccess;
import net.minecraft.world.level.levelgen.WorldDimensions;

/** What a new world is made from: the registries and its dimensions. */
public record WorldCreationContext(RegistryAccess.Frozen access, WorldDimensions dimensions) {
    /** worldgenLoadContext */
    public RegistryAccess.Frozen m_246480_() {
        return access;
    }

    /** Changes the dimensions of the world being created. */
    @FunctionalInterface
    public interface DimensionsUpdater {
        WorldDimensions apply(RegistryAccess.Frozen access, WorldDimensions dimensions);
    }
}
