// Stand-in for Minecraft 1.20.1's RegistryAccess: only the members this mod calls.
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;

/** The set of registries a server runs with; the stand-in registries live in ForgeRegistries. */
public interface RegistryAccess {
    /** registryOrThrow: the registry of that key (the world generation ones hold only keys here). */
    default <T> Registry<T> m_175515_(ResourceKey<? extends Registry<T>> key) {
        return new Registry<>() { };
    }

    /** lookupOrThrow */
    default <T> HolderGetter<T> m_255025_(ResourceKey<? extends Registry<? extends T>> key) {
        return new HolderGetter<>() { };
    }

    /** The registries once loading is done. */
    interface Frozen extends RegistryAccess {
    }
}
