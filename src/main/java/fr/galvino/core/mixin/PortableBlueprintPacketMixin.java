/*
 * Hooks the blueprint build packet handler on the server so that each build is validated first and
 * its worker thread carries a queue binding. The HEAD injector clears and then fills the
 * per-packet origin field. The NEW redirect hands that binding to the worker it creates and clears
 * the field, and the RETURN injector clears it again. Cancelling at the head means no worker is
 * created.
 */
package fr.galvino.core.mixin;

import fr.galvino.core.BlueprintGuard;
import fr.galvino.core.BoubousCore;
import fr.galvino.core.VillageText;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.NetworkEvent;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Valide les paquets de plan côté serveur et lie le travail de construction à son origine. */
@Mixin(targets="nimble.portable_blueprints.network.CtoS_CreateStructureByBlueprint",remap=false)
public abstract class PortableBlueprintPacketMixin {
    @Shadow @Final private ItemStack blueprint_item;
    @Shadow @Final private boolean isWornBlueprint;
    /**
     * Holds the binding only between the head of the handler and the creation of the thread; it is
     * null when the build is refused.
     */
    @Unique private BlueprintGuard.QueueBinding littleVillageLife$origin;

    @Inject(method="lambda$handle$2",at=@At("HEAD"),cancellable=true,remap=false)
    private void boubous$beforeBuild(NetworkEvent.Context context,CallbackInfo ci){
        // Cleared first so a refused packet never leaves an earlier binding for the redirect. A
        // packet without a sender player is dropped.
        ServerPlayer player=context.getSender();littleVillageLife$origin=null;
        if(player==null){ci.cancel();return;}
        try{
            // Liaison héritée du paquet, remplacée si le plan tenu est un plan Boubous.
            littleVillageLife$origin=BlueprintGuard.packetBinding(player);
            // The guard checks the packet's blueprint against the player's two held stacks. An
            // IllegalArgumentException carries a message shown to the player, and any other
            // runtime error is logged and answered with a generic translated message; both cancel
            // the build.
            if(BlueprintGuard.isBoubousPacket(blueprint_item,player.m_21205_(),player.m_21206_()))littleVillageLife$origin=BlueprintGuard.beforeBuild(player,blueprint_item,isWornBlueprint);
        }catch(IllegalArgumentException error){littleVillageLife$origin=null;BoubousCore.tell(player,""+error.getMessage());ci.cancel();}
        catch(RuntimeException error){littleVillageLife$origin=null;BoubousCore.LOG.error("Plan Boubous refusé : validation serveur interrompue",error);BoubousCore.tell(player,VillageText.source("text.little_village_life.server.0899e974353e"));ci.cancel();}
    }


    /**
     * Replaces the handler's new Thread(Runnable) so the work runs inside boundProducer with the
     * captured origin. The field is cleared at once so only this worker uses the binding.
     */
    @Redirect(method="lambda$handle$2",at=@At(value="NEW",target="(Ljava/lang/Runnable;)Ljava/lang/Thread;"),remap=false)private Thread littleVillageLife$bindWorker(Runnable work){BlueprintGuard.QueueBinding origin=littleVillageLife$origin;littleVillageLife$origin=null;return new Thread(BlueprintGuard.boundProducer(work,origin));}
    @Inject(method="lambda$handle$2",at=@At("RETURN"),remap=false)private void littleVillageLife$clearPacketOrigin(NetworkEvent.Context context,CallbackInfo ci){littleVillageLife$origin=null;}
}
