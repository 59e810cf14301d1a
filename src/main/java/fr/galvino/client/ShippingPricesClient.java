/*
 * Calls ShippingPriceNetwork.clientDisconnected() whenever the local player logs out, through a
 * client-only Forge event subscriber, so price state can be cleared between sessions.
 */
package fr.galvino.client;

import fr.galvino.core.ShippingPriceNetwork;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "little_village_life", value = Dist.CLIENT)
public final class ShippingPricesClient {
    private ShippingPricesClient() {}

    @SubscribeEvent
    public static void logout(ClientPlayerNetworkEvent.LoggingOut event) { ShippingPriceNetwork.clientDisconnected(); }
}
