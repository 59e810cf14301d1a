/*
 * Draws flat rectangles, each call filling from a top-left to a bottom-right corner with an ARGB
 * colour, to build a dimmed backdrop, raised panels, sunken insets and a two-line divider. Later
 * fills paint over earlier ones, so each method's order sets which bands stay visible.
 */
package fr.galvino.client;

import net.minecraft.client.gui.GuiGraphics;

/** Cadre commun : panneaux en relief et parties enfoncées. */
public final class BoubousGuiFrame {
    private BoubousGuiFrame() {}

    public static void backdrop(GuiGraphics g, int width, int height) {
        g.m_280509_(0, 0, width, height, 0xA0000000);
    }

    public static void panel(GuiGraphics g, int x, int y, int width, int height) {
        // Shadow offset 3 right and 4 down, drawn first so the panel covers all of it but a
        // 3-pixel right strip and a 4-pixel bottom strip.
        g.m_280509_(x + 3, y + 4, x + width + 3, y + height + 4, 0x90000000);
        g.m_280509_(x, y, x + width, y + height, 0xFF101010);
        g.m_280509_(x + 1, y + 1, x + width - 1, y + height - 1, 0xFFC6C6C6);
        g.m_280509_(x + 2, y + 2, x + width - 2, y + height - 2, 0xFFE2E2E2);
        g.m_280509_(x + 3, y + 3, x + width - 3, y + height - 3, 0xFFC6C6C6);
        g.m_280509_(x + 5, y + 5, x + width - 5, y + height - 5, 0xFFB9B9B9);
        g.m_280509_(x + 7, y + 7, x + width - 7, y + height - 7, 0xFFC6C6C6);
    }

    public static void inset(GuiGraphics g, int x, int y, int width, int height) {
        g.m_280509_(x, y, x + width, y + height, 0xFF373737);
        g.m_280509_(x + 1, y + 1, x + width - 1, y + height - 1, 0xFF777777);
        g.m_280509_(x + 2, y + 2, x + width - 2, y + height - 2, 0xFFC6C6C6);
    }

    public static void divider(GuiGraphics g, int x, int y, int width) {
        g.m_280509_(x, y, x + width, y + 1, 0xFF777777);
        g.m_280509_(x, y + 1, x + width, y + 2, 0xFFEDEDED);
    }
}
