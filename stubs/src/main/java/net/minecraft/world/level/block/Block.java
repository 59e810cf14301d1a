// Stand-in for Minecraft 1.20.1's Block: only the members this mod calls.
package net.minecraft.world.level.block;

import java.util.List;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.common.ForgeHooks;
import net.minecraftforge.registries.ForgeRegistries;

/** A block kind: its states, its default state and its behaviour. */
public class Block extends BlockBehaviour implements ItemLike {
    /** stateDefinition */
    protected final StateDefinition<Block, BlockState> f_49792_;
    private BlockState defaultState;
    private Item item;

    public Block(Properties properties) {
        super(properties);
        StateDefinition.Builder<Block, BlockState> builder = new StateDefinition.Builder<>(this);
        m_7926_(builder);
        f_49792_ = builder.create(BlockState::new);
        m_49959_(f_49792_.m_61090_());
    }

    /** createBlockStateDefinition: adds the block's properties. */
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
    }

    /** registerDefaultState */
    protected final void m_49959_(BlockState state) {
        defaultState = state;
    }

    /** defaultBlockState */
    public final BlockState m_49966_() {
        return defaultState;
    }

    /** getStateDefinition */
    public StateDefinition<Block, BlockState> m_49965_() {
        return f_49792_;
    }

    /** box: a shape from block-pixel coordinates (0..16). */
    public static VoxelShape m_49796_(double x1, double y1, double z1, double x2, double y2, double z2) {
        return Shapes.box(x1 / 16.0, y1 / 16.0, z1 / 16.0, x2 / 16.0, y2 / 16.0, z2 / 16.0);
    }

    /** setPlacedBy: after an entity placed this block from an item. */
    public void m_6402_(Level level, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack) {
    }

    /** getStateForPlacement */
    public BlockState m_5573_(BlockPlaceContext context) {
        return m_49966_();
    }

    /**
     * getDrops: what breaking the state at pos gives, rolled with a BLOCK loot context (the
     * block's loot table blocks/<name>) and passed through the global loot modifiers, as Forge does.
     */
    public static List<ItemStack> m_49874_(BlockState state, ServerLevel level, BlockPos pos, BlockEntity blockEntity,
            Entity entity, ItemStack tool) {
        LootParams params = new LootParams.Builder(level)
                .m_287286_(LootContextParams.f_81460_, Vec3.m_82512_(pos))
                .m_287286_(LootContextParams.f_81461_, state)
                .m_287286_(LootContextParams.f_81463_, tool)
                .m_287289_(LootContextParams.f_81455_, entity)
                .m_287289_(LootContextParams.f_81462_, blockEntity)
                .m_287235_(LootContextParamSets.f_81421_);
        Block block = state.m_60734_();
        ResourceLocation id = block.id();
        LootContext context = new LootContext.Builder(params)
                .m_287259_(id == null ? null : new ResourceLocation(id.m_135827_(), "blocks/" + id.m_135815_()));
        return ForgeHooks.modifyLoot(new ObjectArrayList<>(block.loot(state, context)), context);
    }

    /**
     * The block's loot: a mod's block (namespace other than minecraft) rolls its loot table
     * blocks/<name> (nothing without one); the stand-in's vanilla blocks give one of their item.
     */
    protected List<ItemStack> loot(BlockState state, LootContext context) {
        ResourceLocation id = id();
        if (id != null && !id.m_135827_().equals("minecraft"))
            return LootTable.roll(new ResourceLocation(id.m_135827_(), "blocks/" + id.m_135815_()), context);
        ItemStack stack = new ItemStack(m_5456_());
        return stack.m_41619_() ? List.of() : List.of(stack);
    }

    /** Whether the block is in the tag; blocks belong to none unless they say so. */
    public boolean isIn(TagKey<Block> tag) {
        return false;
    }

    /** asItem: the block item placing this block, or air. */
    @Override
    public Item m_5456_() {
        if (item == null) {
            for (Item candidate : ForgeRegistries.ITEMS.getValues()) {
                if (candidate instanceof BlockItem blockItem && blockItem.m_40614_() == this) {
                    item = candidate;
                    break;
                }
            }
        }
        return item == null ? Items.f_41852_ : item;
    }

    /** The registry name, or null before registration. */
    public ResourceLocation id() {
        return ForgeRegistries.BLOCKS.getKey(this);
    }

    @Override
    public String toString() {
        return "Block{" + id() + "}";
    }
}
