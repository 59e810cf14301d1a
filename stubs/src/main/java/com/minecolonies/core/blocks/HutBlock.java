// Stand-in for MineColonies' hut blocks (town hall, warehouse): right-clicking a placed hut builds it.
package com.minecolonies.core.blocks;

import com.minecolonies.api.colony.permissions.Action;
import com.minecolonies.core.colony.Colony;
import com.minecolonies.core.colony.ColonyManager;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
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
 * A town hall outside any colony founds one centred on it, owned by the player ("<name>'s colony");
 * inside a colony a player allowed to place blocks there registers the hut as a building of its
 * kind. The player is told the outcome.
 */
public class HutBlock extends Block {
    private final String kind;

    public HutBlock(String kind) {
        super(BlockBehaviour.Properties.m_284310_().m_60913_(2.0F, 6.0F));
        this.kind = kind;
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        if (level.f_46443_) return InteractionResult.SUCCESS;
        Colony colony = ColonyManager.INSTANCE.getColonyByPosFromWorld(level, pos);
        String told;
        if (colony == null && kind.equals("townhall")) {
            colony = (Colony) ColonyManager.INSTANCE.createColony(level, pos, player, player.m_36316_().getName() + "'s colony", "Colonial");
            told = colony != null && colony.build(pos, kind) ? "Founded the colony " + colony.getName()
                    : "A colony cannot be founded here (one colony per player, far enough from the others)";
        } else if (colony == null) {
            told = "This hut stands outside any colony";
        } else if (!colony.hasPermission(player, Action.PLACE_BLOCKS)) {
            told = "You may not build in " + colony.getName();
        } else {
            told = colony.build(pos, kind) ? "Built the " + kind + " of " + colony.getName() : "Nothing to build here";
        }
        if (player instanceof ServerPlayer serverPlayer) serverPlayer.m_213846_(Component.m_237113_(told));
        return InteractionResult.CONSUME;
    }
}
