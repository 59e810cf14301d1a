/*
 * Ties each shipping bin menu opened on the server to the village owner whose shared handlers it
 * shows, and gates its use on that tie. The constructor hook records a session only when the
 * menu's input and output are the very handlers stored for the player's owner. canUse then asks
 * that session with the current player id, owner and building check. stillValid, quick moves and,
 * through VillageBoundInventory, clicks all follow canUse.
 */
package fr.galvino.core.mixin;

import fr.galvino.core.BoubousCore;
import fr.galvino.core.RegistryState;
import fr.galvino.core.VillageBoundInventory;
import fr.galvino.core.VillageInventorySession;

import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;

import org.apache.commons.lang3.tuple.Pair;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import tfar.shippingbin.inventory.CommonHandler;
import tfar.shippingbin.level.ShippingBinInventories;
import tfar.shippingbin.menu.ShippingBinMenu;

/** Bloque le handler global de Shipping Bin tant que la session du village n'est pas validée. */
@Mixin(value=ShippingBinMenu.class,remap=false)
public abstract class ShippingBinMenuMixin implements VillageBoundInventory {
    /**
     * Null unless the constructor matched the owner's handlers, which makes canUse false on the
     * server.
     */
    @Unique private VillageInventorySession littleVillageLife$session;

    @Inject(method="<init>(Lnet/minecraft/world/inventory/MenuType;ILnet/minecraft/world/entity/player/Inventory;Ltfar/shippingbin/inventory/CommonHandler;Ltfar/shippingbin/inventory/CommonHandler;)V",at=@At("RETURN"),remap=false)
    private void littleVillageLife$bind(MenuType<?> type,int id,Inventory inventory,CommonHandler input,CommonHandler output,CallbackInfo ci){
        // Only a server player's inventory binds. The handler pair is looked up in the server's
        // shared map by the owner's UUID and compared by identity, so a menu built on any other
        // handlers gets no session.
        if(inventory.f_35978_ instanceof ServerPlayer player){
            String owner=BoubousCore.owner(player);
            Pair<CommonHandler,CommonHandler> inventories=ShippingBinInventories.getOrCreateInstance(player.f_8924_).getHandlerMap().get(UUID.fromString(owner));
            if(inventories!=null&&inventories.getLeft()==input&&inventories.getRight()==output)littleVillageLife$session=new VillageInventorySession(BoubousCore.playerId(player),owner);
        }
    }
    @Override
    public boolean littleVillageLife$canUse(Player player){
        // Owner and village are read again on each call, so permits can judge any change since the
        // menu opened. The third argument is true only when the village exists and its buildings
        // include both comptoir and shipping_bin. Players that are not server players are always
        // allowed.
        if(player instanceof ServerPlayer serverPlayer){String owner=BoubousCore.owner(serverPlayer);RegistryState.Village village=BoubousCore.data(serverPlayer).state.villages.get(owner);return littleVillageLife$session!=null&&littleVillageLife$session.permits(BoubousCore.playerId(serverPlayer),owner,village!=null&&village.buildings.containsValue("comptoir")&&village.buildings.containsValue("shipping_bin"));}
        return true;
    }
    @Inject(method={"stillValid","m_6875_"},at=@At("HEAD"),cancellable=true,remap=false) private void littleVillageLife$valid(Player player,CallbackInfoReturnable<Boolean> cir){cir.setReturnValue(littleVillageLife$canUse(player));}
    @Inject(method={"quickMoveStack","m_7648_"},at=@At("HEAD"),cancellable=true,remap=false)
    private void littleVillageLife$quickMove(Player player,int slot,CallbackInfoReturnable<ItemStack> cir){
        // A refused quick move calls m_6915_ for server players and returns ItemStack.f_41583_
        // without running the original.
        if(!littleVillageLife$canUse(player)){if(player instanceof ServerPlayer serverPlayer)serverPlayer.m_6915_();cir.setReturnValue(ItemStack.f_41583_);}
    }
}
