// Stand-in for Minecraft 1.20.1's DimensionType: only the members this mod calls.
package net.minecraft.world.level.dimension;

/**
 * The kind of a dimension. f_223549_ is hasSkyLight; minY and height give the build range
 * [minY, minY + height).
 */
public record DimensionType(boolean f_223549_, int minY, int height) {
    /** The overworld kind: sky light, blocks from -64 to 319. */
    public static final DimensionType OVERWORLD = new DimensionType(true, -64, 384);
}
