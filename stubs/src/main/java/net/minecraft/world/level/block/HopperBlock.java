// Stand-in for Minecraft 1.20.1's HopperBlock: a hopper turned down or sideways, whose menu opens on use.
package net.minecraft.world.level.block;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.entity.HopperBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.BlockHitResult;

/**
 * Unlike Minecraft's hopper, this stub keeps the default false for analog output, so a comparator
 * reads 0, and redstone never locks it.
 */
public class HopperBlock extends BaseEntityBlock {
    /** FACING: where the hopper puts its items. */
    public static final DirectionProperty FACING = DirectionProperty.create("facing",
            List.of(Direction.DOWN, Direction.NORTH, Direction.SOUTH, Direction.WEST, Direction.EAST));

    public HopperBlock(Properties properties) {
        super(properties);
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        // Only FACING is defined; Minecraft's hopper also has an ENABLED property.
        builder.m_61104_(FACING);
    }

    /** Into the clicked block: down when a top or bottom face was clicked, else away from the clicked face. */
    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        Direction into = context.m_43719_().getOpposite();
        return m_49966_().m_61124_(FACING, into.getAxis() == Direction.Axis.Y ? Direction.DOWN : into);
    }

    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new HopperBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type) {
        return level.f_46443_ ? null : m_152132_(type, BlockEntityType.HOPPER, HopperBlockEntity::tick);
    }

    /** Opens the hopper's menu. */
    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        if (level.f_46443_) return InteractionResult.SUCCESS;
        // Minecraft also awards an inspect-hopper statistic here; this stub does not.
        if (level.m_7702_(pos) instanceof HopperBlockEntity hopper && player instanceof ServerPlayer opener) opener.m_5893_(hopper);
        return InteractionResult.CONSUME;
    }

    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moving) {
        // Minecraft also tells nearby comparators after dropping the contents; this stub does not.
        if (!state.m_60713_(newState.m_60734_()) && level.m_7702_(pos) instanceof HopperBlockEntity hopper) Containers.dropContents(level, pos, hopper);
        super.m_6810_(state, level, pos, newState, moving);
    }
}
