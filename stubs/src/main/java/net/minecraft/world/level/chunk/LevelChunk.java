// Stand-in for Minecraft 1.20.1's LevelChunk: only the members this mod calls.
package net.minecraft.world.level.chunk;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.TickingBlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/** A view of one 16x16 column; the level itself keeps the blocks. */
public class LevelChunk {
    private final int x;
    private final int z;

    public LevelChunk(Level level, int x, int z) {
        this.x = x;
        this.z = z;
    }

    @Override
    public String toString() {
        return "LevelChunk[" + x + ", " + z + "]";
    }

    /** Runs a block entity's ticker while the block entity is in place and its block fits. */
    public static class BoundTickingBlockEntity<T extends BlockEntity> implements TickingBlockEntity {
        private final T blockEntity;
        private final BlockEntityTicker<T> ticker;

        public BoundTickingBlockEntity(T blockEntity, BlockEntityTicker<T> ticker) {
            this.blockEntity = blockEntity;
            this.ticker = ticker;
        }

        /** tick */
        @Override
        public void m_142224_() {
            Level level = blockEntity.m_58904_();
            if (blockEntity.m_58901_() || level == null) return;
            BlockPos pos = blockEntity.m_58899_();
            BlockState state = level.m_8055_(pos);
            if (blockEntity.m_58903_().m_155262_(state)) ticker.m_155252_(level, pos, state, blockEntity);
        }

        @Override
        public boolean isRemoved() {
            return blockEntity.m_58901_();
        }
    }
}
