// Stand-in for Minecraft 1.20.1's ServerAddress: only the members this mod calls.
package net.minecraft.client.multiplayer.resolver;

/** A server's host and port. */
public record ServerAddress(String host, int port) {
    /** parseString: "host[:port]", port 25565 when absent or invalid. */
    public static ServerAddress m_171864_(String text) {
        int colon = text.lastIndexOf(':');
        if (colon < 0) return new ServerAddress(text, 25565);
        try {
            return new ServerAddress(text.substring(0, colon), Integer.parseInt(text.substring(colon + 1)));
        } catch (NumberFormatException e) {
            return new ServerAddress(text, 25565);
        }
    }

    @Override
    public String toString() {
        return host + ":" + port;
    }
}
