// Stand-in for Minecraft 1.20.1's Recipe: only the members this mod calls.
package net.minecraft.world.item.crafting;

import net.minecraft.core.NonNullList;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

public interface Recipe<C extends Container> {
    /** getId */
    ResourceLocation m_6423_();

    /** getResultItem */
    ItemStack m_8043_(RegistryAccess registryAccess);

    /** getType */
    RecipeType<?> m_6671_();

    /** getIngredients: none unless the recipe lists them. */
    default NonNullList<Ingredient> m_7527_() {
        return NonNullList.m_122779_();
    }
}
