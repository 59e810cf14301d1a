// Stand-in for Minecraft 1.20.1's HolderGetter: only named as the type of registry lookups.
package net.minecraft.core;

/** Looks up the entries of one registry. */
public interface HolderGetter<T> {
}
