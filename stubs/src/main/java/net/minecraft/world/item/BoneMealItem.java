// Stand-in for Minecraft 1.20.1's BoneMealItem: only what growing a crop needs.
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.state.BlockState;

/** Used on a crop that is not ripe, grows it 2 to 5 ages (up to ripe) and is used up. */
public class BoneMealItem extends Item {
    private static final RandomSource RANDOM = RandomSource.m_216327_();

    public BoneMealItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult m_6225_(UseOnContext context) {
        Level level = context.m_43725_();
        BlockPos pos = context.m_8083_();
        BlockState state = level.m_8055_(pos);
        if (!(state.m_60734_() instanceof CropBlock crop) || crop.m_52307_(state)) return InteractionResult.PASS;
        int age = Math.min(7, state.m_61143_(CropBlock.f_52244_) + 2 + RANDOM.m_188503_(4));
        level.m_7731_(pos, state.m_61124_(CropBlock.f_52244_, age), 2);
        context.m_43722_().m_41774_(1);
        return InteractionResult.m_19078_(level.f_46443_);
    }
}
