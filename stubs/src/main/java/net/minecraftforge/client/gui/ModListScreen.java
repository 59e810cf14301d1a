// Stand-in for Forge 47's ModListScreen: only the members this mod calls.
package net.minecraftforge.client.gui;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.ChildScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraftforge.fml.ModList;

/** The list of loaded mods. */
public class ModListScreen extends ChildScreen {
    public ModListScreen(Screen parent) {
        super(parent, Component.m_237115_("fml.menu.mods.title"));
    }

    /**
     * Draws each mod as a plain name-and-version line, unlike Forge's scrollable, searchable mod
     * list.
     */
    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        int y = 20;
        for (ModList.ModInfo mod : ModList.get().getMods())
            graphics.m_280056_(f_96547_, mod.getDisplayName() + " " + mod.getVersion(), 20, y += 10, 0xFFFFFF, false);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }
}
