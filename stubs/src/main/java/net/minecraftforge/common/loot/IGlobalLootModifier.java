// Stand-in for Forge 47's IGlobalLootModifier: changes the drops of every loot roll.
package net.minecraftforge.common.loot;

import com.mojang.serialization.Codec;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;

public interface IGlobalLootModifier {
    /** The drops after this modifier, given those before it. */
    ObjectArrayList<ItemStack> apply(ObjectArrayList<ItemStack> generatedLoot, LootContext context);

    /** The codec registered for this modifier's type. */
    Codec<? extends IGlobalLootModifier> codec();
}
