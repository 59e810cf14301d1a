// Stand-in for Minecraft 1.20.1's SimpleSoundInstance: only the members this mod calls.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;

public class SimpleSoundInstance implements SoundInstance {
    private final ResourceLocation location;
    private final SoundSource source;

    private SimpleSoundInstance(SoundEvent event, SoundSource source, float pitch) {
        this.location = event.m_11660_();
        this.source = source;
    }

    /** forUI: a user-interface sound (master volume) at the given pitch. */
    public static SimpleSoundInstance m_119752_(SoundEvent event, float pitch) {
        return new SimpleSoundInstance(event, SoundSource.MASTER, pitch);
    }

    /** forMusic */
    public static SimpleSoundInstance m_119745_(SoundEvent event) {
        return new SimpleSoundInstance(event, SoundSource.MUSIC, 1.0F);
    }

    @Override
    public ResourceLocation m_7904_() {
        return location;
    }

    @Override
    public SoundSource source() {
        return source;
    }
}
