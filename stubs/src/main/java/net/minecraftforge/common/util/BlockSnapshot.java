// Stand-in for Forge 47's BlockSnapshot: only the members this mod calls.
package net.minecraftforge.common.util;

public class BlockSnapshot {
    private final net.minecraft.world.level.Level level;
    private final net.minecraft.core.BlockPos pos;

    private BlockSnapshot(net.minecraft.world.level.Level level, net.minecraft.core.BlockPos pos) {
        this.level = level;
        this.pos = pos.m_7949_();
    }

    /**
     * Ignores the dimension and captures no block state, unlike Forge's snapshot.
     */
    public static BlockSnapshot create(net.minecraft.resources.ResourceKey<net.minecraft.world.level.Level> dimension,
            net.minecraft.world.level.Level level, net.minecraft.core.BlockPos pos) {
        return new BlockSnapshot(level, pos);
    }

    public net.minecraft.world.level.Level getLevel() {
        return level;
    }

    public net.minecraft.core.BlockPos getPos() {
        return pos;
    }
}
