/*
 * Adds a usability check to the click handling of every container menu. Only menus that implement
 * VillageBoundInventory are affected, and a refused click is cancelled.
 */
package fr.galvino.core.mixin;

import fr.galvino.core.VillageBoundInventory;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Bloque les clics dans un menu lié au village que le joueur ne peut plus utiliser. */
@Mixin(value=AbstractContainerMenu.class,remap=false)
public abstract class ShippingBinContainerClickMixin {
    /**
     * Both method names are listed so the injection matches whichever one the running game uses.
     * On the server the player also gets m_6915_; the cancel applies on either side.
     */
    @Inject(method={"clicked","m_150399_"},at=@At("HEAD"),cancellable=true,remap=false)
    private void littleVillageLife$denyOldVillage(int slot,int button,ClickType type,Player player,CallbackInfo ci){
        if(this instanceof VillageBoundInventory menu&&!menu.littleVillageLife$canUse(player)){
            if(player instanceof ServerPlayer serverPlayer)serverPlayer.m_6915_();
            ci.cancel();
        }
    }
}
