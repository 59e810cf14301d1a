// Stand-in for Minecraft 1.20.1's SelectWorldScreen: only the members this mod calls.
package net.minecraft.client.gui.screens.worldselection;

import net.minecraft.client.gui.screens.ChildScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/** The world list (the launcher opens the world; this screen only goes back). */
public class SelectWorldScreen extends ChildScreen {
    public SelectWorldScreen(Screen parent) {
        super(parent, Component.m_237115_("selectWorld.title"));
    }
}
