// Stand-in for Minecraft 1.20.1's PacketFlow: only the members this mod calls.
package net.minecraft.network.protocol;

public enum PacketFlow {
    SERVERBOUND
}
