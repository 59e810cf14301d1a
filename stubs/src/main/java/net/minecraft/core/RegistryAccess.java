// Stand-in for Minecraft 1.20.1's RegistryAccess: only the members this mod calls.
package net.minecraft.core;

/** The set of registries a server runs with; the stand-in registries live in ForgeRegistries. */
public interface RegistryAccess {
    /** The registries once loading is done. */
    interface Frozen extends RegistryAccess {
    }
}
