/*
 * Registers attributes for the Farmlife Platefish entity when that mod is present, using the
 * entity's own createAttributes factory through reflection.
 */
package fr.galvino.core;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.registries.ForgeRegistries;

public final class CompatFixes {
    /**
     * Does nothing unless Farmlife is loaded and the platefish type is registered. A factory that
     * cannot be reached, or that returns something other than an AttributeSupplier.Builder, raises
     * IllegalStateException. That error stops attribute setup instead of leaving the entity
     * without attributes. The unchecked cast is safe only because event.put needs a living-entity
     * type.
     */
    @SuppressWarnings("unchecked")
    public static void attributes(EntityAttributeCreationEvent event) {
        if (!ModList.get().isLoaded("farmlife")) return;
        EntityType<?> type = ForgeRegistries.ENTITY_TYPES.getValue(
                new ResourceLocation("farmlife", "platefish"));
        if (type == null) return;
        try {
            Object builder = Class.forName("codyhuh.farmlife.common.entities.Platefish")
                    .getMethod("createAttributes").invoke(null);
            if (!(builder instanceof AttributeSupplier.Builder attributes)) {
                throw new IllegalStateException(VillageText.source("text.little_village_life.server.0ea25c860907"));
            }
            event.put((EntityType<? extends LivingEntity>) type, attributes.m_22265_());
            BoubousCore.LOG.info("Boubous: native Farmlife Platefish attributes registered");
        } catch (ReflectiveOperationException error) {
            throw new IllegalStateException(VillageText.source("text.little_village_life.server.2ce766f4efcf"), error);
        }
    }
}
