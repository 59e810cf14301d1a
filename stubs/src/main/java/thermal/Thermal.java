// Stand-in for the Thermal Series mod: registers the items this mod names by id, as plain entries, and its Stirling Dynamo.
package thermal;

import java.util.List;

import net.minecraft.world.item.Item;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;

@Mod(Thermal.MOD_ID)
public class Thermal {
    public static final String MOD_ID = "thermal";

    public Thermal() {
        IEventBus bus = FMLJavaModLoadingContext.get().getModEventBus();
        DeferredRegister<Item> items = DeferredRegister.create(ForgeRegistries.ITEMS, MOD_ID);
        for (String id : List.of("coffee")) items.register(id, () -> new Item(new Item.Properties()));
        items.register(bus);
        StirlingDynamo.register(bus);
    }
}
