// Stand-in for the Dialog mod's NetworkHandler: only the members this mod calls.
package top.yourzi.dialog.network;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;
import top.yourzi.dialog.ui.DialogScreen;

/** Sends dialogs (an id and the dialog JSON, optionally the speaking entity) to a player's client. */
public class NetworkHandler {
    private static final String VERSION = "1";
    private static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            new ResourceLocation("dialog", "main"), () -> VERSION, VERSION::equals, VERSION::equals);
    private static final int MAX_TEXT = 32767;

    /** A dialog shown on the client; entity is the speaker's UUID, or "" when none speaks. */
    public record ShowDialog(String id, String json, String entity) {
    }

    /** The dialog the in-process client shows now (its dialog screen reads it); null before any. */
    public static volatile ShowDialog clientCurrent;

    static {
        CHANNEL.messageBuilder(ShowDialog.class, 0, NetworkDirection.PLAY_TO_CLIENT)
                .encoder((message, buffer) -> {
                    buffer.m_130072_(message.id(), MAX_TEXT);
                    buffer.m_130072_(message.json(), MAX_TEXT);
                    buffer.m_130072_(message.entity(), 36);
                })
                .decoder(buffer -> new ShowDialog(buffer.m_130136_(MAX_TEXT), buffer.m_130136_(MAX_TEXT), buffer.m_130136_(36)))
                .consumerMainThread((message, context) -> {
                    clientCurrent = message;
                    DialogScreen.show(message, context.get().getNetworkManager());
                })
                .add();
        CHANNEL.messageBuilder(ExecuteServerCommandPacket.class, 1, NetworkDirection.PLAY_TO_SERVER)
                .encoder(ExecuteServerCommandPacket::encode).decoder(ExecuteServerCommandPacket::new)
                .consumerNetworkThread(ExecuteServerCommandPacket::handle).add();
    }

    /** From the client: a message to the server on the dialog channel. */
    public static void sendToServer(Object message) {
        CHANNEL.sendToServer(message);
    }

    public static void sendShowDialogToPlayer(ServerPlayer player, String id, String json) {
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new ShowDialog(id, json, ""));
    }

    public static void sendShowDialogToPlayerWithEntity(ServerPlayer player, String id, String json, Entity entity) {
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new ShowDialog(id, json, entity.m_20148_().toString()));
    }
}
