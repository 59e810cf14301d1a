// Stand-in for Minecraft 1.20.1's OptionsScreen: only the members this mod calls.
package net.minecraft.client.gui.screens;

import net.minecraft.client.Options;
import net.minecraft.network.chat.Component;

/** The options menu (nothing to change in the stand-in). */
public class OptionsScreen extends ChildScreen {
    public OptionsScreen(Screen parent, Options options) {
        super(parent, Component.m_237115_("options.title"));
    }
}
