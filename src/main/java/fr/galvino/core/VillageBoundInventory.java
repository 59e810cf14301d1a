/*
 * Lets an inventory decide whether a given player may use it.
 */
package fr.galvino.core;

import net.minecraft.world.entity.player.Player;

public interface VillageBoundInventory {
    boolean littleVillageLife$canUse(Player player);
}
