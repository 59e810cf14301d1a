// Stand-in for Forge 47's RegistryManager: every registry by its key, in creation order.
package net.minecraftforge.registries;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class RegistryManager {
    private static final Map<ResourceLocation, ForgeRegistry<?>> REGISTRIES = new LinkedHashMap<>();

    /** The registry named by key, made on first use (for vanilla registries that Forge does not list). */
    @SuppressWarnings("unchecked")
    public static synchronized <V> IForgeRegistry<V> registry(ResourceKey<? extends Registry<V>> key) {
        ForgeRegistries.ITEMS.getClass(); // the Forge registries exist before any other is made
        return (IForgeRegistry<V>) REGISTRIES.computeIfAbsent(key.m_135782_(),
                id -> new ForgeRegistry<>((ResourceKey<Registry<V>>) key, null));
    }

    static synchronized <V> IForgeRegistry<V> create(String name, String defaultKey) {
        ResourceKey<Registry<V>> key = ResourceKey.createRegistryKey(new ResourceLocation(name));
        if (REGISTRIES.containsKey(key.m_135782_())) throw new IllegalStateException("Registry " + name + " already exists");
        ForgeRegistry<V> registry = new ForgeRegistry<>(key, defaultKey == null ? null : new ResourceLocation(defaultKey));
        REGISTRIES.put(key.m_135782_(), registry);
        return registry;
    }

    /** Every registry, blocks first, then items, then the others in creation order. */
    public static synchronized List<IForgeRegistry<?>> all() {
        List<IForgeRegistry<?>> list = new ArrayList<>();
        list.add(ForgeRegistries.BLOCKS);
        list.add(ForgeRegistries.ITEMS);
        for (ForgeRegistry<?> registry : REGISTRIES.values()) {
            if (!list.contains(registry)) list.add(registry);
        }
        return list;
    }
}
