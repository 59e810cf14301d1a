// Stand-in for Forge 47's FMLCommonSetupEvent: mod-bus event fired by the stand-in loader for the common setup.
package net.minecraftforge.fml.event.lifecycle;

public class FMLCommonSetupEvent extends ParallelDispatchEvent {
}
