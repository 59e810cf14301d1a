// Stand-in for Minecraft 1.20.1's ConnectScreen: only the members this mod calls.
package net.minecraft.client.gui.screens;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.multiplayer.resolver.ServerAddress;

/** Connects to a remote server (not served: the stand-in client plays on its own integrated server). */
public class ConnectScreen {
    /** startConnecting */
    public static void m_278792_(Screen parent, Minecraft minecraft, ServerAddress address, ServerData data, boolean quickPlay) {
        minecraft.notServed("connecting to " + address);
    }
}
