// Stand-in for Minecraft 1.20.1's MultiPlayerGameMode: only the members this mod calls.
package net.minecraft.client.multiplayer;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.common.ForgeHooks;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;

/** What the client's player does in the world, sent to the server. */
public class MultiPlayerGameMode {
    private final ClientPacketListener connection;
    private int selectedSent;

    public MultiPlayerGameMode(ClientPacketListener connection) {
        this.connection = connection;
        this.selectedSent = connection.serverPlayer().m_150109_().f_35977_;
    }

    /** The hotbar slot the player selected goes to the server when it changed (the held-item-change packet). */
    public void sendSelectedSlot(LocalPlayer player) {
        if (player.m_150109_().f_35977_ == selectedSent) return;
        selectedSent = player.m_150109_().f_35977_;
        connection.serverPlayer().m_150109_().f_35977_ = selectedSent;
    }

    /**
     * useItemOn: the selected slot is sent, then RightClickBlock fires on the client (a cancel keeps
     * the click on the client, with the event's result); otherwise the server uses the block with
     * the player's item.
     */
    public InteractionResult m_233732_(LocalPlayer player, InteractionHand hand, BlockHitResult hit) {
        sendSelectedSlot(player);
        PlayerInteractEvent.RightClickBlock event = ForgeHooks.onRightClickBlock(player, hand, hit.m_82425_(), hit);
        if (event.isCanceled()) return event.getCancellationResult();
        ServerPlayer server = connection.serverPlayer();
        return server.f_8941_.m_7179_(server, server.m_284548_(), server.m_21120_(hand), hand, hit);
    }
}
