// Stand-in for Minecraft 1.20.1's BucketItem: only what pouring a full bucket needs.
package net.minecraft.world.item;

import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

/**
 * A bucket of a liquid: used on a block, pours the liquid beside it on the clicked face (into an
 * empty space) and leaves what crafting with it leaves, the empty bucket, unless the player builds
 * instantly.
 */
public class BucketItem extends Item {
    private final Block liquid;

    public BucketItem(Block liquid, Properties properties) {
        super(properties);
        this.liquid = liquid;
    }

    @Override
    public InteractionResult m_6225_(UseOnContext context) {
        BlockPlaceContext place = new BlockPlaceContext(context);
        Level level = context.m_43725_();
        if (!place.m_7059_() || !level.m_7731_(place.m_8083_(), liquid.m_49966_(), 11)) return InteractionResult.FAIL;
        Player player = context.m_43723_();
        if (player != null && !player.m_150110_().f_35937_)
            player.m_21008_(context.m_43724_(), getCraftingRemainingItem(context.m_43722_()));
        return InteractionResult.m_19078_(level.f_46443_);
    }
}
