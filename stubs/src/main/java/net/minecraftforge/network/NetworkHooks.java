// Stand-in for Forge 47's NetworkHooks: only the members this mod calls.
package net.minecraftforge.network;

import io.netty.buffer.Unpooled;

import java.util.function.Consumer;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;

public class NetworkHooks {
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
