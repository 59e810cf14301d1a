// Stand-in for Minecraft 1.20.1's CreateWorldScreen: only the members this mod calls.
package net.minecraft.client.gui.screens.worldselection;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.ChildScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * The world creation form. Its Create button asks for a new world, which the stand-in client
 * cannot open (the launcher starts the one world of the process): it says so and stays.
 */
public class CreateWorldScreen extends ChildScreen {
    private final WorldCreationUiState uiState = new WorldCreationUiState();

    private CreateWorldScreen(Screen parent) {
        super(parent, Component.m_237115_("selectWorld.create"));
    }

    /** openFresh */
    public static void m_232896_(Minecraft minecraft, Screen parent) {
        minecraft.m_91152_(new CreateWorldScreen(parent));
    }

    /** getUiState */
    public WorldCreationUiState m_267748_() {
        return uiState;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        m_142416_(new Button(f_96543_ / 2 - 155, f_96544_ - 52, 150, 20, Component.m_237115_("selectWorld.create"),
                b -> f_96541_.notServed("creating the world " + uiState.m_275837_()), Button.f_252438_) { });
    }
}
