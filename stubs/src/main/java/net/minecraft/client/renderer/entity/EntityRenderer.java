// Stand-in for Minecraft 1.20.1's EntityRenderer: draws one kind of entity with its texture.
package net.minecraft.client.renderer.entity;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

/** Nothing is drawn in the stand-in: drawing an entity binds its texture, which render gives back. */
public abstract class EntityRenderer<T extends Entity> {
    /** The texture the entity is drawn with. */
    public abstract ResourceLocation getTextureLocation(T entity);

    /** Draws the entity; the texture it was drawn with. */
    public ResourceLocation render(T entity) {
        return getTextureLocation(entity);
    }
}
