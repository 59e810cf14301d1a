// Stand-in for Society Trading's ServerBoundOpenShopMenuPacket: the selector asks the server to
// open a shop.
package io.github.chakyl.societytrading.network;

import java.util.function.Supplier;

import io.github.chakyl.societytrading.data.Shop;
import io.github.chakyl.societytrading.data.ShopRegistry;
import io.github.chakyl.societytrading.screen.SelectorMenu;
import io.github.chakyl.societytrading.screen.ShopMenu;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkHooks;

public class ServerBoundOpenShopMenuPacket {
    private final String shopID;

    public ServerBoundOpenShopMenuPacket(String shopID) {
        this.shopID = shopID;
    }

    public ServerBoundOpenShopMenuPacket(FriendlyByteBuf buffer) {
        this(buffer.m_130277_());
    }

    public void encode(FriendlyByteBuf buffer) {
        buffer.m_130070_(shopID);
    }

    /** Opens the shop for a sender who has the selector open; other requests are dropped. */
    public void handle(Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            Shop shop = ShopRegistry.INSTANCE.holder(new ResourceLocation("society_trading", shopID)).get();
            if (player == null || shop == null || !(player.f_36096_ instanceof SelectorMenu)) return;
            NetworkHooks.openScreen(player, new SimpleMenuProvider((id, inventory, p) ->
                    new ShopMenu(id, inventory, shopID, p.m_20148_()), shop.name()), buffer -> {
                buffer.m_130070_(shopID);
                buffer.m_130077_(player.m_20148_());
            });
        });
        context.setPacketHandled(true);
    }
}
