// Stand-in for Minecraft 1.20.1's Screenshot: only the members this mod calls.
package net.minecraft.client;

import com.mojang.blaze3d.pipeline.RenderTarget;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.function.Consumer;

import javax.imageio.ImageIO;

import net.minecraft.network.chat.Component;

/** Saves the framebuffer as a PNG under screenshots/; the stand-in draws nothing, so it is blank. */
public class Screenshot {
    /** grab */
    public static void m_92295_(File gameDirectory, String name, RenderTarget target, Consumer<Component> messages) {
        File file = new File(new File(gameDirectory, "screenshots"), name);
        try {
            file.getParentFile().mkdirs();
            ImageIO.write(new BufferedImage(target.f_83915_, target.f_83916_, BufferedImage.TYPE_INT_RGB), "png", file);
            messages.accept(Component.m_237110_("screenshot.success", file.getName()));
        } catch (IOException e) {
            messages.accept(Component.m_237110_("screenshot.failure", e.getMessage()));
        }
    }
}
