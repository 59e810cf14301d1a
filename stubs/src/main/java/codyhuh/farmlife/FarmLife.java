// Stand-in for the Farmlife mod class: registers the platefish entity type (its attributes are left to whoever registers them).
package codyhuh.farmlife;

import codyhuh.farmlife.common.entities.Platefish;

import net.minecraft.world.entity.EntityType;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

@Mod("farmlife")
public class FarmLife {
    private static final DeferredRegister<EntityType<?>> ENTITIES = DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "farmlife");

    public static final RegistryObject<EntityType<Platefish>> PLATEFISH = ENTITIES.register("platefish", () -> new EntityType<>(Platefish::new, 0.5F, 0.4F));

    public FarmLife() {
        ENTITIES.register(FMLJavaModLoadingContext.get().getModEventBus());
    }
}
