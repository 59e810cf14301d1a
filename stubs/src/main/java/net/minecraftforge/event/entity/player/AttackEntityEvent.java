// Stand-in for Forge 47's AttackEntityEvent: only the members this mod calls.
package net.minecraftforge.event.entity.player;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

/** Fired before a player attacks an entity; cancelling stops the attack. */
public class AttackEntityEvent extends PlayerEvent {
    public AttackEntityEvent(Player player, Entity target) {
        super(player);
    }

    @Override
    public boolean isCancelable() {
        return true;
    }
}
