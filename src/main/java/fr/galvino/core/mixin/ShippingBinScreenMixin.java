/*
 * Redraws the shipping bin screen's labels on the client: first the title, then a footer that
 * reflects the client's registration snapshot and, once registered, the estimated value of the
 * bin's contents. The original renderLabels is always cancelled, so only these two lines are
 * drawn.
 */
package fr.galvino.core.mixin;

import fr.galvino.client.BoubousClient;
import fr.galvino.core.NativeShippingBinEstimate;
import fr.galvino.core.ShippingStackPrices;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import tfar.shippingbin.menu.ShippingBinMenu;

/** Remplace les libellés de l'écran natif par des textes traduits et l'estimation des ventes en attente. */
@Mixin(targets="tfar.shippingbin.client.ShippingBinScreen",remap=false)
public abstract class ShippingBinScreenMixin extends AbstractContainerScreen<ShippingBinMenu> {
    /**
     * Needed only because the superclass has no no-argument constructor.
     */
    protected ShippingBinScreenMixin(ShippingBinMenu menu,Inventory inventory,Component title){super(menu,inventory,title);}

    @Inject(method={"renderLabels","m_280003_"},at=@At("HEAD"),cancellable=true,remap=false)
    private void boubous$localizedLabels(GuiGraphics gfx,int mouseX,int mouseY,CallbackInfo ci){
        gfx.m_280614_(f_96547_,f_96539_,f_97728_,f_97729_,0xffffff,false);
        Component footer;
        // The footer reads loading while the snapshot lacks registered, and unavailable when it
        // says not registered; only otherwise is a total computed.
        if(!BoubousClient.snapshot.has("registered"))footer=Component.m_237115_("ui.little_village_life.shipping.pending_loading");
        else if(!BoubousClient.registered())footer=Component.m_237115_("ui.little_village_life.shipping.pending_unavailable");
        else{
            String orientation=BoubousClient.text("orientation","");
            // totalValues gets the menu's slot count and a function giving price times count for a
            // slot index, priced with the player's orientation. For example, 16 items priced 5
            // give 80.
            long total=NativeShippingBinEstimate.totalValues(f_97732_.f_38839_.size(),slot->{ItemStack stack=f_97732_.m_38853_(slot).m_7993_();return ShippingStackPrices.price(stack,orientation)*stack.m_41613_();});
            footer=Component.m_237110_("ui.little_village_life.shipping.pending_total",total);
        }
        // The footer sits 68 pixels below the title in colour 0xffd36a, with no shadow.
        gfx.m_280614_(f_96547_,footer,f_97728_,f_97729_+68,0xffd36a,false);
        ci.cancel();
    }
}
