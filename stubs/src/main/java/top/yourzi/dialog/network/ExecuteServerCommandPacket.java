// Stand-in for the Dialog mod's ExecuteServerCommandPacket: a dialog choice's command, sent by the
// client's dialog screen and run on the server as the choosing player.
package top.yourzi.dialog.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public class ExecuteServerCommandPacket {
    private static final int MAX_COMMAND = 32767;

    private final String command;

    public ExecuteServerCommandPacket(String command) {
        this.command = command;
    }

    public ExecuteServerCommandPacket(FriendlyByteBuf buffer) {
        this(buffer.m_130136_(MAX_COMMAND));
    }

    public void encode(FriendlyByteBuf buffer) {
        buffer.m_130072_(command, MAX_COMMAND);
    }

    public boolean handle(Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            if (player != null) player.f_8924_.m_129892_().m_230957_(player.m_20203_(), command);
        });
        return true;
    }
}
