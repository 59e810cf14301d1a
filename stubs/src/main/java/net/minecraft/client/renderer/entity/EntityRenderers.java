// Stand-in for Minecraft 1.20.1's EntityRenderers: the renderer maker of each entity type.
package net.minecraft.client.renderer.entity;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

/** Mods register a renderer maker per entity type in their client setup; the dispatcher makes the renderers. */
public class EntityRenderers {
    private static final Map<EntityType<?>, Supplier<? extends EntityRenderer<?>>> PROVIDERS = new ConcurrentHashMap<>();

    public static <T extends Entity> void register(EntityType<? extends T> type, Supplier<? extends EntityRenderer<T>> provider) {
        PROVIDERS.put(type, provider);
    }

    /** A new renderer for the type, or null when none is registered. */
    static EntityRenderer<?> create(EntityType<?> type) {
        Supplier<? extends EntityRenderer<?>> provider = PROVIDERS.get(type);
        return provider == null ? null : provider.get();
    }
}
