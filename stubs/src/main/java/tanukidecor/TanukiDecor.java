// Stand-in for the Tanuki Decor mod: registers the items this mod names by id as plain items, and its phone as a plain block with its block item.
package tanukidecor;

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

@Mod(TanukiDecor.MOD_ID)
public class TanukiDecor {
    public static final String MOD_ID = "tanukidecor";

    public TanukiDecor() {
        IEventBus bus = FMLJavaModLoadingContext.get().getModEventBus();
        DeferredRegister<Item> items = DeferredRegister.create(ForgeRegistries.ITEMS, MOD_ID);
        // In Tanuki Decor these are placeable blocks; here each is a bare Item.
        for (String id : List.of("antique_sofa", "antique_small_table", "antique_wall_oil_lamp", "birdcage", "antique_wall_shelf", "antique_bookcase", "regal_sofa", "anniversary_clock")) items.register(id, () -> new Item(new Item.Properties()));
        DeferredRegister<Block> blocks = DeferredRegister.create(ForgeRegistries.BLOCKS, MOD_ID);
        for (String id : List.of("antique_phone")) {
            // The phone block has default properties and none of the mod's behaviour.
            var block = blocks.register(id, () -> new Block(BlockBehaviour.Properties.m_284310_()));
            items.register(id, () -> new BlockItem(block.get(), new Item.Properties()));
        }
        blocks.register(bus);
        items.register(bus);
    }
}
