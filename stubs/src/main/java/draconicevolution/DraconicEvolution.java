// Stand-in for Draconic Evolution's mod class: the Draconic Guardian boss (a plain monster) and the chaos island it guards, placed as a structure spawn.
package draconicevolution;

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

@Mod("draconicevolution")
public class DraconicEvolution {
    private static final DeferredRegister<EntityType<?>> ENTITIES = DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "draconicevolution");

    public static final RegistryObject<EntityType<Monster>> DRACONIC_GUARDIAN = ENTITIES.register("draconic_guardian",
            () -> new EntityType<>(Monster::new, 16.0F, 8.0F));

    public DraconicEvolution() {
        ENTITIES.register(FMLJavaModLoadingContext.get().getModEventBus());
        PlaceCommand.STRUCTURES.put(new ResourceLocation("draconicevolution", "chaos_island"), (level, pos) -> {
            Monster boss = DRACONIC_GUARDIAN.get().m_20615_(level);
            boss.m_7678_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5, 0.0F, 0.0F);
            ForgeEventFactory.onFinalizeSpawn(boss, level, level.m_6436_(pos), MobSpawnType.STRUCTURE, null, null);
            level.m_7967_(boss);
        });
    }
}
