// Stand-in for Forge 47's InterModProcessEvent: mod-bus event fired by the stand-in loader for the moment mods read their InterModComms messages.
package net.minecraftforge.fml.event.lifecycle;

public class InterModProcessEvent extends ParallelDispatchEvent {
}
