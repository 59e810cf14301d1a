// Stand-in for Minecraft 1.20.1's Packet: only named as what a Connection carries.
package net.minecraft.network.protocol;

public interface Packet<T> {
}
