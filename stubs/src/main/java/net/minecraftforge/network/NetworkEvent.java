// Stand-in for Forge 47's NetworkEvent: only the members this mod calls.
package net.minecraftforge.network;

import java.util.concurrent.CompletableFuture;

import net.minecraft.network.Connection;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.server.ServerLifecycleHooks;

public class NetworkEvent {
    /** Where a received message came from: its direction, the receiving end's connection and, on the server, the sender. */
    public static class Context {
        private final NetworkDirection direction;
        private final Connection connection;
        private final ServerPlayer sender;

        public Context(NetworkDirection direction, Connection connection, ServerPlayer sender) {
            this.direction = direction;
            this.connection = connection;
            this.sender = sender;
        }

        /** A message received on that connection: toward the server, its sender is the player playing over it. */
        Context(Connection connection, NetworkDirection direction, int index) {
            this(direction, connection, direction == NetworkDirection.PLAY_TO_SERVER ? player(connection) : null);
        }

        private static ServerPlayer player(Connection connection) {
            MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
            if (server != null) for (ServerPlayer player : server.m_6846_().m_11314_()) {
                if (player.f_8906_ != null && player.f_8906_.connection == connection) return player;
            }
            return null;
        }

        public NetworkDirection getDirection() {
            return direction;
        }

        public Connection getNetworkManager() {
            return connection;
        }

        /** The sending player for server-bound messages, null for client-bound ones. */
        public ServerPlayer getSender() {
            return sender;
        }

        /** Runs the work on the receiving side's main thread, which here is the caller's thread. */
        public CompletableFuture<Void> enqueueWork(Runnable work) {
            work.run();
            return CompletableFuture.completedFuture(null);
        }

        /** Nothing here reads whether a message was handled. */
        public void setPacketHandled(boolean packetHandled) {
        }
    }
}
