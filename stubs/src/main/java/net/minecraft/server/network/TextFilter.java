// Stand-in for Minecraft 1.20.1's TextFilter: only the members this mod calls.
package net.minecraft.server.network;

/** The chat filter of a player; nothing is filtered here. */
public interface TextFilter {
    TextFilter DUMMY = new TextFilter() {};

    /** leave */
    default void m_7670_() {}
}
