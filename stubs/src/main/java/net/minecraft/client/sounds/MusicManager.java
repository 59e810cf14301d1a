// Stand-in for Minecraft 1.20.1's MusicManager: only the members this mod calls.
package net.minecraft.client.sounds;

/** Vanilla background music: none is chosen in the stand-in, so there is never a track to stop. */
public class MusicManager {
    /** stopPlaying */
    public void m_120186_() {
    }
}
