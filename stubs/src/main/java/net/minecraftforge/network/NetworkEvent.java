// Stand-in for Forge 47's NetworkEvent: only the members this mod calls.
package net.minecraftforge.network;

import java.util.concurrent.CompletableFuture;

import net.minecraft.network.Connection;
import net.minecraft.server.level.ServerPlayer;

public class NetworkEvent {
    /** Where a received message came from: its direction, the receiving end's connection and, on the server, the sender. */
    public static class Context {
        private final NetworkDirection direction;
        private final Connection connection;
        private final ServerPlayer sender;
        private boolean packetHandled;

        public Context(NetworkDirection direction, Connection connection, ServerPlayer sender) {
            this.direction = direction;
            this.connection = connection;
            this.sender = sender;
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

        public boolean getPacketHandled() {
            return packetHandled;
        }

        public void setPacketHandled(boolean packetHandled) {
            this.packetHandled = packetHandled;
        }
    }
}
