// Stand-in for Forge 47's RegisterKeyMappingsEvent: only the members this mod calls.
package net.minecraftforge.client.event;

import net.minecraft.client.Options;
import net.minecraftforge.eventbus.api.Event;

/** Mod-bus event of the client start: mods add their key mappings to the options. */
public class RegisterKeyMappingsEvent extends Event {
    private final Options options;

    public RegisterKeyMappingsEvent(Options options) {
        this.options = options;
    }

    public void register(net.minecraft.client.KeyMapping key) {
        options.f_92059_.add(key);
    }
}
