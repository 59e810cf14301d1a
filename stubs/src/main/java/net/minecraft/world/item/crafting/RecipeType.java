// Stand-in for Minecraft 1.20.1's RecipeType: only the members this mod calls.
package net.minecraft.world.item.crafting;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

/** A kind of recipe, known by its key in ForgeRegistries.RECIPE_TYPES. */
public interface RecipeType<T extends Recipe<?>> {
    /** CRAFTING: the crafting table's recipes, minecraft:crafting. */
    RecipeType<Recipe<?>> f_44107_ = register("crafting");

    private static <T extends Recipe<?>> RecipeType<T> register(String name) {
        ResourceLocation id = new ResourceLocation("minecraft", name);
        RecipeType<T> type = new RecipeType<>() {
            @Override
            public String toString() {
                return id.toString();
            }
        };
        ForgeRegistries.RECIPE_TYPES.register(id, type);
        return type;
    }
}
