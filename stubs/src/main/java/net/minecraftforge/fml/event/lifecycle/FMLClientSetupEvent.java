// Stand-in for Forge 47's FMLClientSetupEvent: mod-bus event fired by the stand-in loader for the client setup.
package net.minecraftforge.fml.event.lifecycle;

public class FMLClientSetupEvent extends ParallelDispatchEvent {
}
