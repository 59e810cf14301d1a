// Stand-in for Minecraft 1.20.1's ServerData: only the members this mod calls.
package net.minecraft.client.multiplayer;

/** An entry of the server list: its name and address. */
public class ServerData {
    public ServerData(String name, String ip, boolean lan) {
    }
}
