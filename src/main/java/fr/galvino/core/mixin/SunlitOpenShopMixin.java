/*
 * Takes over server handling of the society trading open-shop packet: whenever the injected method
 * returns normally, the packet is marked handled and the original handler is skipped. This
 * includes shops that SunlitCommerce does not map to a role, which are dropped without a message.
 * For role shops, the sender must belong to a village with a resident under that role and must
 * pass SunlitCommerce.canAccess before SunlitCommerce.openShop runs.
 */
package fr.galvino.core.mixin;

import fr.galvino.core.BoubousCore;
import fr.galvino.core.RegistryState;
import fr.galvino.core.SunlitCommerce;
import fr.galvino.core.VillageText;

import io.github.chakyl.societytrading.network.ServerBoundOpenShopMenuPacket;
import io.github.chakyl.societytrading.screen.SelectorMenu;

import java.util.function.Supplier;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = ServerBoundOpenShopMenuPacket.class, remap = false)
public abstract class SunlitOpenShopMixin {
    @Shadow @Final private String shopID;

    @Inject(method = "handle", at = @At("HEAD"), cancellable = true, remap = false)
    private void boubous$validatePhone(Supplier<NetworkEvent.Context> contextSupplier, CallbackInfo callback) {
        NetworkEvent.Context context = contextSupplier.get();
        ServerPlayer player = context.getSender();
        String role = SunlitCommerce.role(shopID);
        // A missing sender, a shop with no role, or a sender whose f_36096_ is not a SelectorMenu
        // all end handling here without telling the player.
        if (player == null || role == null || !(player.f_36096_ instanceof SelectorMenu)) {
            context.setPacketHandled(true);
            callback.cancel();
            return;
        }
        // The village is found under BoubousCore.owner(player) rather than the player's own id,
        // and its residents map must hold the shop's role as a key.
        RegistryState.Village village = BoubousCore.data(player).state.villages.get(BoubousCore.owner(player));
        if (village == null || !village.residents.containsKey(role)) {
            BoubousCore.tell(player, VillageText.source("text.little_village_life.server.0b16c3503572"));
        } else if (!SunlitCommerce.canAccess(player, role)) {
            BoubousCore.tell(player, VillageText.source("text.little_village_life.server.0d9942468eab"));
        } else {
            try {
                SunlitCommerce.openShop(player, role);
            } catch (IllegalArgumentException exception) {
                BoubousCore.tell(player, exception.getMessage());
            }
        }
        context.setPacketHandled(true);
        callback.cancel();
    }
}
