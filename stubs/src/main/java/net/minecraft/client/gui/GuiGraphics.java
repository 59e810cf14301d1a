// Stand-in for Minecraft 1.20.1's GuiGraphics: only the members this mod calls.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.datafixers.util.Either;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.event.RenderTooltipEvent;
import net.minecraftforge.common.MinecraftForge;

/**
 * One frame's drawing. Nothing reaches a display: fills, images and items draw nothing, and the
 * text drawn (strings, wrapped text, tooltip lines) is kept in order for whoever looks at the frame.
 */
public class GuiGraphics {
    private final PoseStack pose = new PoseStack();
    private final List<String> text = new ArrayList<>();

    /** The text drawn in this frame, in drawing order. */
    public List<String> text() {
        return text;
    }

    /** pose */
    public PoseStack m_280168_() {
        return pose;
    }

    /** setColor */
    public void m_280246_(float red, float green, float blue, float alpha) {
    }

    /** fill */
    public void m_280509_(int x1, int y1, int x2, int y2, int color) {
    }

    /** fillGradient */
    public void m_280024_(int x1, int y1, int x2, int y2, int from, int to) {
    }

    /** blit: part of a texture, stretched to width by height. */
    public void m_280163_(ResourceLocation texture, int x, int y, float u, float v, int width, int height, int textureWidth, int textureHeight) {
    }

    /** renderItem */
    public void m_280480_(ItemStack stack, int x, int y) {
    }

    /** drawString; gives the x after the text. */
    public int m_280056_(Font font, String string, int x, int y, int color, boolean shadow) {
        text.add(string);
        return x + font.m_92895_(string);
    }

    /** drawString of a component */
    public int m_280614_(Font font, Component component, int x, int y, int color, boolean shadow) {
        return m_280056_(font, component.getString(), x, y, color, shadow);
    }

    /** drawString of a wrapped line */
    public int m_280649_(Font font, FormattedCharSequence line, int x, int y, int color, boolean shadow) {
        return m_280056_(font, line.text(), x, y, color, shadow);
    }

    /** drawCenteredString */
    public void m_280137_(Font font, String string, int x, int y, int color) {
        m_280056_(font, string, x - font.m_92895_(string) / 2, y, color, true);
    }

    /** drawWordWrap */
    public void m_280554_(Font font, FormattedText component, int x, int y, int width, int color) {
        for (FormattedCharSequence line : font.m_92923_(component, width)) {
            m_280649_(font, line, x, y, color, false);
            y += font.f_92710_;
        }
    }

    /** renderTooltip of lines */
    public void m_280245_(Font font, List<? extends FormattedCharSequence> lines, int x, int y) {
        for (FormattedCharSequence line : lines) text.add(line.text());
    }

    /**
     * renderTooltip of an item: its tooltip lines for the client's player (the name, the item's own
     * lines and those ItemTooltipEvent adds), then the lines mods add in RenderTooltipEvent.GatherComponents.
     */
    public void m_280153_(Font font, ItemStack stack, int x, int y) {
        List<Either<FormattedText, TooltipComponent>> elements = new ArrayList<>();
        for (Component line : stack.m_41651_(Minecraft.m_91087_().f_91074_, () -> false)) elements.add(Either.left(line));
        MinecraftForge.EVENT_BUS.post(new RenderTooltipEvent.GatherComponents(stack, elements));
        for (Either<FormattedText, TooltipComponent> element : elements) element.left().ifPresent(line -> text.add(line.getString()));
    }
}
