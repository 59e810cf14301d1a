// Stand-in for Minecraft 1.20.1's ClientPacketListener: only the members this mod calls.
package net.minecraft.client.multiplayer;

import java.util.Collection;

import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.client.event.ClientChatReceivedEvent;
import net.minecraftforge.common.MinecraftForge;

/**
 * The client's side of its connection to the in-process server: what it sends reaches the server
 * as the player it plays (the server's ServerPlayer for this connection), and system messages the
 * server sends that player arrive here.
 */
public class ClientPacketListener {
    private final Connection connection;
    private final ServerPlayer player;

    public ClientPacketListener(Connection connection, ServerPlayer player) {
        this.connection = connection;
        this.player = player;
    }

    /** getConnection: the client end. */
    public Connection m_104910_() {
        return connection;
    }

    /** The server's player for this connection: where the client's packets are handled. */
    public ServerPlayer serverPlayer() {
        return player;
    }

    /** sendCommand: the server runs the command (no slash) as the player. */
    public void m_246623_(String command) {
        if (connection.m_129536_()) player.f_8924_.m_129892_().m_230957_(player.m_20203_(), command);
    }

    /** getOnlinePlayers */
    public Collection<PlayerInfo> m_105142_() {
        return player.f_8924_.m_6846_().m_11314_().stream().map(p -> new PlayerInfo(p.m_36316_())).toList();
    }

    /** handleSystemChat: ClientChatReceivedEvent, which may hide the message. */
    public void handleSystemChat(Component message) {
        MinecraftForge.EVENT_BUS.post(new ClientChatReceivedEvent(message));
    }

    /** Leaving the server: the player logs out there and the connection closes. */
    public void disconnect() {
        if (player.f_8924_.m_6846_().m_11314_().contains(player)) player.f_8924_.m_6846_().m_11286_(player);
        connection.disconnect();
        if (player.f_8906_ != null) player.f_8906_.connection.disconnect();
    }
}
