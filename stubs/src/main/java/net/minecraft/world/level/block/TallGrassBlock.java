// Stand-in for Minecraft 1.20.1's TallGrassBlock (grass, ferns): broken by hand it sometimes drops wheat seeds.
package net.minecraft.world.level.block;

import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraftforge.registries.ForgeRegistries;

public class TallGrassBlock extends Block {
    public TallGrassBlock(Properties properties) {
        super(properties);
    }

    /** Wheat seeds one time in eight, else nothing. */
    @Override
    protected List<ItemStack> loot(BlockState state, LootContext context) {
        if (context.m_230907_().m_188503_(8) != 0) return List.of();
        return List.of(new ItemStack(ForgeRegistries.ITEMS.getValue(new ResourceLocation("minecraft", "wheat_seeds"))));
    }
}
