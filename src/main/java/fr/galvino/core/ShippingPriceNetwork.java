/*
 * Sends the server's shipping-price catalogue to clients as a series of chunks and rebuilds it on
 * the receiving side. send re-splits the catalogue only when ShippingBinPrices.catalog returns a
 * different map object, stamps the chunks with a new generation and sends each one to a single
 * player. On the client, every chunk goes to one shared assembly, which is reset on a new
 * connection or by clientDisconnected, and a completed catalogue is passed to
 * ShippingBinPrices.replace. register must run before any chunk is sent or received.
 */
package fr.galvino.core;

import java.util.List;
import java.util.Map;

import net.minecraft.network.Connection;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

public final class ShippingPriceNetwork {

    private static final String PROTOCOL = "3";
    private static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            new ResourceLocation("little_village_life", "shipping_prices"),
            () -> PROTOCOL, PROTOCOL::equals, PROTOCOL::equals);
    private static final ShippingPriceAssembly CLIENT_ASSEMBLY = new ShippingPriceAssembly();
    private static Connection clientConnection;
    // Chunks are rebuilt only when a different catalogue object is published.
    private static Map<String, Long> cachedServerCatalogue;
    private static List<ShippingPricePayload.Chunk> cachedChunks = List.of();
    /**
     * Last generation stamped on chunks; it starts at 0, so the first send uses 1, the lowest
     * value the payload header accepts.
     */
    private static long generation;

    private ShippingPriceNetwork() {
    }

    public static void register() {
        CHANNEL.messageBuilder(ShippingPricePayload.Chunk.class, 0, NetworkDirection.PLAY_TO_CLIENT)
                .encoder((chunk, buffer) -> buffer.m_130087_(ShippingPricePayload.encode(chunk)))
                .decoder(ShippingPriceNetwork::decode)
                .consumerMainThread((chunk, context) -> {
                    var connection = context.get().getNetworkManager();
                    if (!connection.m_129536_()) {
                        return;
                    }
                    // Partial data from an earlier connection is discarded, so chunks from two
                    // sessions never end up in one assembly.
                    if (connection != clientConnection) {
                        CLIENT_ASSEMBLY.reset();
                        clientConnection = connection;
                    }
                    var complete = CLIENT_ASSEMBLY.accept(chunk);
                    // A memory (integrated) connection does not publish the
                    // received catalogue; only a remote client does.
                    if (!connection.m_129531_()) {
                        complete.ifPresent(ShippingBinPrices::replace);
                    }
                })
                .add();
    }

    public static void send(ServerPlayer player) {
        Map<String, Long> current = ShippingBinPrices.catalog();
        if (current != cachedServerCatalogue) {
            long nextGeneration = Math.incrementExact(generation);
            cachedChunks = ShippingPricePayload.split(current, nextGeneration);
            // Generation and cache change only after split succeeds, so a rejected catalogue keeps
            // the previous chunks; incrementExact throws instead of wrapping to a non-positive
            // generation.
            generation = nextGeneration;
            cachedServerCatalogue = current;
        }
        for (ShippingPricePayload.Chunk chunk : cachedChunks) {
            CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), chunk);
        }
    }

    public static void clientDisconnected() {
        CLIENT_ASSEMBLY.reset();
        clientConnection = null;
    }

    private static ShippingPricePayload.Chunk decode(FriendlyByteBuf buffer) {
        // The array length is capped at MAX_BYTES while reading, and any bytes left in the buffer
        // afterwards reject the packet.
        byte[] payload = buffer.m_130101_(ShippingPricePayload.MAX_BYTES);
        if (buffer.isReadable()) {
            throw new IllegalArgumentException("Trailing shipping price packet data");
        }
        return ShippingPricePayload.decode(payload);
    }
}
