/*
 * Overrides the texture the EasyNPC player renderer picks for a resident on the client. When the
 * entity is an EasyNPC with a skin entry, the skin name is mapped through ResidentSkinPolicy. A
 * non-null path becomes the returned texture and the original lookup is skipped, while a null path
 * or a missing entry lets the renderer run as usual.
 */
package fr.galvino.core.mixin;

import de.markusbordihn.easynpc.entity.easynpc.EasyNPC;

import fr.galvino.core.ResidentSkinPolicy;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.PathfinderMob;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Rend les résidents avec la texture embarquée associée au nom de leur skin. */
@Mixin(targets="de.markusbordihn.easynpc.client.renderer.entity.standard.PlayerRenderer",remap=false)
public abstract class ResidentTextureMixin {
    @Inject(method="getTextureLocation(Lnet/minecraft/world/entity/PathfinderMob;)Lnet/minecraft/resources/ResourceLocation;",at=@At("HEAD"),cancellable=true,remap=false)
    private void boubous$bundledSkin(PathfinderMob entity,CallbackInfoReturnable<ResourceLocation> cir){
        if(entity instanceof EasyNPC<?> npc&&npc.getEasyNPCSkinData().getSkinDataEntry()!=null){
            String path=ResidentSkinPolicy.texture(npc.getEasyNPCSkinData().getSkinDataEntry().name());
            if(path!=null)cir.setReturnValue(new ResourceLocation(path));
        }
    }
}
