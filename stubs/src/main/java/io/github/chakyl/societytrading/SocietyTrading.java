// Stand-in for Society Trading's main class: its network channel (the selector's open-shop request).
package io.github.chakyl.societytrading;

import io.github.chakyl.societytrading.network.ServerBoundOpenShopMenuPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

@Mod(SocietyTrading.MOD_ID)
public class SocietyTrading {
    public static final String MOD_ID = "society_trading";
    private static final String VERSION = "1";
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            new ResourceLocation(MOD_ID, "main"), () -> VERSION, VERSION::equals, VERSION::equals);

    public SocietyTrading() {
        CHANNEL.messageBuilder(ServerBoundOpenShopMenuPacket.class, 0, NetworkDirection.PLAY_TO_SERVER)
                .encoder(ServerBoundOpenShopMenuPacket::encode).decoder(ServerBoundOpenShopMenuPacket::new)
                .consumerNetworkThread(ServerBoundOpenShopMenuPacket::handle).add();
    }
}
