// Stand-in for the Whimsy Deco mod: registers the items this mod names by id as plain items, and its phones as plain blocks with their block items.
package whimsy_deco;

import java.util.List;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;

@Mod(WhimsyDeco.MOD_ID)
public class WhimsyDeco {
    public static final String MOD_ID = "whimsy_deco";

    public WhimsyDeco() {
        IEventBus bus = FMLJavaModLoadingContext.get().getModEventBus();
        DeferredRegister<Item> items = DeferredRegister.create(ForgeRegistries.ITEMS, MOD_ID);
        // These ids get plain items with no block behind them, so unlike Whimsy Deco's decorations
        // they cannot be placed in the world.
        for (String id : List.of("froggy_chair", "paper_lantern", "red_paper_lantern", "blue_paper_lantern", "lantern_gnome", "antique_vintage_globe", "big_panda_plushie")) items.register(id, () -> new Item(new Item.Properties()));
        DeferredRegister<Block> blocks = DeferredRegister.create(ForgeRegistries.BLOCKS, MOD_ID);
        for (String id : List.of("phone", "blue_phone", "black_phone", "red_phone")) {
            var block = blocks.register(id, () -> new Block(BlockBehaviour.Properties.m_284310_()));
            items.register(id, () -> new BlockItem(block.get(), new Item.Properties()));
        }
        blocks.register(bus);
        items.register(bus);
    }
}
