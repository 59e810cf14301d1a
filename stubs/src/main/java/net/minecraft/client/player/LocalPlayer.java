// Stand-in for Minecraft 1.20.1's LocalPlayer: only the members this mod calls.
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * The client's own player, in the client's level. Its place, look and items follow the server's
 * player each tick, its selected slot is chosen here and sent; messages shown to it are printed
 * like those the server sends, as "[name] text".
 */
public class LocalPlayer extends Player {
    private final ClientPacketListener connection;

    public LocalPlayer(ClientLevel level, ClientPacketListener connection) {
        super(level, BlockPos.f_121853_, 0.0F, connection.serverPlayer().m_36316_());
        this.connection = connection;
        follow(level);
        m_150109_().f_35977_ = connection.serverPlayer().m_150109_().f_35977_;
    }

    /** Takes the server player's level (the given client copy of it), place, look and inventory (changed stacks copied; the selected slot is the client's own). */
    public void follow(ClientLevel level) {
        if (level != m_9236_()) setLevel(level);
        var server = connection.serverPlayer();
        m_7678_(server.m_20185_(), server.m_20186_(), server.m_20189_(), server.m_146908_(), server.m_146909_());
        Inventory mine = m_150109_(), theirs = server.m_150109_();
        for (int i = 0; i < theirs.m_6643_(); i++) {
            ItemStack stack = theirs.m_8020_(i);
            if (!ItemStack.m_150942_(mine.m_8020_(i), stack) || mine.m_8020_(i).m_41613_() != stack.m_41613_()) mine.m_6836_(i, stack.m_41777_());
        }
    }

    /** setYRot: the client's look is sent to the server (by the movement packet), so its player turns too. */
    @Override
    public void m_146922_(float yRot) {
        super.m_146922_(yRot);
        if (connection != null) connection.serverPlayer().m_146922_(yRot);
    }

    /** setXRot, sent to the server likewise. */
    @Override
    public void m_146926_(float xRot) {
        super.m_146926_(xRot);
        if (connection != null) connection.serverPlayer().m_146926_(xRot);
    }

    @Override
    public boolean m_7500_() {
        return connection.serverPlayer().m_7500_();
    }

    @Override
    public void m_5661_(Component message, boolean actionBar) {
        System.out.println("[" + m_36316_().getName() + "] " + message.getString());
        System.out.flush();
    }

    /** closeContainer: the server closes the menu too. */
    @Override
    public void m_6915_() {
        var server = connection.serverPlayer();
        if (server.f_36096_ != server.f_36095_) server.m_6915_();
        super.m_6915_();
    }
}
