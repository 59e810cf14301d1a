// Stand-in for Forge 47's FMLDedicatedServerSetupEvent: mod-bus event fired by the stand-in loader for the dedicated server setup.
package net.minecraftforge.fml.event.lifecycle;

public class FMLDedicatedServerSetupEvent extends ParallelDispatchEvent {
}
