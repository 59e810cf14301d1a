// Stand-in for Minecraft 1.20.1's MenuScreens: the client's screen for each kind of menu.
package net.minecraft.client.gui.screens;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;

/**
 * Mods register a screen constructor per menu class in their client setup (the stand-in keys by
 * class: not every stand-in menu has a MenuType); the client builds the screen when the server
 * opens such a menu for its player.
 */
public class MenuScreens {
    private static final Map<Class<?>, ScreenConstructor<?, ?>> SCREENS = new ConcurrentHashMap<>();

    @FunctionalInterface
    public interface ScreenConstructor<M extends AbstractContainerMenu, U extends Screen> {
        U create(M menu, Inventory inventory, Component title);
    }

    public static <M extends AbstractContainerMenu, U extends Screen> void register(Class<M> menu, ScreenConstructor<M, U> constructor) {
        SCREENS.put(menu, constructor);
    }

    /** The screen for the menu (by its class or a superclass), or null when none is registered. */
    @SuppressWarnings("unchecked")
    public static Screen create(AbstractContainerMenu menu, Inventory inventory, Component title) {
        for (Class<?> type = menu.getClass(); type != null; type = type.getSuperclass()) {
            ScreenConstructor<AbstractContainerMenu, ?> constructor = (ScreenConstructor<AbstractContainerMenu, ?>) SCREENS.get(type);
            if (constructor != null) return constructor.create(menu, inventory, title);
        }
        return null;
    }
}
