// Stand-in for Forge 47's NetworkHooks: only the members this mod calls.
package net.minecraftforge.network;

import io.netty.buffer.Unpooled;

import io.netty.util.AttributeKey;

import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.network.Connection;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;

import org.apache.commons.lang3.tuple.Pair;

public class NetworkHooks {
    private static final AttributeKey<ConnectionData> CONNECTION_DATA = AttributeKey.valueOf("fml:conndata");

    /** What the other end of a connection announced in the handshake: its mods (display name, version) and channels. */
    public record ConnectionData(Map<String, Pair<String, String>> modData, Map<ResourceLocation, String> channels) {
    }

    /** Keeps the handshake's data on the connection's channel. */
    private static void appendConnectionData(Connection connection, Map<String, Pair<String, String>> modData,
            Map<ResourceLocation, String> channels) {
        connection.channel().attr(CONNECTION_DATA).set(new ConnectionData(Map.copyOf(modData), Map.copyOf(channels)));
    }

    /**
     * Opens the provider's menu on the server player. The extra data the client would get to
     * build its copy of the menu is written (and then dropped: the in-process client reads the
     * server's menu).
     */
    public static void openScreen(ServerPlayer player, MenuProvider provider, Consumer<FriendlyByteBuf> extraDataWriter) {
        FriendlyByteBuf extraData = new FriendlyByteBuf(Unpooled.buffer());
        try {
            extraDataWriter.accept(extraData);
            if (extraData.readableBytes() > 32600) throw new IllegalArgumentException("Screen extra data over 32600 bytes");
        } finally {
            extraData.release();
        }
        player.m_5893_(provider);
    }
}
