// Stand-in for the Decorative Blocks mod: registers the items this mod names by id, as plain entries.
package decorative_blocks;

import java.util.List;

import net.minecraft.world.item.Item;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;

@Mod(DecorativeBlocks.MOD_ID)
public class DecorativeBlocks {
    public static final String MOD_ID = "decorative_blocks";

    public DecorativeBlocks() {
        IEventBus bus = FMLJavaModLoadingContext.get().getModEventBus();
        DeferredRegister<Item> items = DeferredRegister.create(ForgeRegistries.ITEMS, MOD_ID);
        for (String id : List.of("oak_seat")) items.register(id, () -> new Item(new Item.Properties()));
        items.register(bus);
    }
}
