// Stand-in for Minecraft 1.20.1's SoundManager: only the members this mod calls.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundSource;

/**
 * Plays sounds nowhere: a played sound is active until stopped (no sound has a length here), and
 * each play is remembered in order. A music track that starts prints as "[client] music <sound id>".
 */
public class SoundManager {
    private final List<SoundInstance> active = new ArrayList<>();
    private final List<SoundInstance> played = new ArrayList<>();

    /** play */
    public void m_120367_(SoundInstance sound) {
        active.add(sound);
        played.add(sound);
        if (sound.source() == SoundSource.MUSIC) {
            System.out.println("[client] music " + sound.m_7904_());
            System.out.flush();
        }
    }

    /** stop */
    public void m_120399_(SoundInstance sound) {
        active.remove(sound);
    }

    /** isActive */
    public boolean m_120403_(SoundInstance sound) {
        return active.contains(sound);
    }

    /** Every sound played so far, oldest first. */
    public List<SoundInstance> played() {
        return played;
    }

    /** stopAll, as when the client leaves a world. */
    public void m_120407_() {
        active.clear();
    }
}
