// Stand-in for Minecraft 1.20.1's Connection: only the members this mod calls.
package net.minecraft.network;

import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.socket.SocketChannel;
import java.net.SocketAddress;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.PacketFlow;

/**
 * One end of a game connection. Either the handler of a netty channel (connected while the channel is
 * open; a memory connection unless the channel is a socket), or an in-process end with no channel,
 * connected until {@link #disconnect()} and memory or remote as it was made.
 */
public class Connection extends SimpleChannelInboundHandler<Packet<?>> {
    private final Boolean memory;
    private boolean linked;
    private Channel channel;

    public Connection(PacketFlow receiving) {
        this.memory = null;
    }

    /** An in-process end with no channel. */
    public Connection(boolean memory) {
        this.memory = memory;
        this.linked = true;
    }

    @Override
    public void channelActive(ChannelHandlerContext context) throws Exception {
        super.channelActive(context);
        channel = context.channel();
    }

    @Override
    protected void channelRead0(ChannelHandlerContext context, Packet<?> packet) {
        // No packet listeners in the stand-in: mod messages travel through SimpleChannel.
    }

    public Channel channel() {
        return channel;
    }

    /** setProtocol (the stand-in has no protocol states) */
    public void m_129498_(ConnectionProtocol protocol) {
    }

    /** send */
    public void m_129512_(Packet<?> packet) {
        m_243124_(packet, null);
    }

    /** send, then tell the listener once written. */
    public void m_243124_(Packet<?> packet, PacketSendListener listener) {
        if (channel == null || !channel.isOpen()) return;
        channel.writeAndFlush(packet).addListener(future -> {
            if (future.isSuccess() && listener != null) listener.onSuccess();
        });
    }

    /** isMemoryConnection */
    public boolean m_129531_() {
        return memory != null ? memory : !(channel instanceof SocketChannel);
    }

    /** isConnected */
    public boolean m_129536_() {
        return channel != null ? channel.isOpen() : linked;
    }

    /** Ends the connection: closes the channel, if any. */
    public void disconnect() {
        linked = false;
        if (channel != null) channel.close();
    }

    /** getRemoteAddress */
    public SocketAddress m_129523_() {
        return channel == null ? null : channel.remoteAddress();
    }
}
