/*
 * A block for one artisan machine kind that hands storage and processing to
 * ArtisanMachineBlockEntity. It creates that entity and ticks it only where level.f_46443_ is
 * false. Main-hand clicks from server players are forwarded to interact, and the contents are
 * dropped when the block is replaced by another block. The analog output reports comparatorSignal,
 * and the kind chosen at construction also picks the map colour and sound.
 */
package fr.galvino.core;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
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

public final class ArtisanMachineBlock extends BaseEntityBlock {
    private final ArtisanRecipeBook.Kind kind;

    ArtisanMachineBlock(ArtisanRecipeBook.Kind kind) {
        // Stone-like kinds get a different map colour and sound, while every kind shares strength
        // 2.5F and resistance 6.0F.
        super(BlockBehaviour.Properties.m_284310_()
                .m_284180_(stoneKind(kind) ? MapColor.f_283947_ : MapColor.f_283825_)
                .m_60913_(2.5F, 6.0F)
                .m_60918_(stoneKind(kind) ? SoundType.f_56742_ : SoundType.f_56736_)
                .m_60955_());
        this.kind = kind;
    }

    /**
     * Seven kinds count as stone; any kind not listed here falls to the other colour and sound.
     */
    private static boolean stoneKind(ArtisanRecipeBook.Kind kind) {
        return kind == ArtisanRecipeBook.Kind.BAKING
                || kind == ArtisanRecipeBook.Kind.PRISM
                || kind == ArtisanRecipeBook.Kind.RECYCLING
                || kind == ArtisanRecipeBook.Kind.ESPRESSO
                || kind == ArtisanRecipeBook.Kind.CRYSTALARIUM
                || kind == ArtisanRecipeBook.Kind.CHARGING
                || kind == ArtisanRecipeBook.Kind.SPARK_RECYCLING;
    }

    public ArtisanRecipeBook.Kind kind() {
        return kind;
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new ArtisanMachineBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(
            Level level, BlockState state, BlockEntityType<T> type) {
        // No ticker is returned when level.f_46443_ is true.
        return level.f_46443_ ? null : m_152132_(type,
                ArtisanMachines.BLOCK_ENTITY.get(),
                (tickLevel, tickPos, tickState, blockEntity) -> ArtisanMachineBlockEntity.tick(
                        tickLevel, tickPos, tickState, blockEntity));
    }

    @Override
    public InteractionResult m_6227_(
            BlockState state, Level level, BlockPos pos, Player player,
            InteractionHand hand, BlockHitResult hit) {
        // Off-hand calls return PASS, so one click is handled only once, through the main hand.
        if (hand != InteractionHand.MAIN_HAND) {
            return InteractionResult.PASS;
        }
        // The client side returns SUCCESS without acting, leaving the work to the server.
        if (level.f_46443_) {
            return InteractionResult.SUCCESS;
        }
        if (!(player instanceof ServerPlayer serverPlayer)) {
            return InteractionResult.FAIL;
        }
        // CONSUME is returned even when no matching block entity is found at pos.
        if (level.m_7702_(pos) instanceof ArtisanMachineBlockEntity machine) {
            machine.interact(serverPlayer);
        }
        return InteractionResult.CONSUME;
    }

    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState replacement, boolean moving) {
        // Contents drop only when the replacement is a different block; a state change within the
        // same block keeps them. The lookup runs before the super call.
        if (!state.m_60713_(replacement.m_60734_())
                && level.m_7702_(pos) instanceof ArtisanMachineBlockEntity machine) {
            machine.dropContents();
        }
        super.m_6810_(state, level, pos, replacement, moving);
    }

    @Override
    public boolean m_7278_(BlockState state) {
        return true;
    }

    @Override
    public int m_6782_(BlockState state, Level level, BlockPos pos) {
        // Any other block entity at pos, or none at all, gives a signal of 0.
        return level.m_7702_(pos) instanceof ArtisanMachineBlockEntity machine
                ? machine.comparatorSignal()
                : 0;
    }
}
