// Stand-in for Minecraft 1.20.1's Holder: only the members this mod calls.
package net.minecraft.core;

/** A registry entry, known by its key. */
public interface Holder<T> {
    /** A holder of a registered key. */
    final class Reference<T> implements Holder<T> {
    }
}
