// Stand-in for Minecraft 1.20.1's FarmBlock: tilled soil with a moisture from 0 (dry) to 7.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

/** Every MOISTURE_TICKS (the stand-in's random tick) water near it wets it to 7, else it dries by one. */
public class FarmBlock extends Block {
    /** MOISTURE */
    public static final IntegerProperty f_53243_ = IntegerProperty.m_61631_("moisture", 0, 7);
    private static final int MOISTURE_TICKS = 20;

    public FarmBlock(Properties properties) {
        super(properties);
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(f_53243_);
    }

    @Override
    public void m_6807_(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean moving) {
        if (!level.f_46443_ && !oldState.m_60713_(this)) level.m_186460_(pos, this, MOISTURE_TICKS);
    }

    @Override
    public void m_213897_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        int moisture = state.m_61143_(f_53243_);
        int now = nearWater(level, pos) ? 7 : Math.max(0, moisture - 1);
        if (now != moisture) level.m_7731_(pos, state.m_61124_(f_53243_, now), 2);
        level.m_186460_(pos, this, MOISTURE_TICKS);
    }

    /** Water within 4 blocks across, level with the soil or one above. */
    private static boolean nearWater(Level level, BlockPos pos) {
        for (BlockPos at : BlockPos.m_121940_(pos.m_7918_(-4, 0, -4), pos.m_7918_(4, 1, 4)))
            if (level.m_6425_(at).m_205070_(FluidTags.f_13131_)) return true;
        return false;
    }
}
