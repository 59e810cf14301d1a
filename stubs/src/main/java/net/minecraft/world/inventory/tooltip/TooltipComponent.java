// Stand-in for Minecraft 1.20.1's TooltipComponent: only the members this mod calls.
package net.minecraft.world.inventory.tooltip;

/** A non-text part of a tooltip (an image); none are made in the stand-in. */
public interface TooltipComponent {
}
