// Stand-in host's base for the game's menu screens opened from another (no Minecraft counterpart).
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

/** A menu screen with a Done button; closing it goes back to the screen it was opened from. */
public abstract class ChildScreen extends Screen {
    protected final Screen parent;

    protected ChildScreen(Screen parent, Component title) {
        super(title);
        this.parent = parent;
    }

    @Override
    protected void m_7856_() {
        m_142416_(new Button(f_96543_ / 2 - 100, f_96544_ - 27, 200, 20, Component.m_237115_("gui.done"), b -> m_7379_(), Button.f_252438_) { });
    }

    @Override
    public void m_7379_() {
        f_96541_.m_91152_(parent);
    }
}
