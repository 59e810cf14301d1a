// Stand-in for MineColonies' rack block: a placed rack joins the warehouse of the colony it stands in.
package com.minecolonies.core.blocks;

import com.minecolonies.core.colony.Colony;
import com.minecolonies.core.colony.ColonyManager;
import com.minecolonies.core.MineColonies;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public class RackBlock extends BaseEntityBlock {
    public RackBlock() {
        super(BlockBehaviour.Properties.m_284310_().m_60913_(2.0F, 6.0F));
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new MineColonies.TileEntityRack(pos, state);
    }

    @Override
    public void m_6402_(Level level, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack) {
        Colony colony = level.f_46443_ ? null : ColonyManager.INSTANCE.getColonyByPosFromWorld(level, pos);
        if (colony != null) colony.addRack(pos);
    }
}
