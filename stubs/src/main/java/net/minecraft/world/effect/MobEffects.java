// Stand-in for Minecraft 1.20.1's MobEffects: only the members this mod calls.
package net.minecraft.world.effect;

public final class MobEffects {
    /** REGENERATION */
    public static final MobEffect f_19605_ = new MobEffect("regeneration");
    /** DAMAGE_RESISTANCE */
    public static final MobEffect f_19606_ = new MobEffect("resistance");
    /** NIGHT_VISION */
    public static final MobEffect f_19611_ = new MobEffect("night_vision");
}
