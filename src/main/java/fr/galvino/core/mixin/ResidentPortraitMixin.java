/*
 * Shifts resident portraits in the dialog screen down to follow the dialog box height. Two
 * redirects catch the same blit call in render under two descriptors, and require=0 lets either
 * one match nothing. Both hand off to align, which adjusts y for matching portraits.
 */
package fr.galvino.core.mixin;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(targets="top.yourzi.dialog.ui.DialogScreen",remap=false)
public abstract class ResidentPortraitMixin {
    @Shadow private int dialogBoxHeight;

    @Redirect(method={"render","m_88315_"},remap=false,require=0,
        at=@At(value="INVOKE",target="Lnet/minecraft/client/gui/GuiGraphics;blit(Lnet/minecraft/resources/ResourceLocation;IIFFIIII)V"))
    private void boubous$alignPortraitNamed(GuiGraphics graphics,ResourceLocation texture,int x,int y,float u,float v,int width,int height,int textureWidth,int textureHeight){
        align(graphics,texture,x,y,u,v,width,height,textureWidth,textureHeight);
    }

    @Redirect(method={"render","m_88315_"},remap=false,require=0,
        at=@At(value="INVOKE",target="Lnet/minecraft/client/gui/GuiGraphics;m_280163_(Lnet/minecraft/resources/ResourceLocation;IIFFIIII)V"))
    private void boubous$alignPortraitRuntime(GuiGraphics graphics,ResourceLocation texture,int x,int y,float u,float v,int width,int height,int textureWidth,int textureHeight){
        align(graphics,texture,x,y,u,v,width,height,textureWidth,textureHeight);
    }

    private void align(GuiGraphics graphics,ResourceLocation texture,int x,int y,float u,float v,int width,int height,int textureWidth,int textureHeight){
        // Only textures whose m_135827_ is dialog and whose m_135815_ lies under the
        // little_village_life portraits folder move. For example, dialogBoxHeight 100 moves y down
        // by 25, while 75 or less leaves it unchanged.
        if(texture.m_135827_().equals("dialog")&&texture.m_135815_().startsWith("textures/portraits/little_village_life/"))
            y+=Math.max(0,dialogBoxHeight-75);
        // The redirect replaces the original call, so every texture, moved or not, must still be
        // drawn here through m_280163_.
        graphics.m_280163_(texture,x,y,u,v,width,height,textureWidth,textureHeight);
    }
}
