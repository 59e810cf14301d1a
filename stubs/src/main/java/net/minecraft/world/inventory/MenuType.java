// Stand-in for Minecraft 1.20.1's MenuType: only the members this mod calls.
package net.minecraft.world.inventory;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraftforge.registries.ForgeRegistries;

public class MenuType<T extends AbstractContainerMenu> {
    /** GENERIC_9x3: a chest of three rows. */
    public static final MenuType<ChestMenu> f_39959_ = register("generic_9x3", ChestMenu::m_39237_);
    public static final MenuType<HopperMenu> HOPPER = register("hopper", (id, inventory) -> new HopperMenu(id, inventory, new SimpleContainer(5)));

    /**
     * The supplier is dropped, so this stub cannot create a menu from a type, unlike Minecraft's
     * MenuType.create.
     */
    public MenuType(MenuSupplier<T> constructor) {
    }

    private static <T extends AbstractContainerMenu> MenuType<T> register(String name, MenuSupplier<T> constructor) {
        MenuType<T> type = new MenuType<>(constructor);
        ForgeRegistries.MENU_TYPES.register(new ResourceLocation("minecraft", name), type);
        return type;
    }

    @FunctionalInterface
    public interface MenuSupplier<T extends AbstractContainerMenu> {
        /** create */
        T m_39994_(int containerId, Inventory inventory);
    }
}
