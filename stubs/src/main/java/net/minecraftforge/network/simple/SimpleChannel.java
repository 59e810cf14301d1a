// Stand-in for Forge 47's SimpleChannel: only the members this mod calls.
package net.minecraftforge.network.simple;

import io.netty.buffer.Unpooled;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraft.network.Connection;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.LocalNetwork;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Messages are told apart by their index. Sending encodes the index and the message into a
 * FriendlyByteBuf; the receiving side (in this process) decodes it and runs the handler with a
 * Context carrying the direction, its connection end and, on the server, the sender. A message
 * that fails to decode or to handle is logged and dropped, as a game connection would.
 */
public class SimpleChannel {
    private static final Logger LOG = LoggerFactory.getLogger(SimpleChannel.class);

    private final ResourceLocation name;
    private final String version;
    private final Predicate<String> clientAcceptedVersions;
    private final Predicate<String> serverAcceptedVersions;
    private final Map<Integer, Message<?>> byIndex = new HashMap<>();
    private final Map<Class<?>, Message<?>> byType = new HashMap<>();

    public SimpleChannel(ResourceLocation name, String version, Predicate<String> clientAcceptedVersions,
            Predicate<String> serverAcceptedVersions) {
        this.name = name;
        this.version = version;
        this.clientAcceptedVersions = clientAcceptedVersions;
        this.serverAcceptedVersions = serverAcceptedVersions;
    }

    public <M> MessageBuilder<M> messageBuilder(Class<M> type, int index, NetworkDirection direction) {
        return new MessageBuilder<>(this, type, index, direction);
    }

    /** Sends a client-bound message to each player of the target. */
    public <M> void send(PacketDistributor.PacketTarget target, M message) {
        Message<M> registered = lookup(message, NetworkDirection.PLAY_TO_CLIENT);
        for (ServerPlayer player : target.players()) {
            Connection client = LocalNetwork.clientEnd(player);
            // A player without an open connection (not logged in, or gone) receives nothing.
            if (client == null || !client.m_129536_() || !LocalNetwork.clientAccepts.test(client)) continue;
            receive(encode(registered, message), new NetworkEvent.Context(NetworkDirection.PLAY_TO_CLIENT, client, null));
        }
    }

    /** Sends a server-bound message as the local client's player; dropped when none is connected. */
    public <M> void sendToServer(M message) {
        Message<M> registered = lookup(message, NetworkDirection.PLAY_TO_SERVER);
        ServerPlayer player = LocalNetwork.localPlayer.get();
        Connection server = player == null ? null : LocalNetwork.serverEnd(player);
        if (server == null || !server.m_129536_()) {
            LOG.warn("Dropped {} on {}: no client player is connected", message.getClass().getSimpleName(), name);
            return;
        }
        receive(encode(registered, message), new NetworkEvent.Context(NetworkDirection.PLAY_TO_SERVER, server, player));
    }

    @SuppressWarnings("unchecked")
    private <M> Message<M> lookup(M message, NetworkDirection direction) {
        Message<M> registered = (Message<M>) byType.get(message.getClass());
        if (registered == null) throw new IllegalArgumentException("Unregistered message " + message.getClass().getName() + " on " + name);
        if (registered.direction != direction) {
            throw new IllegalStateException(message.getClass().getName() + " is registered " + registered.direction + " on " + name);
        }
        // Both ends run this same channel, so each side checks that it accepts the other's version.
        Predicate<String> receiverAccepts = direction == NetworkDirection.PLAY_TO_CLIENT ? clientAcceptedVersions : serverAcceptedVersions;
        if (!receiverAccepts.test(version)) throw new IllegalStateException("Channel " + name + " refuses protocol version " + version);
        return registered;
    }

    private <M> FriendlyByteBuf encode(Message<M> registered, M message) {
        FriendlyByteBuf buffer = new FriendlyByteBuf(Unpooled.buffer());
        buffer.writeByte(registered.index);
        registered.encoder.accept(message, buffer);
        return buffer;
    }

