// Stand-in for the Furniture mod: registers the items this mod names by id, as plain entries.
package furniture;

import java.util.List;

import net.minecraft.world.item.Item;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;

@Mod(Furniture.MOD_ID)
public class Furniture {
    public static final String MOD_ID = "furniture";

    public Furniture() {
        IEventBus bus = FMLJavaModLoadingContext.get().getModEventBus();
        DeferredRegister<Item> items = DeferredRegister.create(ForgeRegistries.ITEMS, MOD_ID);
        for (String id : List.of("iron_fish_tank", "copper_fish_tank", "plated_street_lantern_item", "oak_bench", "oak_cabinet", "boat_in_a_jar", "canvas")) items.register(id, () -> new Item(new Item.Properties()));
        items.register(bus);
    }
}
