// Stand-in for the Vinery mod: registers the items this mod names by id, as plain entries.
package vinery;

import java.util.List;

import net.minecraft.world.item.Item;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;

@Mod(Vinery.MOD_ID)
public class Vinery {
    public static final String MOD_ID = "vinery";

    public Vinery() {
        IEventBus bus = FMLJavaModLoadingContext.get().getModEventBus();
        DeferredRegister<Item> items = DeferredRegister.create(ForgeRegistries.ITEMS, MOD_ID);
        for (String id : List.of("red_grape", "white_grape")) items.register(id, () -> new Item(new Item.Properties()));
        items.register(bus);
    }
}