    private void receive(FriendlyByteBuf buffer, NetworkEvent.Context context) {
        int index = buffer.readUnsignedByte();
        Message<?> registered = byIndex.get(index);
        try {
            if (registered == null || registered.direction != context.getDirection()) {
                throw new IllegalStateException("Unknown message index " + index);
            }
            handle(registered, buffer, context);
        } catch (RuntimeException error) {
            LOG.error("Error handling message {} on channel {} ({})", index, name, context.getDirection(), error);
        } finally {
            buffer.release();
        }
    }

    private <M> void handle(Message<M> registered, FriendlyByteBuf buffer, NetworkEvent.Context context) {
        M decoded = registered.decoder.apply(buffer);
        registered.consumer.accept(decoded, () -> context);
    }

    private <M> void add(Message<M> message) {
        if (message.index < 0 || message.index > 255) throw new IllegalArgumentException("Message index out of range: " + message.index);
        // Registering the same type under the same index again (a second mod start) replaces it.
        Message<?> byIndexOld = byIndex.get(message.index), byTypeOld = byType.get(message.type);
        if (byIndexOld != null && byIndexOld.type != message.type || byTypeOld != null && byTypeOld.index != message.index) {
            throw new IllegalArgumentException("Message " + message.type.getName() + " clashes with index " + message.index + " on " + name);
        }
        byIndex.put(message.index, message);
        byType.put(message.type, message);
    }

    private record Message<M>(Class<M> type, int index, NetworkDirection direction, BiConsumer<M, FriendlyByteBuf> encoder,
            Function<FriendlyByteBuf, M> decoder, BiConsumer<M, Supplier<NetworkEvent.Context>> consumer) {
    }

    public static class MessageBuilder<M> {
        private final SimpleChannel channel;
        private final Class<M> type;
        private final int index;
        private final NetworkDirection direction;
        private BiConsumer<M, FriendlyByteBuf> encoder;
        private Function<FriendlyByteBuf, M> decoder;
        private BiConsumer<M, Supplier<NetworkEvent.Context>> consumer;

        MessageBuilder(SimpleChannel channel, Class<M> type, int index, NetworkDirection direction) {
            this.channel = channel;
            this.type = type;
            this.index = index;
            this.direction = direction;
        }

        public MessageBuilder<M> encoder(BiConsumer<M, FriendlyByteBuf> encoder) {
            this.encoder = encoder;
            return this;
        }

        public MessageBuilder<M> decoder(Function<FriendlyByteBuf, M> decoder) {
            this.decoder = decoder;
            return this;
        }

        /** The handler runs as main-thread work of the receiving side; the message counts as handled. */
        public MessageBuilder<M> consumerMainThread(BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {
            this.consumer = (message, context) -> {
                context.get().enqueueWork(() -> handler.accept(message, context));
                context.get().setPacketHandled(true);
            };
            return this;
        }

        /** The handler runs as the message arrives (the network thread); it marks the message handled. */
        public MessageBuilder<M> consumerNetworkThread(BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {
            this.consumer = handler;
            return this;
        }

        /** As above; a true answer marks the message handled. */
        public MessageBuilder<M> consumerNetworkThread(ToBooleanBiFunction<M, Supplier<NetworkEvent.Context>> handler) {
            this.consumer = (message, context) -> {
                if (handler.applyAsBoolean(message, context)) context.get().setPacketHandled(true);
            };
            return this;
        }

        public interface ToBooleanBiFunction<A, B> {
            boolean applyAsBoolean(A a, B b);
        }

        public void add() {
            if (encoder == null || decoder == null || consumer == null) {
                throw new IllegalStateException("Message " + type.getName() + " needs an encoder, a decoder and a consumer");
            }
            channel.add(new Message<>(type, index, direction, encoder, decoder, consumer));
        }
    }
}
