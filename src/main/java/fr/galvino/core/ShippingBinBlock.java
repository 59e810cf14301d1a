/*
 * Defines a shipping crate block whose shape is two units shorter than a full cube and whose block
 * entity is ShippingBinBlockEntity. Placement is blocked through an event handler that cancels any
 * placement of a block registered under ID and tells the placing player why. Using the block runs
 * a legacy migration for the player and sends them a message.
 */
package fr.galvino.core;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.registries.ForgeRegistries;

public final class ShippingBinBlock extends BaseEntityBlock {
    /**
     * ID is matched against the block registry key here and in the block entity's village check,
     * so it must match the name the block is registered under.
     */
    public static final ResourceLocation ID = new ResourceLocation("little_village_life", "caisse_expedition");
    /**
     * Covers the full 16 by 16 footprint but stops at 14 of 16 units in height.
     */
    private static final VoxelShape SHAPE = m_49796_(0.0, 0.0, 0.0, 16.0, 14.0, 16.0);

    public ShippingBinBlock() {
        super(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283825_).m_60913_(2.5F, 1200.0F)
                .m_60918_(SoundType.f_56736_).m_60955_());
    }

    @Override public RenderShape m_7514_(BlockState state) { return RenderShape.MODEL; }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new ShippingBinBlockEntity(pos, state);
    }

    public static void placed(BlockEvent.EntityPlaceEvent event) {
        // Only placements whose placed block resolves to ID are touched; every other block passes
        // through unchanged.
        if (!ID.equals(ForgeRegistries.BLOCKS.getKey(event.getPlacedBlock().m_60734_()))) return;
        // The placement is cancelled for any placing entity, but only a ServerPlayer gets the
        // explanation message.
        event.setCanceled(true);
        if (event.getEntity() instanceof ServerPlayer owner) {
            BoubousCore.tell(owner, VillageText.source("text.little_village_life.server.efcf96c2c723"));
        }
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player,
                                     InteractionHand hand, BlockHitResult hit) {
        // This branch returns SUCCESS with no side effects, so the migration and message run only
        // on the other path.
        if (level.f_46443_) return InteractionResult.SUCCESS;
        // The use call can arrive once per hand, so limiting it to MAIN_HAND keeps the migration
        // and message to one run per click.
        if (player instanceof ServerPlayer owner && hand == InteractionHand.MAIN_HAND) {
            NativeShippingBinBlock.migrateLegacy(owner);
            BoubousCore.tell(owner, VillageText.source("text.little_village_life.server.cda5eb30a844"));
        }
        // CONSUME is returned even when nothing ran, such as for the off hand.
        return InteractionResult.CONSUME;
    }
}
