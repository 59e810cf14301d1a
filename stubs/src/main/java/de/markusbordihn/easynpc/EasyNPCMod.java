// Stand-in for Easy NPC's main class: registers the humanoid NPC body.
package de.markusbordihn.easynpc;

import de.markusbordihn.easynpc.entity.easynpc.npc.Humanoid;
import net.minecraft.world.entity.EntityType;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

@Mod(EasyNPCMod.MOD_ID)
public class EasyNPCMod {
    public static final String MOD_ID = "easy_npc";

    private static final DeferredRegister<EntityType<?>> ENTITY_TYPES = DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, MOD_ID);

    /**
     * Only the humanoid type is registered here; Easy NPC registers many more NPC types.
     */
    public static final RegistryObject<EntityType<Humanoid>> HUMANOID =
            ENTITY_TYPES.register("humanoid", () -> new EntityType<>(Humanoid::new, 0.6F, 1.96F));

    public EasyNPCMod() {
        IEventBus bus = FMLJavaModLoadingContext.get().getModEventBus();
        ENTITY_TYPES.register(bus);
    }
}
