// Stand-in for Minecraft 1.20.1's FluidState: only the members this mod calls.
package net.minecraft.world.level.material;

import net.minecraft.tags.TagKey;

/** The fluid held at a position (the empty fluid for most blocks). */
public final class FluidState {
    private final Fluid fluid;

    FluidState(Fluid fluid) {
        this.fluid = fluid;
    }

    /** isEmpty */
    public boolean m_76178_() {
        return fluid == Fluids.f_76191_;
    }

    /** is(tag) */
    public boolean m_205070_(TagKey<Fluid> tag) {
        return fluid.is(tag);
    }

    @Override
    public String toString() {
        return "FluidState{" + fluid + "}";
    }
}
