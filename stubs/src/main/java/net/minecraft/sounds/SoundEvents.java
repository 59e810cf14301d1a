// Stand-in for Minecraft 1.20.1's SoundEvents: only the members this mod calls.
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

public final class SoundEvents {
    public static final SoundEvent f_144243_ = vanilla("block.amethyst_block.chime");
    public static final SoundEvent f_11736_ = vanilla("block.beacon.activate");

    private static SoundEvent vanilla(String name) {
        return SoundEvent.m_262824_(new ResourceLocation("minecraft", name));
    }
}
