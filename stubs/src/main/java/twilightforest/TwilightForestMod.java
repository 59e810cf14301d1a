// Stand-in for the Twilight Forest mod class: registers the Naga and Lich bosses as plain monsters and the Naga's boss spawner block and item.
package twilightforest;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;
import twilightforest.block.entity.spawner.BossSpawnerBlockEntity;

@Mod("twilightforest")
public class TwilightForestMod {
    private static final DeferredRegister<EntityType<?>> ENTITIES = DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "twilightforest");
    private static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(ForgeRegistries.BLOCKS, "twilightforest");
    private static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "twilightforest");
    private static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES = DeferredRegister.create(ForgeRegistries.BLOCK_ENTITY_TYPES, "twilightforest");

    public static final RegistryObject<EntityType<Monster>> NAGA = ENTITIES.register("naga", () -> new EntityType<>(Monster::new, 1.75F, 3.0F));
    public static final RegistryObject<EntityType<Monster>> LICH = ENTITIES.register("lich", () -> new EntityType<>(Monster::new, 1.1F, 2.1F));
    /**
     * Only the Naga gets a spawner block here, while the real Twilight Forest mod also registers
     * boss spawners for the Lich and its other bosses, so any other spawner id finds no registry
     * entry.
     */
    public static final RegistryObject<Block> NAGA_SPAWNER = BLOCKS.register("naga_boss_spawner", SpawnerBlock::new);
    public static final RegistryObject<BlockEntityType<BossSpawnerBlockEntity>> NAGA_SPAWNER_ENTITY = BLOCK_ENTITIES.register("naga_spawner",
            () -> BlockEntityType.Builder.<BossSpawnerBlockEntity>m_155273_((pos, state) -> new BossSpawnerBlockEntity(pos, state, NAGA.get()), NAGA_SPAWNER.get()).m_58966_(null));

    static {
        ITEMS.register("naga_boss_spawner", () -> new BlockItem(NAGA_SPAWNER.get(), new Item.Properties()));
    }

    public TwilightForestMod() {
        IEventBus bus = FMLJavaModLoadingContext.get().getModEventBus();
        ENTITIES.register(bus);
        BLOCKS.register(bus);
        ITEMS.register(bus);
        BLOCK_ENTITIES.register(bus);
    }

    static class SpawnerBlock extends BaseEntityBlock {
        SpawnerBlock() {
            super(BlockBehaviour.Properties.m_284310_().m_60913_(-1.0F, 3600000.0F));
        }

        @Override
        public BlockEntity m_142194_(BlockPos pos, BlockState state) {
            return NAGA_SPAWNER_ENTITY.get().m_155264_(pos, state);
        }

        @Override
        public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type) {
            return level.f_46443_ ? null : m_152132_(type, NAGA_SPAWNER_ENTITY.get(), BossSpawnerBlockEntity::tick);
        }
    }
}
