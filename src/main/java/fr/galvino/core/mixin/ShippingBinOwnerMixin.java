/*
 * Assigns a newly placed shipping bin to the placing player's village owner instead of to the
 * player. Bins placed by members of one village therefore carry the same owner UUID that the menu
 * mixin looks up in the shared handler map.
 */
package fr.galvino.core.mixin;

import fr.galvino.core.BoubousCore;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import tfar.shippingbin.block.ShippingBinBlock;
import tfar.shippingbin.blockentity.ShippingBinBlockEntity;

/** Attribue au bac posé le propriétaire du village du joueur. */
@Mixin(value=ShippingBinBlock.class,remap=false)
public abstract class ShippingBinOwnerMixin {
    /**
     * Runs at the tail, after the original body, so the owner set here is the one that remains.
     * Placers that are not players, and other block entities, are left alone.
     */
    @Inject(method={"setPlacedBy","m_6402_"},at=@At("TAIL"),remap=false)
    private void littleVillageLife$placeSharedBin(Level level,BlockPos pos,BlockState state,LivingEntity placer,ItemStack stack,CallbackInfo ci){
        if(placer instanceof ServerPlayer player&&level.m_7702_(pos) instanceof ShippingBinBlockEntity<?> bin)bin.setOwner(UUID.fromString(BoubousCore.owner(player)));
    }
}
