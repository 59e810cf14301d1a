// Stand-in for the Shipping Bin mod's ShippingBinBlock: a block whose block entity holds the bin.
package tfar.shippingbin.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import tfar.shippingbin.blockentity.ShippingBinBlockEntity;

public class ShippingBinBlock extends BaseEntityBlock {
    public ShippingBinBlock() {
        super(BlockBehaviour.Properties.m_284310_().m_60913_(2.5F, 1200.0F));
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new ShippingBinBlockEntity<>(pos, state);
    }
}
