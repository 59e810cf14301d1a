// Stand-in for Minecraft 1.20.1's WorldOpenFlows: only the members this mod calls.
package net.minecraft.client.gui.screens.worldselection;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

/** Opens saved worlds from the client (not served: the launcher opens the one world of the process). */
public class WorldOpenFlows {
    private final Minecraft minecraft;

    public WorldOpenFlows(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** loadLevel */
    public void m_233133_(Screen parent, String levelName) {
        minecraft.notServed("opening the world " + levelName);
    }
}
