// Stand-in for Minecraft 1.20.1's ComparatorBlock: it reads the analog signal of the block behind
// it and keeps it as its output strength (the power property).
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

/** FACING points to the block it reads; its output goes the other way. */
public class ComparatorBlock extends HorizontalDirectionalBlock {
    /** The output strength, 0 to 15. */
    public static final IntegerProperty POWER = IntegerProperty.m_61631_("power", 0, 15);

    public ComparatorBlock(Properties properties) {
        super(properties);
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(f_54117_, POWER);
    }

    /** Placed with its back to the player: it reads the block on the player's side and outputs away. */
    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        return m_49966_().m_61124_(f_54117_, context.getHorizontalDirection().getOpposite());
    }

    @Override
    public void m_6807_(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean moving) {
        if (!oldState.m_60713_(this)) level.m_186460_(pos, this, 2);
    }

    /** Forge's onNeighborChange: when the block behind may give another signal, it reads again after its delay. */
    public void onNeighborChange(BlockState state, Level level, BlockPos pos, BlockPos neighbor) {
        if (neighbor.equals(pos.m_121945_(state.m_61143_(f_54117_)))) level.m_186460_(pos, this, 2);
    }

    /** Reads the block behind: its analog signal when it has one, else 0. */
    @Override
    public void m_213897_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        BlockPos back = pos.m_121945_(state.m_61143_(f_54117_));
        BlockState behind = level.m_8055_(back);
        int signal = behind.m_60734_().m_7278_(behind) ? Math.max(0, Math.min(15, behind.m_60734_().m_6782_(behind, level, back))) : 0;
        if (signal != state.m_61143_(POWER)) level.m_7731_(pos, state.m_61124_(POWER, signal), 2);
    }
}
