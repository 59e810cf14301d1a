// Stand-in for Forge 47's Capability: only the members this mod calls.
package net.minecraftforge.common.capabilities;

/** A kind of service an object may expose; compared by identity. */
public final class Capability<T> {
}
