// Stand-in for the Aquaculture mod: registers the items this mod names by id, as plain entries.
package aquaculture;

import java.util.List;

import net.minecraft.world.item.Item;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Each id becomes a plain item with no behaviour, so the rods here cannot fish, unlike
 * Aquaculture's own rods.
 */
@Mod(Aquaculture.MOD_ID)
public class Aquaculture {
    public static final String MOD_ID = "aquaculture";

    public Aquaculture() {
        IEventBus bus = FMLJavaModLoadingContext.get().getModEventBus();
        DeferredRegister<Item> items = DeferredRegister.create(ForgeRegistries.ITEMS, MOD_ID);
        for (String id : List.of("atlantic_cod", "pink_salmon", "worm", "iron_fishing_rod", "diamond_fishing_rod", "iron_hook")) items.register(id, () -> new Item(new Item.Properties()));
        items.register(bus);
    }
}
