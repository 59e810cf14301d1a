// Stand-in for Minecraft 1.20.1's Options: only the members this mod calls.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.sounds.SoundSource;

/** The client's settings, at their defaults: every sound volume full, the registered key mappings, view flags. */
public class Options {
    /** keyMappings: every key mapping registered at start. */
    public final List<KeyMapping> f_92059_ = new ArrayList<>();
    /** hideGui */
    public boolean f_92062_;
    /** bobView */
    public boolean f_92126_ = true;

    /** getSoundSourceVolume */
    public float m_92147_(SoundSource source) {
        return 1.0F;
    }
}
