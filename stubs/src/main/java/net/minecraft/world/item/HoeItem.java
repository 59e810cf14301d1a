// Stand-in for Minecraft 1.20.1's HoeItem: only what tilling needs.
package net.minecraft.world.item;

import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

/** Used on the top or side of grass, dirt or a dirt path with air above, tills it into dry farmland. */
public class HoeItem extends Item {
    private static final Set<Block> TILLABLE = Set.of(Blocks.f_50440_, Blocks.f_50493_, Blocks.f_152481_);

    public HoeItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult m_6225_(UseOnContext context) {
        Level level = context.m_43725_();
        BlockPos pos = context.m_8083_();
        if (context.m_43719_() == Direction.DOWN || !TILLABLE.contains(level.m_8055_(pos).m_60734_())
                || !level.m_8055_(pos.m_7494_()).m_60795_()) return InteractionResult.PASS;
        level.m_7731_(pos, Blocks.f_50093_.m_49966_(), 11);
        return InteractionResult.m_19078_(level.f_46443_);
    }
}
