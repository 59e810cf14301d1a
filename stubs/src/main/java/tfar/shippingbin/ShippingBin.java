// Stand-in for the Shipping Bin mod's main class: registers its bin block, item and block entity.
package tfar.shippingbin;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;
import tfar.shippingbin.block.ShippingBinBlock;
import tfar.shippingbin.blockentity.ShippingBinBlockEntity;

@Mod(ShippingBin.MOD_ID)
public class ShippingBin {
    public static final String MOD_ID = "shippingbin";

    private static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(ForgeRegistries.BLOCKS, MOD_ID);
    private static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, MOD_ID);
    private static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(ForgeRegistries.BLOCK_ENTITY_TYPES, MOD_ID);

    public static final RegistryObject<Block> SHIPPING_BIN = BLOCKS.register("shipping_bin", ShippingBinBlock::new);
    public static final RegistryObject<Item> SHIPPING_BIN_ITEM =
            ITEMS.register("shipping_bin", () -> new BlockItem(SHIPPING_BIN.get(), new Item.Properties()));
    public static final RegistryObject<BlockEntityType<ShippingBinBlockEntity<?>>> SHIPPING_BIN_ENTITY =
            BLOCK_ENTITIES.register("shipping_bin", () -> BlockEntityType.Builder.<ShippingBinBlockEntity<?>>m_155273_(
                    ShippingBinBlockEntity::new, SHIPPING_BIN.get()).m_58966_(null));

    public ShippingBin() {
        IEventBus bus = FMLJavaModLoadingContext.get().getModEventBus();
        BLOCKS.register(bus);
        ITEMS.register(bus);
        BLOCK_ENTITIES.register(bus);
    }
}
