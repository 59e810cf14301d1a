// Stand-in for Minecraft 1.20.1's MenuScreens: the client's screen for each kind of menu.
package net.minecraft.client.gui.screens;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.gui.screens.inventory.ContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;

/**
 * Mods register a screen constructor per menu class in their client setup (the stand-in keys by
 * class: not every stand-in menu has a MenuType); the client builds the screen when the server
 * opens such a menu for its player; a menu of the vanilla chest kind or a hopper's gets the chest's screen.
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
        // A menu of the vanilla chest kind (a mod's own menu class may use it) or the hopper's gets the chest's screen.
        return menu.getType() == MenuType.f_39959_ || menu.getType() == MenuType.HOPPER ? new ContainerScreen(menu, inventory, title) : null;
    }
}
