// Stand-in for Minecraft 1.20.1's TooltipFlag: only the members this mod calls.
package net.minecraft.world.item;

@FunctionalInterface
public interface TooltipFlag {
    /** isAdvanced: the F3+H details are on. */
    boolean m_7050_();
}
