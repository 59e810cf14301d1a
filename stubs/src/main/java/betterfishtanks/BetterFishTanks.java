// Stand-in for the Better Fish Tanks mod: registers the items this mod names by id, as plain entries.
package betterfishtanks;

import java.util.List;

import net.minecraft.world.item.Item;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;

@Mod(BetterFishTanks.MOD_ID)
public class BetterFishTanks {
    public static final String MOD_ID = "betterfishtanks";

    public BetterFishTanks() {
        IEventBus bus = FMLJavaModLoadingContext.get().getModEventBus();
        DeferredRegister<Item> items = DeferredRegister.create(ForgeRegistries.ITEMS, MOD_ID);
        for (String id : List.of("fish_tank_block", "fish_bag_item", "aquarist_table")) items.register(id, () -> new Item(new Item.Properties()));
        items.register(bus);
    }
}
