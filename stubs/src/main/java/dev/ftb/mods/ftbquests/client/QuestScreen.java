// Stand-in for FTB Quests' quest book screen (the stand-in's own; the mod only opens it).
package dev.ftb.mods.ftbquests.client;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.ChildScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/** The quest book, with its title and a Done button; the modpack's chapters are not served here. */
public class QuestScreen extends ChildScreen {
    public QuestScreen(Screen parent) {
        super(parent, Component.m_237113_("Quests"));
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        graphics.m_280614_(f_96547_, f_96539_, 20, 20, 0xFFFFFF, false);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }
}
