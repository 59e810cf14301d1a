// Stand-in for MineColonies' mod class: registers the town hall and warehouse huts, the rack and its block entity, and the supply camp item.
package com.minecolonies.core;

import com.minecolonies.api.tileentities.AbstractTileEntityRack;
import com.minecolonies.core.blocks.HutBlock;
import com.minecolonies.core.blocks.RackBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

@Mod("minecolonies")
public class MineColonies {
    private static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(ForgeRegistries.BLOCKS, "minecolonies");
    private static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "minecolonies");
    private static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES = DeferredRegister.create(ForgeRegistries.BLOCK_ENTITY_TYPES, "minecolonies");

    public static final RegistryObject<Block> TOWN_HALL = BLOCKS.register("blockhuttownhall", () -> new HutBlock("townhall"));
    public static final RegistryObject<Block> WAREHOUSE = BLOCKS.register("blockhutwarehouse", () -> new HutBlock("warehouse"));
    public static final RegistryObject<Block> RACK = BLOCKS.register("blockminecoloniesrack", RackBlock::new);
    public static final RegistryObject<BlockEntityType<TileEntityRack>> RACK_ENTITY = BLOCK_ENTITIES.register("rack",
            () -> BlockEntityType.Builder.<TileEntityRack>m_155273_(TileEntityRack::new, RACK.get()).m_58966_(null));

    static {
        for (RegistryObject<Block> block : new RegistryObject[] {TOWN_HALL, WAREHOUSE, RACK})
            ITEMS.register(block.getId().m_135815_(), () -> new BlockItem(block.get(), new Item.Properties()));
        // A plain item that places nothing when used, unlike MineColonies' supply camp deployer,
        // which sets up a camp.
        ITEMS.register("supplycampdeployer", () -> new Item(new Item.Properties()));
    }

    public MineColonies() {
        IEventBus bus = FMLJavaModLoadingContext.get().getModEventBus();
        BLOCKS.register(bus);
        ITEMS.register(bus);
        BLOCK_ENTITIES.register(bus);
    }

    public static class TileEntityRack extends AbstractTileEntityRack {
        public TileEntityRack(BlockPos pos, BlockState state) {
            super(RACK_ENTITY.get(), pos, state);
        }
    }
}
