// Stand-in for Easy NPC's PlayerRenderer: the client renderer of player-shaped NPCs, only its choice of texture.
package de.markusbordihn.easynpc.client.renderer.entity.standard;

import de.markusbordihn.easynpc.data.skin.SkinDataEntry;
import de.markusbordihn.easynpc.data.skin.SkinType;
import de.markusbordihn.easynpc.entity.easynpc.EasyNPC;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.PathfinderMob;

/** Draws an NPC with the texture of its skin (nothing is drawn in the stand-in; the texture is chosen). */
public class PlayerRenderer {
    private static final ResourceLocation DEFAULT = new ResourceLocation("easy_npc", "textures/entity/humanoid/steve.png");

    /** The NPC's skin texture: a custom skin by its id, a named skin by its name, else the default one. */
    public ResourceLocation getTextureLocation(PathfinderMob entity) {
        if (!(entity instanceof EasyNPC<?> npc) || npc.getEasyNPCSkinData().getSkinDataEntry() == null) return DEFAULT;
        SkinDataEntry skin = npc.getEasyNPCSkinData().getSkinDataEntry();
        if (skin.type() == SkinType.CUSTOM) return new ResourceLocation("easy_npc", "textures/entity/custom/" + skin.uuid() + ".png");
        return skin.name().isEmpty() ? DEFAULT : new ResourceLocation("easy_npc", "textures/entity/humanoid/" + skin.name() + ".png");
    }
}
