// Stand-in for the Handcrafted mod: registers the items this mod names by id, as plain entries.
package handcrafted;

import java.util.List;

import net.minecraft.world.item.Item;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;

@Mod(Handcrafted.MOD_ID)
public class Handcrafted {
    public static final String MOD_ID = "handcrafted";

    public Handcrafted() {
        IEventBus bus = FMLJavaModLoadingContext.get().getModEventBus();
        DeferredRegister<Item> items = DeferredRegister.create(ForgeRegistries.ITEMS, MOD_ID);
        // In this stub these items place nothing, unlike Handcrafted, where they are placeable
        // furniture blocks.
        for (String id : List.of("oak_chair", "cherry_chair", "oak_table", "cherry_table", "oak_counter", "oak_bench")) items.register(id, () -> new Item(new Item.Properties()));
        items.register(bus);
    }
}
