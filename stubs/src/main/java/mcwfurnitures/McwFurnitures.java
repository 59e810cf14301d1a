// Stand-in for the Macaw's Furniture mod: registers the items this mod names by id, as plain entries.
package mcwfurnitures;

import java.util.List;

import net.minecraft.world.item.Item;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;

@Mod(McwFurnitures.MOD_ID)
public class McwFurnitures {
    public static final String MOD_ID = "mcwfurnitures";

    public McwFurnitures() {
        IEventBus bus = FMLJavaModLoadingContext.get().getModEventBus();
        DeferredRegister<Item> items = DeferredRegister.create(ForgeRegistries.ITEMS, MOD_ID);
        // Plain items with no block behind them here; in Macaw's Furniture these ids are placeable
        // furniture blocks.
        for (String id : List.of("oak_coffee_table", "cherry_table", "oak_bookshelf", "cherry_bookshelf")) items.register(id, () -> new Item(new Item.Properties()));
        items.register(bus);
    }
}
