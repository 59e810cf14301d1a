// Stand-in for Forge 47's InterModEnqueueEvent: mod-bus event fired by the stand-in loader for the moment mods send InterModComms messages.
package net.minecraftforge.fml.event.lifecycle;

public class InterModEnqueueEvent extends ParallelDispatchEvent {
}
