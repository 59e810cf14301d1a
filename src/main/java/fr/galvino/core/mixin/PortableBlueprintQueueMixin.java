/*
 * Guards each queued block placement of the blueprint mod: the binding is captured when the
 * placement is constructed and checked when placeNow runs. A refused placement is cancelled before
 * the world changes. finishQueuedPlacement is called on both the refused path and the completed
 * path, so every placeNow ends with it.
 */
package fr.galvino.core.mixin;

import fr.galvino.core.BlueprintGuard;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Toute pose placée dans la file est validée avant de modifier le monde. */
@Mixin(targets="nimble.portable_blueprints.altro.PlacingBlockManager$PlaceBlock",remap=false)
public abstract class PortableBlueprintQueueMixin {
    @Shadow @Final private ServerPlayer player; @Shadow @Final private ServerLevel serverLevel; @Shadow @Final private BlockPos blockPos;
    @Unique private BlueprintGuard.QueueBinding littleVillageLife$binding;
    /**
     * Captured at the constructor's return, when the placing player is known, so the later check
     * judges the placement by the origin it had when it was queued.
     */
    @Inject(method="<init>(Lnet/minecraft/server/level/ServerPlayer;Lnet/minecraft/server/level/ServerLevel;Lnet/minecraft/core/BlockPos;Lnet/minecraft/world/level/block/state/BlockState;Ljava/lang/String;SJ)V",at=@At("RETURN"),remap=false)
    private void littleVillageLife$captureOrigin(CallbackInfo ci){littleVillageLife$binding=BlueprintGuard.captureQueuedPlacement(player);}

    @Inject(method="placeNow",at=@At("HEAD"),cancellable=true,remap=false)
    private void boubous$beforeAnyWorldChange(CallbackInfo ci){
        // A null player or level counts as refused. Finishing here is needed because cancelling at
        // the head skips the original body.
        if(player==null||serverLevel==null||!BlueprintGuard.mayPlaceQueuedBlock(player,serverLevel,blockPos,littleVillageLife$binding)){BlueprintGuard.finishQueuedPlacement();ci.cancel();}
    }
    @Inject(method="placeNow",at=@At("RETURN"),remap=false)
    private void littleVillageLife$clearPlacement(CallbackInfo ci){BlueprintGuard.finishQueuedPlacement();}
}
