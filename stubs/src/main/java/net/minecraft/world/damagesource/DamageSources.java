// Stand-in for Minecraft 1.20.1's DamageSources: only the members this mod calls.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.player.Player;

/** Makes the damage sources. */
public class DamageSources {
    /** playerAttack */
    public DamageSource m_269075_(Player player) { return new DamageSource("player", player); }
}
