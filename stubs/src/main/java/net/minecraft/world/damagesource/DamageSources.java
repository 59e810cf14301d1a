// Stand-in for Minecraft 1.20.1's DamageSources: only the members this mod calls.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/** Makes the common damage sources. */
public class DamageSources {
    /** playerAttack */
    public DamageSource m_269075_(Player player) { return new DamageSource("player", player); }

    /** mobAttack */
    public DamageSource m_269333_(LivingEntity mob) { return new DamageSource("mob", mob); }

    /** generic */
    public DamageSource m_269264_() { return new DamageSource("generic", null); }
}
