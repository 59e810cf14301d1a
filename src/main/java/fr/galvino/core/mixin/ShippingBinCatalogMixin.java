/*
 * Makes the shipping bin's trade manager report the catalogue from NativeShippingTradeCatalog
 * instead of its own trades. @Pseudo lets the mixin be skipped when the target class is absent.
 */
package fr.galvino.core.mixin;

import fr.galvino.core.NativeShippingTradeCatalog;

import java.util.Map;

import net.minecraft.resources.ResourceLocation;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import tfar.shippingbin.trades.Trade;

/** Remplace les échanges natifs par le catalogue d'expédition courant. */
@Pseudo
@Mixin(targets="tfar.shippingbin.trades.TradeManager",remap=false)
public abstract class ShippingBinCatalogMixin {
    @Inject(method="getTrades",at=@At("HEAD"),cancellable=true,remap=false)
    private void boubous$currentCatalogue(CallbackInfoReturnable<Map<ResourceLocation,Trade>> cir){
        // Set at the head on every call, so the original getTrades body never runs.
        cir.setReturnValue(NativeShippingTradeCatalog.trades());
    }
}
