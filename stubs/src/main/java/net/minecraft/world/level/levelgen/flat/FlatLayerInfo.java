// Stand-in for Minecraft 1.20.1's FlatLayerInfo: only the members this mod calls.
package net.minecraft.world.level.levelgen.flat;

import net.minecraft.world.level.block.Block;

/** A layer of a flat world: a block repeated height times. */
public record FlatLayerInfo(int height, Block block) {
}
