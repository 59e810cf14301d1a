// Stand-in for the Refurbished Furniture mod: registers the items this mod names by id, as plain entries.
package refurbished_furniture;

import java.util.List;

import net.minecraft.world.item.Item;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;

@Mod(RefurbishedFurniture.MOD_ID)
public class RefurbishedFurniture {
    public static final String MOD_ID = "refurbished_furniture";

    public RefurbishedFurniture() {
        IEventBus bus = FMLJavaModLoadingContext.get().getModEventBus();
        DeferredRegister<Item> items = DeferredRegister.create(ForgeRegistries.ITEMS, MOD_ID);
        // In Refurbished Furniture these ids are placeable furniture blocks; here each is a bare
        // Item.
        for (String id : List.of("white_sofa", "oak_table")) items.register(id, () -> new Item(new Item.Properties()));
        items.register(bus);
    }
}
