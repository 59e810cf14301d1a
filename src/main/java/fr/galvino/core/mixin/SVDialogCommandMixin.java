/*
 * Takes over the dialog packet's server handler at its head. The handler always marks the packet
 * handled and returns true, so the original body never runs.
 */
package fr.galvino.core.mixin;

import fr.galvino.core.ResidentDialogs;

import java.util.function.Supplier;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(targets="top.yourzi.dialog.network.ExecuteServerCommandPacket",remap=false)
public abstract class SVDialogCommandMixin {
    @Shadow @Final private String command;

    /**
     * La commande reçue n'est jamais exécutée telle quelle : elle est traitée
     * comme un choix de dialogue validé côté serveur.
     */
    @Inject(method="handle",at=@At("HEAD"),cancellable=true,remap=false)
    private void boubous$validatedChoice(Supplier<NetworkEvent.Context> supplier,CallbackInfoReturnable<Boolean> callback){
        NetworkEvent.Context context=supplier.get();
        // Copying the command into a local lets the deferred task capture the string rather than
        // the packet.
        String intent=command;
        // The choice is deferred to the server's main thread. A null sender drops it silently, and
        // any check on the choice is left to ResidentDialogs.executeChoice.
        context.enqueueWork(()->{
            ServerPlayer player=context.getSender();
            if(player!=null)ResidentDialogs.executeChoice(player,intent);
        });
        context.setPacketHandled(true);
        callback.setReturnValue(true);
    }
}
