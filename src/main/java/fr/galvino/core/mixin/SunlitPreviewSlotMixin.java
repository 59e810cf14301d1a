/*
 * Blocks pickup from one preview slot of shop menus that SunlitCommerce gives a role. The player's
 * f_36096_ must be a ShopMenu with a non-null role, and this slot must be identical to what
 * m_38853_(0) returns. Only then is mayPickup forced to false; every other slot falls through to
 * the normal check.
 */
package fr.galvino.core.mixin;

import fr.galvino.core.SunlitCommerce;

import io.github.chakyl.societytrading.screen.ShopMenu;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.Slot;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value=Slot.class,remap=false)
public abstract class SunlitPreviewSlotMixin {
    @Inject(method={"mayPickup","m_8010_"},at=@At("HEAD"),cancellable=true,remap=false,require=1)
    private void boubous$noPreviewPickup(Player player,CallbackInfoReturnable<Boolean> callback){
        if(player.f_36096_ instanceof ShopMenu menu&&SunlitCommerce.role(menu)!=null&&menu.m_38853_(0)==(Object)this)
            callback.setReturnValue(false);
    }
}
