// Stand-in for Minecraft 1.20.1's ServerData: only the members this mod calls.
package net.minecraft.client.multiplayer;

/** An entry of the server list: its name and address. */
public class ServerData {
    private final String name;
    private final String ip;

    public ServerData(String name, String ip, boolean lan) {
        this.name = name;
        this.ip = ip;
    }
}
