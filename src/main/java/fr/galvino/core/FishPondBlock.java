/*
 * Defines the pond block and links each of its positions to a FishPondBlockEntity, which holds the
 * pond's behaviour and contents. Placing the block creates the entity, and ticks are routed to
 * FishPondBlockEntity.tick. Main-hand use by a ServerPlayer calls interact. Turning the block into
 * a different block drops the contents, and the comparator value is read from comparatorSignal.
 * The shape and render shape are fixed for every state.
 */
package fr.galvino.core;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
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
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class FishPondBlock extends BaseEntityBlock {
    /**
     * Built from the coordinates 0,0,0 to 16,12,16 and shared by every state and position.
     */
    private static final VoxelShape SHAPE = m_49796_(0, 0, 0, 16, 12, 16);

    /**
     * Package-private, so only code in fr.galvino.core can create the block.
     */
    FishPondBlock() {
        super(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283825_)
                .m_60913_(2.5F, 6.0F).m_60918_(SoundType.f_56736_).m_60955_());
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new FishPondBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(
            Level level, BlockState state, BlockEntityType<T> type) {
        // When the level's f_46443_ flag is set, no ticker is returned. Otherwise the lambda
        // forwards each tick to the static FishPondBlockEntity.tick, and POND_ENTITY is passed
        // along with the requested type.
        return level.f_46443_ ? null : m_152132_(type,
                ArtisanMachines.POND_ENTITY.get(),
                (tickLevel, pos, blockState, pond) -> FishPondBlockEntity.tick(tickLevel, pos, blockState, pond));
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player,
            InteractionHand hand, BlockHitResult hit) {
        // Only the main hand is handled, and any other hand returns PASS without touching the
        // pond.
        if (hand != InteractionHand.MAIN_HAND) return InteractionResult.PASS;
        // When f_46443_ is set, this returns SUCCESS without calling interact, so the pond changes
        // only on the path below.
        if (level.f_46443_) return InteractionResult.SUCCESS;
        // interact takes a ServerPlayer, so any other kind of Player gets FAIL.
        if (!(player instanceof ServerPlayer serverPlayer)) return InteractionResult.FAIL;
        // CONSUME is still returned when no FishPondBlockEntity is found at pos.
        if (level.m_7702_(pos) instanceof FishPondBlockEntity pond) pond.interact(serverPlayer);
        return InteractionResult.CONSUME;
    }

    @Override
    public void m_6810_(BlockState oldState, Level level, BlockPos pos,
            BlockState newState, boolean movedByPiston) {
        // Contents are dropped only when oldState.m_60713_ is false for newState's block and a
        // FishPondBlockEntity is present at pos. super is called in every case.
        if (!oldState.m_60713_(newState.m_60734_()) && level.m_7702_(pos) instanceof FishPondBlockEntity pond) {
            pond.dropContents();
        }
        super.m_6810_(oldState, level, pos, newState, movedByPiston);
    }

    @Override public boolean m_7278_(BlockState state) { return true; }

    @Override
    public int m_6782_(BlockState state, Level level, BlockPos pos) {
        // Any position without a FishPondBlockEntity gives 0.
        return level.m_7702_(pos) instanceof FishPondBlockEntity pond ? pond.comparatorSignal() : 0;
    }
}
