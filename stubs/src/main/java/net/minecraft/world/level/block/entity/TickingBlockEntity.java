// Stand-in for Minecraft 1.20.1's TickingBlockEntity: only the members this mod calls.
package net.minecraft.world.level.block.entity;

public interface TickingBlockEntity {
    /** tick */
    void m_142224_();

    boolean isRemoved();
}
