// Stand-in for Minecraft 1.20.1's Fluids: only the members this mod calls.
package net.minecraft.world.level.material;

import java.util.Set;

import net.minecraft.tags.FluidTags;

public final class Fluids {
    /** EMPTY */
    public static final Fluid f_76191_ = new Fluid("empty", Set.of());
    /** WATER */
    public static final Fluid f_76193_ = new Fluid("water", Set.of(FluidTags.f_13131_));
}
