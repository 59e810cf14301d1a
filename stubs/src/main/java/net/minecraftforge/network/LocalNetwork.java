// Stand-in host's in-process link between the server and the client (no Forge counterpart).
package net.minecraftforge.network;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.BiConsumer;
import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * The server end of a player's connection is the one the player joined with; its client end is
 * made here on first use, memory or remote like the server end, and closes with it. A new session
 * (a new server end) gets a new client end. Server-bound messages come from the local player.
 */
public final class LocalNetwork {
    /**
     * The server-side player the in-process client plays as. By default: the only online player
     * of the current server joined through a memory connection, or null (no client, or several).
     */
    public static Supplier<ServerPlayer> localPlayer = LocalNetwork::soleMemoryPlayer;

    /**
     * Whether the in-process client takes what arrives at this client end: set by the client to
     * its own end while it plays (other players' ends then have no client here); all, otherwise.
     */
    public static Predicate<Connection> clientAccepts = end -> true;

    /** What the in-process client does with a system message reaching a client end (set by the client). */
    public static BiConsumer<Connection, Component> clientChat = (end, message) -> { };

    private static final Map<Connection, Connection> CLIENT_ENDS = new WeakHashMap<>();

    /** The server end of the player's connection, or null when the player has none. */
    public static Connection serverEnd(ServerPlayer player) {
        return player.f_8906_ == null ? null : player.f_8906_.connection;
    }

    /** The client end of the player's connection, or null when the player is not on its server. */
    public static synchronized Connection clientEnd(ServerPlayer player) {
        Connection server = serverEnd(player);
        if (server == null || player.f_8924_.m_6846_().m_11259_(player.m_20148_()) != player) return null;
        Connection client = CLIENT_ENDS.computeIfAbsent(server, s -> new Connection(s.m_129531_()));
        if (!server.m_129536_() && client.m_129536_()) client.disconnect();
        return client;
    }

    /** A system message the server sends the player reaches its client end. */
    public static void systemChat(ServerPlayer player, Component message) {
        Connection client = clientEnd(player);
        if (client != null && client.m_129536_()) clientChat.accept(client, message);
    }

    private static ServerPlayer soleMemoryPlayer() {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return null;
        List<ServerPlayer> local = server.m_6846_().m_11314_().stream()
                .filter(p -> serverEnd(p) != null && serverEnd(p).m_129531_()).toList();
        return local.size() == 1 ? local.get(0) : null;
    }
}
