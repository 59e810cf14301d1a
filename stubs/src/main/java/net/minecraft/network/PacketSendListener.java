// Stand-in for Minecraft 1.20.1's PacketSendListener: only the members this mod calls.
package net.minecraft.network;

public interface PacketSendListener {
    default void onSuccess() {
    }
}
