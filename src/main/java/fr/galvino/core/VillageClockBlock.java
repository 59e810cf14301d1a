/*
 * A block that gives full redstone power during the parts of the day chosen by its Mode. After
 * placement it schedules its own tick. Each tick compares the level's day time with the schedule,
 * updates POWERED when the two differ and schedules the next check 20 ticks later, so the signal
 * can trail its schedule by up to 20 ticks. Using the block with the main hand tells the player
 * its schedule and current signal state.
 */
package fr.galvino.core;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.BlockHitResult;

public final class VillageClockBlock extends Block {
    public enum Mode { DAWN, INTERVAL, NIGHT }
    public static final BooleanProperty POWERED = BlockStateProperties.f_61448_;
    private static final long DAY_TICKS = 24_000L;
    private static final int POLL_TICKS = 20;
    /**
     * Each DAWN and INTERVAL window lasts this many ticks; NIGHT uses fixed bounds instead.
     */
    private static final int PULSE_TICKS = 200;
    /**
     * 2,400 ticks, which gives ten pulses per 24,000-tick day.
     */
    private static final int INTERVAL_TICKS = 24_000 / 10;

    private final Mode mode;

    public VillageClockBlock(Mode mode) {
        super(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283906_).m_60913_(2.5F, 6.0F).m_60918_(SoundType.f_56743_));
        this.mode = mode;
        // Blocks start unpowered; the first scheduled tick sets the real state.
        m_49959_(f_49792_.m_61090_().m_61124_(POWERED, false));
    }

    public Mode mode() { return mode; }
    @Override protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(POWERED);
    }
    @Override public void m_6807_(BlockState state, Level level, BlockPos pos, BlockState old, boolean moved) {
        super.m_6807_(state, level, pos, old, moved);
        // A first tick is scheduled one tick ahead, but only when level.f_46443_ is false and
        // state.m_60713_ fails for old's block; each later tick is scheduled by m_213897_ itself.
        if (!level.f_46443_ && !state.m_60713_(old.m_60734_())) level.m_186460_(pos, this, 1);
    }
    // Polls the day time and keeps the powered state in step with the schedule.
    @Override public void m_213897_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        boolean active = isActive(level);
        // The state is written only when it differs, so an unchanged poll causes no block update.
        if (state.m_61143_(POWERED) != active) level.m_7731_(pos, state.m_61124_(POWERED, active), 3);
        // Rescheduling on every tick keeps the polling going; without it the clock would stop
        // after its first check.
        level.m_186460_(pos, this, POLL_TICKS);
    }
    private boolean isActive(ServerLevel level) {
        // floorMod keeps the result in 0..23999 even when the time is negative.
        long time = Math.floorMod(level.m_46468_(), DAY_TICKS);
        return switch (mode) {
            case DAWN -> time < PULSE_TICKS;
            // A time of 4,850 gives 4,850 % 2,400 = 50, so the block is powered; 5,000 gives 200,
            // so it is not.
            case INTERVAL -> time % INTERVAL_TICKS < PULSE_TICKS;
            // Powered from tick 13,000 up to, but not including, tick 23,000.
            case NIGHT -> time >= 13_000L && time < 23_000L;
        };
    }
    @Override public boolean m_7899_(BlockState state) { return true; }
    @Override public int m_6378_(BlockState state, BlockGetter level, BlockPos pos, Direction direction) {
        // The strength is the same on every side: 15 when powered and 0 otherwise.
        return state.m_61143_(POWERED) ? 15 : 0;
    }
    @Override public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        if (hand != InteractionHand.MAIN_HAND) return InteractionResult.PASS;
        // When level.f_46443_ is true, the call returns SUCCESS without a message; the message is
        // built and sent only on the other side.
        if (level.f_46443_) return InteractionResult.SUCCESS;
        String schedule = switch (mode) {
            case DAWN -> VillageText.source("text.little_village_life.server.43f0d14b82c0");
            case INTERVAL -> VillageText.source("text.little_village_life.server.ecb530c8b362");
            case NIGHT -> VillageText.source("text.little_village_life.server.f8fce5b5b593");
        };
        String status = state.m_61143_(POWERED)
            ? VillageText.source("text.little_village_life.server.61778826a6ce")
            : VillageText.source("text.little_village_life.server.35b56d06216c");
        // The message is the prefix text, the schedule text, the literal " · signal " and the
        // status text, followed by a full stop.
        player.m_5661_(VillageText.component(VillageText.source("text.little_village_life.server.de178a52665b") + schedule + " · signal " + status + "."), false);
        return InteractionResult.CONSUME;
    }
}
