// Stand-in for FTB Quests' client side: only the members this mod calls.
package dev.ftb.mods.ftbquests.client;

import net.minecraft.client.Minecraft;

public class FTBQuestsClient {
    /** Opens the quest book over the screen shown (closing it goes back there). */
    public static void openGui() {
        Minecraft client = Minecraft.m_91087_();
        client.m_91152_(new QuestScreen(client.f_91080_));
    }
}
