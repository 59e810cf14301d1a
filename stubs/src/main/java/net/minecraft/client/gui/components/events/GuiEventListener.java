// Stand-in for Minecraft 1.20.1's GuiEventListener: only the members this mod calls.
package net.minecraft.client.gui.components.events;

/** Something on a screen that takes mouse and keyboard input; by default it takes none. */
public interface GuiEventListener {
    /** mouseClicked */
    default boolean m_6375_(double mouseX, double mouseY, int button) {
        return false;
    }

    /** mouseScrolled */
    default boolean m_6050_(double mouseX, double mouseY, double delta) {
        return false;
    }

    /** isMouseOver */
    default boolean m_5953_(double mouseX, double mouseY) {
        return false;
    }
}
