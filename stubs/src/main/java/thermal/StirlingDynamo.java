// Stand-in for the Thermal Series' Stirling Dynamo (thermal:dynamo_stirling): wood put in by hand
// burns over the following ticks, each burning tick storing energy.
package thermal;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class StirlingDynamo extends BaseEntityBlock {
    /** Burn ticks of the fuels it takes, by item id. */
    private static final Map<String, Integer> FUELS = Map.of("minecraft:oak_planks", 300, "minecraft:oak_log", 300);
    private static final int ENERGY_PER_TICK = 40, CAPACITY = 40_000;

    private static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(ForgeRegistries.BLOCKS, Thermal.MOD_ID);
    private static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, Thermal.MOD_ID);
    private static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES = DeferredRegister.create(ForgeRegistries.BLOCK_ENTITY_TYPES, Thermal.MOD_ID);
    public static final RegistryObject<Block> BLOCK = BLOCKS.register("dynamo_stirling", StirlingDynamo::new);
    public static final RegistryObject<BlockEntityType<Entity>> ENTITY = BLOCK_ENTITIES.register("dynamo_stirling",
            () -> BlockEntityType.Builder.m_155273_(Entity::new, BLOCK.get()).m_58966_(null));

    static {
        ITEMS.register("dynamo_stirling", () -> new BlockItem(BLOCK.get(), new Item.Properties()));
    }

    static void register(IEventBus bus) {
        BLOCKS.register(bus);
        ITEMS.register(bus);
        BLOCK_ENTITIES.register(bus);
    }

    public StirlingDynamo() {
        super(BlockBehaviour.Properties.m_284310_().m_60913_(2.0F, 6.0F));
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new Entity(pos, state);
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type) {
        return level.f_46443_ ? null : m_152132_(type, ENTITY.get(), (l, pos, s, dynamo) -> dynamo.burn());
    }

    /** use: puts one fuel item from the hand into an empty dynamo. */
    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        ItemStack held = player.m_21120_(hand);
        // Only the two oak items listed in FUELS count as fuel here, and only when a player uses
        // one on an empty dynamo. The Thermal Series' Stirling Dynamo instead burns any item that
        // has a furnace burn time, and it takes that fuel through its own slot.
        Integer burn = FUELS.get(String.valueOf(ForgeRegistries.ITEMS.getKey(held.m_41720_())));
        if (burn == null || !(level.m_7702_(pos) instanceof Entity dynamo) || dynamo.fuel > 0) return InteractionResult.PASS;
        if (!level.f_46443_) {
            dynamo.fuel = burn;
            held.m_41774_(1);
            dynamo.m_6596_();
        }
        return InteractionResult.m_19078_(level.f_46443_);
    }

    public static class Entity extends BlockEntity {
        private int fuel;
        private int energy;

        public Entity(BlockPos pos, BlockState state) {
            super(ENTITY.get(), pos, state);
        }

        public int getEnergyStored() {
            return energy;
        }

        void burn() {
            if (fuel <= 0) return;
            fuel--;
            // Here energy only builds up until it reaches CAPACITY and is never sent out.
            // Thermal's dynamos, by contrast, send their energy out of their facing side.
            energy = Math.min(CAPACITY, energy + ENERGY_PER_TICK);
            m_6596_();
        }

        @Override
        protected void m_183515_(CompoundTag tag) {
            super.m_183515_(tag);
            tag.m_128405_("Fuel", fuel);
            tag.m_128405_("Energy", energy);
        }

        @Override
        public void m_142466_(CompoundTag tag) {
            super.m_142466_(tag);
            fuel = tag.m_128451_("Fuel");
            energy = tag.m_128451_("Energy");
        }
    }
}
