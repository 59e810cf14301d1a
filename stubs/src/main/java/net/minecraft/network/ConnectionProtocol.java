// Stand-in for Minecraft 1.20.1's ConnectionProtocol: only the members this mod calls.
package net.minecraft.network;

public enum ConnectionProtocol {
    PLAY
}
