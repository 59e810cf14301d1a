// Stand-in for Minecraft 1.20.1's CropBlock: a crop growing through ages 0 to 7, harvested ripe.
package net.minecraft.world.level.block;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraftforge.common.IPlantable;
import net.minecraftforge.registries.ForgeRegistries;

public class CropBlock extends Block implements IPlantable {
    /** AGE */
    public static final IntegerProperty f_52244_ = IntegerProperty.m_61631_("age", 0, 7);

    private final ResourceLocation product;
    private final ResourceLocation seed;

    /** A crop whose loot is its product (when ripe) and its seed, both items named by id. */
    public CropBlock(Properties properties, String product, String seed) {
        super(properties);
        this.product = new ResourceLocation(product);
        this.seed = new ResourceLocation(seed);
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(f_52244_);
    }

    /** isMaxAge */
    public boolean m_52307_(BlockState state) {
        return state.m_61143_(f_52244_) >= 7;
    }

    /** Unripe: one seed. Ripe: the product and one seed plus three tries at 4 in 7 for more. */
    @Override
    protected List<ItemStack> loot(BlockState state, LootContext context) {
        List<ItemStack> drops = new ArrayList<>();
        int seeds = 1;
        if (m_52307_(state)) {
            drops.add(new ItemStack(ForgeRegistries.ITEMS.getValue(product)));
            RandomSource random = context.m_230907_();
            for (int i = 0; i < 3; i++) if (random.m_188501_() < 4F / 7F) seeds++;
        }
        drops.add(new ItemStack(ForgeRegistries.ITEMS.getValue(seed), seeds));
        return drops;
    }
}
