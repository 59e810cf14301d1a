/*
 * Defines the cavern entrance block: when a server-side player uses it with the main hand, it
 * passes that player and the block's position to CavernModule.enter, and any other hand passes
 * without effect.
 */
package fr.galvino.cavern;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/**
 * The cavern entrance. Using it with the main hand takes its recorded owner down to their floor.
 */
final class MineEntranceBlock extends Block {
    MineEntranceBlock() {
        super(BlockBehaviour.Properties.m_284310_().m_60913_(2.5F, 6.0F));
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos,
                                     Player player, InteractionHand hand, BlockHitResult hit) {
        if (hand != InteractionHand.MAIN_HAND) return InteractionResult.PASS;
        // Only the server's player object matches this pattern, so on the client side nothing is
        // entered and the method just returns its result.
        if (player instanceof ServerPlayer p) CavernModule.enter(p, pos);
        return InteractionResult.m_19078_(level.f_46443_);
    }
}
