/*
 * Registers one creative tab under the mod's ID whose contents come from the item registry: every
 * item whose key passes visible is added, ordered by key path. The deferred register must be
 * attached to an event bus through register before the tab exists.
 */
package fr.galvino.core;

import java.util.Comparator;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class BoubousCreativeTabs {
    private static final DeferredRegister<CreativeModeTab> TABS =
        DeferredRegister.create(Registries.f_279569_, BoubousCore.ID);

    /**
     * Sorting compares only key paths, which is enough because visible admits only this mod's
     * namespace; items such as "chapter_1" or "caisse_expedition" are left out.
     */
    public static final RegistryObject<CreativeModeTab> BOUBOUS =
        TABS.register(BoubousCore.ID, () -> CreativeModeTab.builder()
            .m_257941_(Component.m_237115_("itemGroup." + BoubousCore.ID))
            .m_257737_(() -> new ItemStack(BoubousCore.COMPTOIR.get()))
            .m_257501_((parameters, output) -> ForgeRegistries.ITEMS.getValues().stream()
                .filter(item -> visible(ForgeRegistries.ITEMS.getKey(item)))
                .sorted(Comparator.comparing(item ->
                    ForgeRegistries.ITEMS.getKey(item).m_135815_()))
                .forEach(output::m_246326_))
            .m_257652_());

    private BoubousCreativeTabs() {}

    static boolean visible(ResourceLocation id) {
        // Null keys and keys from other namespaces are rejected first, so the path checks below
        // only see this mod's items.
        if (id == null || !BoubousCore.ID.equals(id.m_135827_())) return false;
        String path = id.m_135815_();
        return !path.startsWith("chapter_") && !path.equals("caisse_expedition");
    }

    /**
     * Call once with the mod event bus during setup; until then BOUBOUS holds no registered tab.
     */
    public static void register(IEventBus bus) {
        TABS.register(bus);
    }
}
