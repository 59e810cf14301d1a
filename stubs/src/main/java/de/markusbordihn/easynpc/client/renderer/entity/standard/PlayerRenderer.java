// Stand-in for Easy NPC's PlayerRenderer: the client renderer of player-shaped NPCs, only its choice of texture.
package de.markusbordihn.easynpc.client.renderer.entity.standard;

import de.markusbordihn.easynpc.EasyNPCMod;
import de.markusbordihn.easynpc.data.skin.SkinDataEntry;
import de.markusbordihn.easynpc.data.skin.SkinType;
import de.markusbordihn.easynpc.entity.easynpc.EasyNPC;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRenderers;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

/** Draws an NPC with the texture of its skin (nothing is drawn in the stand-in; the texture is chosen); the humanoid's renderer. */
@Mod.EventBusSubscriber(modid = EasyNPCMod.MOD_ID, bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public class PlayerRenderer extends EntityRenderer<PathfinderMob> {
    private static final ResourceLocation DEFAULT = new ResourceLocation("easy_npc", "textures/entity/humanoid/steve.png");

    @SubscribeEvent
    public static void clientSetup(FMLClientSetupEvent event) {
        event.enqueueWork(() -> EntityRenderers.register(EasyNPCMod.HUMANOID.get(), PlayerRenderer::new));
    }

    /** The NPC's skin texture: a custom skin by its id, a named skin by its name, else the default one. */
    @Override
    public ResourceLocation getTextureLocation(PathfinderMob entity) {
        if (!(entity instanceof EasyNPC<?> npc) || npc.getEasyNPCSkinData().getSkinDataEntry() == null) return DEFAULT;
        SkinDataEntry skin = npc.getEasyNPCSkinData().getSkinDataEntry();
        if (skin.type() == SkinType.CUSTOM) return new ResourceLocation("easy_npc", "textures/entity/custom/" + skin.uuid() + ".png");
        return skin.name().isEmpty() ? DEFAULT : new ResourceLocation("easy_npc", "textures/entity/humanoid/" + skin.name() + ".png");
    }
}
