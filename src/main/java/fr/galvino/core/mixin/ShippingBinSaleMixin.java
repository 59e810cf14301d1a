/*
 * Replaces the shipping bin's static sale routine. Every call to sellItems runs
 * NativeShippingBinMarket.close with the server and then cancels, so the native selling code never
 * executes. If close throws, the cancel is not reached and the exception leaves sellItems.
 */
package fr.galvino.core.mixin;

import fr.galvino.core.NativeShippingBinMarket;

import net.minecraft.server.MinecraftServer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets="tfar.shippingbin.ShippingBin",remap=false)
public abstract class ShippingBinSaleMixin {
    /**
     * La vente native est remplacée par la clôture du marché Boubous.
     */
    @Inject(method="sellItems",at=@At("HEAD"),cancellable=true,remap=false)
    private static void boubous$nightMarket(MinecraftServer server,CallbackInfo callback){
        NativeShippingBinMarket.close(server);
        callback.cancel();
    }
}
