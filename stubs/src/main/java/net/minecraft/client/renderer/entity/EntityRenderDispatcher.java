// Stand-in for Minecraft 1.20.1's EntityRenderDispatcher: draws each entity through its type's renderer.
package net.minecraft.client.renderer.entity;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

/** The client's renderers, one per entity type, made on first need from those registered (EntityRenderers). */
public class EntityRenderDispatcher {
    private final Map<EntityType<?>, EntityRenderer<?>> renderers = new HashMap<>();

    /** Draws the entity with its type's renderer; the texture it was drawn with, or null when the type has none. */
    @SuppressWarnings("unchecked")
    public ResourceLocation render(Entity entity) {
        EntityRenderer<Entity> renderer = (EntityRenderer<Entity>) renderers.computeIfAbsent(entity.m_6095_(), EntityRenderers::create);
        return renderer == null ? null : renderer.render(entity);
    }
}
