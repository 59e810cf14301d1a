// Stand-in for the Beach Party mod: registers the items this mod names by id, as plain entries.
package beachparty;

import java.util.List;

import net.minecraft.world.item.Item;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;

@Mod(BeachParty.MOD_ID)
public class BeachParty {
    public static final String MOD_ID = "beachparty";

    public BeachParty() {
        IEventBus bus = FMLJavaModLoadingContext.get().getModEventBus();
        DeferredRegister<Item> items = DeferredRegister.create(ForgeRegistries.ITEMS, MOD_ID);
        for (String id : List.of("beach_chair", "beach_parasol", "hammock")) items.register(id, () -> new Item(new Item.Properties()));
        items.register(bus);
    }
}
