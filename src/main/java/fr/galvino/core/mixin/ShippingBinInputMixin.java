/*
 * Lets the shipping bin accept a stack as input only when ShippingStackPrices gives it a price
 * above zero, replacing the trade manager's own input test.
 */
package fr.galvino.core.mixin;

import fr.galvino.core.ShippingStackPrices;

import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** N'accepte en entrée que les objets ayant un prix d'expédition. */
@Mixin(targets="tfar.shippingbin.trades.TradeManager",remap=false)
public abstract class ShippingBinInputMixin {
    @Inject(method="isInput",at=@At("HEAD"),cancellable=true,remap=false)
    private void boubous$acceptedCrop(ItemStack stack,CallbackInfoReturnable<Boolean> cir){cir.setReturnValue(ShippingStackPrices.price(stack,"")>0L);}
}
