// Stand-in for the Structurize mod: registers the items this mod names by id, as plain entries.
package structurize;

import java.util.List;

import net.minecraft.world.item.Item;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;

@Mod(Structurize.MOD_ID)
public class Structurize {
    public static final String MOD_ID = "structurize";

    public Structurize() {
        IEventBus bus = FMLJavaModLoadingContext.get().getModEventBus();
        DeferredRegister<Item> items = DeferredRegister.create(ForgeRegistries.ITEMS, MOD_ID);
        // Only this plain item is registered; Structurize itself also registers many blocks.
        for (String id : List.of("sceptergold")) items.register(id, () -> new Item(new Item.Properties()));
        items.register(bus);
    }
}
