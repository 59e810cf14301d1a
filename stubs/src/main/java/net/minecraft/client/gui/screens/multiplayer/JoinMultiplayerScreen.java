// Stand-in for Minecraft 1.20.1's JoinMultiplayerScreen: only the members this mod calls.
package net.minecraft.client.gui.screens.multiplayer;

import net.minecraft.client.gui.screens.ChildScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/** The server list (empty: the stand-in has no remote servers). */
public class JoinMultiplayerScreen extends ChildScreen {
    public JoinMultiplayerScreen(Screen parent) {
        super(parent, Component.m_237115_("multiplayer.title"));
    }
}
