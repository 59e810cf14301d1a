// Stand-in for the Productive Trees mod: registers the items this mod names by id, as plain entries.
package productivetrees;

import java.util.List;

import net.minecraft.world.item.Item;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;

@Mod(ProductiveTrees.MOD_ID)
public class ProductiveTrees {
    public static final String MOD_ID = "productivetrees";

    public ProductiveTrees() {
        IEventBus bus = FMLJavaModLoadingContext.get().getModEventBus();
        DeferredRegister<Item> items = DeferredRegister.create(ForgeRegistries.ITEMS, MOD_ID);
        for (String id : List.of("coffee_bean")) items.register(id, () -> new Item(new Item.Properties()));
        items.register(bus);
    }
}
