/*
 * Hooks the blueprint placement routine so that, after each block is placed,
 * BlueprintGuard.afterQueuedBlock receives the player, level, position and block state. The TAIL
 * injection runs only when the method reaches its final return, and placements with no player are
 * skipped.
 */
package fr.galvino.core.mixin;

import fr.galvino.core.BlueprintGuard;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets="nimble.portable_blueprints.altro.PlacingBlockManager",remap=false)
public abstract class PortableBlueprintPlacementMixin {
    @Inject(method="placeBlockContext",at=@At("TAIL"),remap=false)
    private static void boubous$afterBlock(ServerLevel level,BlockPos pos,BlockState state,ServerPlayer player,CallbackInfo callback){
        if(player!=null)BlueprintGuard.afterQueuedBlock(player,level,pos,state);
    }
}
