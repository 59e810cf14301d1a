// Stand-in for Minecraft 1.20.1's SoundInstance: only the members this mod calls.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;

/** One playing of a sound event. */
public interface SoundInstance {
    /** getLocation: the sound event's id. */
    ResourceLocation m_7904_();

    /** The volume category it plays in (music, master...). */
    SoundSource source();
}
