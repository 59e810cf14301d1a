// Stand-in for Minecraft 1.20.1's ServerGamePacketListenerImpl: the server end of a player's
// connection, made by PlayerList when the player joins.
package net.minecraft.server.network;

import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class ServerGamePacketListenerImpl {
    public final Connection connection;
    public final ServerPlayer player;
    private final MinecraftServer server;

    public ServerGamePacketListenerImpl(MinecraftServer server, Connection connection, ServerPlayer player) {
        this.server = server;
        this.connection = connection;
        this.player = player;
    }

    /** disconnect: the player is shown the reason, then leaves the server. */
    public void m_9942_(Component reason) {
        System.out.println("[" + player.m_36316_().getName() + "] Disconnected: " + reason.getString());
        System.out.flush();
        if (server.m_6846_().m_11314_().contains(player)) server.m_6846_().m_11286_(player);
        connection.disconnect();
    }
}
