// Stand-in for Mowzie's Mobs' mod class: the Ferrous Wroughtnaut boss (a plain monster) and its chamber structure, which places it as a structure spawn.
package com.bobmowzie.mowziesmobs;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.commands.PlaceCommand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraftforge.event.ForgeEventFactory;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

@Mod("mowziesmobs")
public class MowziesMobs {
    private static final DeferredRegister<EntityType<?>> ENTITIES = DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "mowziesmobs");

    /**
     * A bare Monster with no attacks of its own, unlike Mowzie's Mobs, where the Wroughtnaut has
     * its own entity class and fight.
     */
    public static final RegistryObject<EntityType<Monster>> FERROUS_WROUGHTNAUT = ENTITIES.register("ferrous_wroughtnaut",
            () -> new EntityType<>(Monster::new, 2.5F, 4.0F));

    public MowziesMobs() {
        ENTITIES.register(FMLJavaModLoadingContext.get().getModEventBus());
        // Spawns only the boss and places no chamber blocks, unlike the real structure.
        PlaceCommand.STRUCTURES.put(new ResourceLocation("mowziesmobs", "wroughtnaut_chamber"), (level, pos) -> {
            Monster boss = FERROUS_WROUGHTNAUT.get().m_20615_(level);
            boss.m_7678_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5, 0.0F, 0.0F);
            ForgeEventFactory.onFinalizeSpawn(boss, level, level.m_6436_(pos), MobSpawnType.STRUCTURE, null, null);
            level.m_7967_(boss);
        });
    }
}
