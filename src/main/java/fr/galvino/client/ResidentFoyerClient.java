/*
 * During client-only setup, stores a handler in ResidentFoyerNetwork.clientOpen that builds a
 * ResidentFoyerScreen from each value it receives and passes that screen to Minecraft.
 */
package fr.galvino.client;

import fr.galvino.core.ResidentFoyerNetwork;

import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

@Mod.EventBusSubscriber(modid = "little_village_life", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class ResidentFoyerClient {
    /**
     * enqueueWork defers the assignment until setup's queued work runs, so calls made before then
     * still reach clientOpen's earlier value.
     */
    @SubscribeEvent public static void setup(FMLClientSetupEvent event) { event.enqueueWork(() -> ResidentFoyerNetwork.clientOpen = open -> Minecraft.m_91087_().m_91152_(new ResidentFoyerScreen(open))); }
    private ResidentFoyerClient() {}
}
