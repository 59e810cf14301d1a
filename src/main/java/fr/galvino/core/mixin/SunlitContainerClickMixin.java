/*
 * Lets SunlitCommerce take over clicks in trading shop menus. At the head of every container
 * click, the check applies only when the menu is a ShopMenu, and a true result from
 * SunlitCommerce.click cancels the normal click handling. Other menus, and shop clicks where click
 * returns false, proceed as usual.
 */
package fr.galvino.core.mixin;

import fr.galvino.core.SunlitCommerce;

import io.github.chakyl.societytrading.screen.ShopMenu;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value=AbstractContainerMenu.class,remap=false)
public abstract class SunlitContainerClickMixin {
    @Inject(method={"clicked","m_150399_"},at=@At("HEAD"),cancellable=true,remap=false,require=1)
    private void boubous$atomicOrder(int slot,int button,ClickType action,Player player,CallbackInfo callback){
        if(((Object)this)instanceof ShopMenu&&SunlitCommerce.click((ShopMenu)(Object)this,slot,action,player))callback.cancel();
    }
}
