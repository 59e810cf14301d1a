// Stand-in for Minecraft 1.20.1's LevelAccessor: only the members this mod calls.
package net.minecraft.world.level;

import java.util.List;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.phys.AABB;

public interface LevelAccessor extends BlockGetter {
    /** isClientSide */
    boolean m_5776_();

    /** getServer: null on the client. */
    MinecraftServer m_7654_();

    /** setBlock with update flags; false when nothing changed. */
    boolean m_7731_(BlockPos pos, BlockState state, int flags);

    /** removeBlock */
    boolean m_7471_(BlockPos pos, boolean moving);

    /** scheduleTick: the block's tick runs after delay game ticks. */
    void m_186460_(BlockPos pos, Block block, int delay);

    /** isLoaded: every chunk is loaded, so only the build height limits it. */
    boolean m_46805_(BlockPos pos);

    /** isEmptyBlock */
    default boolean m_46859_(BlockPos pos) {
        return m_8055_(pos).m_60795_();
    }

    /** getWorldBorder */
    WorldBorder m_6857_();

    /** dimensionType */
    DimensionType m_6042_();

    /** getMinBuildHeight */
    int m_141937_();

    /** getMaxBuildHeight (exclusive) */
    int m_151558_();

    /** getEntities: entities touching the box, except the one given. */
    List<Entity> m_6249_(Entity except, AABB box, Predicate<? super Entity> filter);

    /** getEntitiesOfClass */
    <T extends Entity> List<T> m_6443_(Class<T> type, AABB box, Predicate<? super T> filter);

    /** noCollision: no block collision box meets the box. */
    boolean m_45756_(Entity entity, AABB box);
}
