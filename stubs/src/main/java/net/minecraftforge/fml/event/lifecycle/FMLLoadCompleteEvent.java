// Stand-in for Forge 47's FMLLoadCompleteEvent: mod-bus event fired by the stand-in loader for the end of mod loading.
package net.minecraftforge.fml.event.lifecycle;

public class FMLLoadCompleteEvent extends ParallelDispatchEvent {
}
