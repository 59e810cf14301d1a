// Stand-in for the Immersive Engineering mod class: coke bricks, the coke oven they form, and the Engineer's hammer that forms it, and a steel chestplate.
package blusunrize.immersiveengineering;

import blusunrize.immersiveengineering.api.multiblocks.MultiblockHandler;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

@Mod("immersiveengineering")
public class ImmersiveEngineering {
    private static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(ForgeRegistries.BLOCKS, "immersiveengineering");
    private static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "immersiveengineering");

    public static final RegistryObject<Block> COKEBRICK = BLOCKS.register("cokebrick", () -> new Block(BlockBehaviour.Properties.m_284310_().m_60913_(2.0F, 20.0F)));
    public static final RegistryObject<Block> COKE_OVEN = BLOCKS.register("coke_oven", () -> new Block(BlockBehaviour.Properties.m_284310_().m_60913_(2.0F, 20.0F)));
    /** The coke oven: a 3x3x3 cube of coke bricks, formed by hammering its centre. */
    public static final MultiblockHandler.IMultiblock COKE_OVEN_MULTIBLOCK = level -> new Vec3i(3, 3, 3);

    static {
        ITEMS.register("cokebrick", () -> new BlockItem(COKEBRICK.get(), new Item.Properties()));
        ITEMS.register("hammer", Hammer::new);
        ITEMS.register("armor_steel_chest", Chestplate::new);
    }

    public ImmersiveEngineering() {
        IEventBus bus = FMLJavaModLoadingContext.get().getModEventBus();
        BLOCKS.register(bus);
        ITEMS.register(bus);
    }

    /** Steel armour: using it puts it on the chest when that slot is free. */
    static class Chestplate extends Item {
        Chestplate() {
            super(new Item.Properties().m_41487_(1));
        }

        @Override
        public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
            ItemStack held = player.m_21120_(hand);
            if (!player.m_6844_(EquipmentSlot.CHEST).m_41619_()) return InteractionResultHolder.m_19100_(held);
            player.m_8061_(EquipmentSlot.CHEST, held.m_41777_());
            return InteractionResultHolder.m_19090_(ItemStack.f_41583_);
        }
    }

    /** Hammering the centre of a full cube of coke bricks posts the form event, then turns the cube into the oven unless it was cancelled. */
    static class Hammer extends Item {
        Hammer() {
            super(new Item.Properties().m_41487_(1));
        }

        @Override
        public InteractionResult m_6225_(UseOnContext context) {
            Level level = context.m_43725_();
            BlockPos center = context.m_8083_();
            Iterable<BlockPos> cube = BlockPos.m_121940_(center.m_7918_(-1, -1, -1), center.m_7918_(1, 1, 1));
            for (BlockPos pos : cube) if (!level.m_8055_(pos).m_60713_(COKEBRICK.get())) return InteractionResult.PASS;
            if (level.f_46443_ || context.m_43723_() == null) return InteractionResult.SUCCESS;
            if (MinecraftForge.EVENT_BUS.post(new MultiblockHandler.MultiblockFormEvent(context.m_43723_(), COKE_OVEN_MULTIBLOCK, center)))
                return InteractionResult.FAIL;
            for (BlockPos pos : cube) level.m_7731_(pos.m_7949_(), COKE_OVEN.get().m_49966_(), 3);
            return InteractionResult.CONSUME;
        }
    }
}
