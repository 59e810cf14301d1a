// Stand-in for Minecraft 1.20.1's BedBlock: only the members this mod calls.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/** A two-block bed: the placed block is the foot, the head goes one step towards FACING. */
public class BedBlock extends HorizontalDirectionalBlock {
    /** PART */
    public static final EnumProperty<BedPart> f_49440_ = BlockStateProperties.BED_PART;
    private static final VoxelShape SHAPE = m_49796_(0, 0, 0, 16, 9, 16);

    public BedBlock(Properties properties) {
        super(properties);
        m_49959_(f_49792_.m_61090_().m_61124_(f_49440_, BedPart.FOOT));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(f_54117_, f_49440_);
    }

    @Override
    public boolean isIn(TagKey<Block> tag) {
        return tag.equals(BlockTags.f_13038_);
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    /** getStateForPlacement: the foot, facing the placer's way, when the head's place beyond it is free. */
    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        Direction facing = context.m_43723_() == null ? Direction.NORTH : context.m_43723_().m_6350_();
        BlockPos head = context.m_8083_().m_121945_(facing);
        return context.m_43725_().m_8055_(head).m_60795_() ? m_49966_().m_61124_(f_54117_, facing) : null;
    }

    @Override
    public void m_6402_(Level level, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack) {
        if (!level.f_46443_) {
            level.m_7731_(pos.m_121945_(state.m_61143_(f_54117_)), state.m_61124_(f_49440_, BedPart.HEAD), 3);
        }
    }

    /** onRemove: the other half goes too (without drops), so a broken bed gives back one bed. */
    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moving) {
        super.m_6810_(state, level, pos, newState, moving);
        if (newState.m_60713_(this)) return;
        Direction facing = state.m_61143_(f_54117_);
        BlockPos other = pos.m_121945_(state.m_61143_(f_49440_) == BedPart.FOOT ? facing : facing.getOpposite());
        if (level.m_8055_(other).m_60713_(this)) level.m_7731_(other, Blocks.f_50016_.m_49966_(), 3);
    }
}
