// Stand-in for Minecraft 1.20.1's ConfirmScreen: only the members this mod calls.
package net.minecraft.client.gui.screens;

import it.unimi.dsi.fastutil.booleans.BooleanConsumer;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

/** A question with Yes and No buttons; the answer goes to the callback, which opens what comes next. */
public class ConfirmScreen extends Screen {
    private final BooleanConsumer callback;
    private final Component message;

    public ConfirmScreen(BooleanConsumer callback, Component title, Component message) {
        super(title);
        this.callback = callback;
        this.message = message;
    }

    @Override
    protected void m_7856_() {
        m_142416_(new Button(f_96543_ / 2 - 155, f_96544_ / 6 + 96, 150, 20, Component.m_237115_("gui.yes"), b -> callback.accept(true), Button.f_252438_) { });
        m_142416_(new Button(f_96543_ / 2 + 5, f_96544_ / 6 + 96, 150, 20, Component.m_237115_("gui.no"), b -> callback.accept(false), Button.f_252438_) { });
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        graphics.m_280137_(f_96547_, f_96539_.getString(), f_96543_ / 2, 70, 0xFFFFFF);
        graphics.m_280554_(f_96547_, message, f_96543_ / 2 - 150, 90, 300, 0xFFFFFF);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    /** Escape answers No. */
    @Override
    public void m_7379_() {
        callback.accept(false);
    }
}
