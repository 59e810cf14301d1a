// Stand-in for the Shipping Bin mod's ShippingBinBlock: a block whose block entity holds the bin;
// the placer owns it, and using it opens the owner's bin.
package tfar.shippingbin.block;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.network.NetworkHooks;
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

    /** setPlacedBy: the placing player owns the bin. */
    @Override
    public void m_6402_(Level level, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack) {
        super.m_6402_(level, pos, state, placer, stack);
        if (placer instanceof Player player && level.m_7702_(pos) instanceof ShippingBinBlockEntity<?> bin) bin.setOwner(player.m_20148_());
    }

    /** use: opens the bin's menu. */
    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        if (!level.m_5776_() && player instanceof ServerPlayer server && level.m_7702_(pos) instanceof ShippingBinBlockEntity<?> bin) {
            NetworkHooks.openScreen(server, bin, buffer -> buffer.m_130064_(pos));
        }
        return InteractionResult.m_19078_(level.m_5776_());
    }
}
