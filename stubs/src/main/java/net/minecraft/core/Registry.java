// Stand-in for Minecraft 1.20.1's Registry: only the members this mod calls.
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;

/** A registry of entries by key (the stand-in's own registries live in ForgeRegistries). */
public interface Registry<T> {
    /** getHolderOrThrow: the holder of the key. */
    default Holder.Reference<T> m_246971_(ResourceKey<T> key) {
        return new Holder.Reference<>();
    }
}
