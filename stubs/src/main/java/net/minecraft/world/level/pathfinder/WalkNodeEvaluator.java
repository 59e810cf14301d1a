// Stand-in for Minecraft 1.20.1's WalkNodeEvaluator: only the members this mod calls.
package net.minecraft.world.level.pathfinder;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.VoxelShape;

public class WalkNodeEvaluator {
    /**
     * getBlockPathTypeStatic: BLOCKED when the space has a collision shape, WATER when it holds
     * water, WALKABLE when the block below has a collision shape to stand on, else OPEN.
     */
    public static BlockPathTypes m_77604_(BlockGetter level, BlockPos pos) {
        BlockState state = level.m_8055_(pos);
        if (!state.m_60812_(level, pos).m_83281_()) return BlockPathTypes.BLOCKED;
        if (state.m_60819_().m_205070_(FluidTags.f_13131_)) return BlockPathTypes.WATER;
        BlockPos below = pos.m_7495_();
        return level.m_8055_(below).m_60812_(level, below).m_83281_() ? BlockPathTypes.OPEN : BlockPathTypes.WALKABLE;
    }

    /** getFloorLevel: the height a mob stands at in pos, from the top of the block below. */
    public static double m_77611_(BlockGetter level, BlockPos pos) {
        BlockPos below = pos.m_7495_();
        VoxelShape shape = level.m_8055_(below).m_60812_(level, below);
        return below.m_123342_() + (shape.m_83281_() ? 0.0 : shape.m_83297_(Direction.Axis.Y));
    }
}
