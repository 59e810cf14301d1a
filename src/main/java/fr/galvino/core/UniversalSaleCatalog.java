/*
 * Walks every registered item and gives each one that has no price yet a fallback price through
 * UniversalSalePolicy.addFallback. The inputs for that price come from the item's recipes in
 * byOutput and from a sample ItemStack. Excluded ids are dropped from prices, and ids already in
 * prices keep their existing value. Recipe reading is capped both in total and per item, and a
 * recipe or item whose data throws is counted as an error rather than stopping the pass.
 */
package fr.galvino.core;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.NonNullList;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraftforge.registries.ForgeRegistries;

public final class UniversalSaleCatalog {
    /**
     * Total recipes read across all items; once it is reached, later items get no recipe shapes,
     * which gives them a complexity of 0.
     */
    private static final int MAX_RECIPE_SHAPES = 40_000;
    private static final int MAX_SHAPES_PER_ITEM = 64;

    private UniversalSaleCatalog() {}

    public static void fill(MinecraftServer server, Map<String, Long> prices, Map<String, List<Recipe<?>>> byOutput) {
        int added = 0;
        int inspected = 0;
        int errors = 0;
        for (Item item : ForgeRegistries.ITEMS.getValues()) {
            String id = String.valueOf(ForgeRegistries.ITEMS.getKey(item));
            if (UniversalSalePolicy.excluded(id)) {
                prices.remove(id);
                continue;
            }
            // Existing entries win, so prices set before this call are never overwritten.
            if (prices.containsKey(id)) continue;
            List<UniversalSalePolicy.RecipeShape> shapes = new ArrayList<>();
            // Recipe inspection is capped both across the whole catalogue and per item.
            if (inspected < MAX_RECIPE_SHAPES) {
                for (Recipe<?> recipe : byOutput.getOrDefault(id, List.of())) {
                    if (inspected >= MAX_RECIPE_SHAPES || shapes.size() >= MAX_SHAPES_PER_ITEM) break;
                    // Counted before the recipe is read, so recipes that are skipped or fail below
                    // still use up the global budget.
                    inspected++;
                    try {
                        NonNullList<Ingredient> ingredients = recipe.m_7527_();
                        if (ingredients.size() > MAX_SHAPES_PER_ITEM) { errors++; continue; }
                        int required = 0;
                        for (Ingredient ingredient : ingredients) if (ingredient != Ingredient.f_43901_) required++;
                        ItemStack output = recipe.m_8043_(server.m_206579_());
                        // Recipes with no counted ingredient, or whose output passes the m_41619_
                        // check, add no shape.
                        if (required <= 0 || output.m_41619_()) continue;
                        String recipeType = String.valueOf(ForgeRegistries.RECIPE_TYPES.getKey(recipe.m_6671_()));
                        // Any recipe type other than minecraft:crafting marks the shape as needing
                        // a workstation, which adds one to its complexity; if the RecipeShape
                        // constructor rejects the values, the catch below counts an error.
                        shapes.add(new UniversalSalePolicy.RecipeShape(required, output.m_41613_(), !recipeType.equals("minecraft:crafting")));
                    } catch (RuntimeException ignored) { errors++; }
                }
            }
            UniversalSalePolicy.ItemFacts facts;
            try {
                ItemStack sample = new ItemStack(item);
                Set<String> tags = new HashSet<>();
                sample.m_204131_().forEach(tag -> tags.add(tag.f_203868_().toString()));
                boolean blockEntity = item instanceof BlockItem blockItem && blockItem.m_40614_().m_49966_().m_155947_();
                String blockClass = item instanceof BlockItem blockItem ? blockItem.m_40614_().getClass().getName() : "";
                facts = new UniversalSalePolicy.ItemFacts(id, tags, blockEntity, blockClass, sample.m_41791_().ordinal());
            } catch (RuntimeException ignored) {
                // ItemFacts turns the null tags into an empty set, so the item can still be priced
                // from its id and its shapes.
                facts = new UniversalSalePolicy.ItemFacts(id, null, false, "", 0);
                errors++;
            }
            if (UniversalSalePolicy.addFallback(prices, facts, shapes)) added++;
        }
        BoubousCore.LOG.info("Shipping clearance catalogue: {} fallback items, {} bounded recipe shapes, {} unsupported metadata/recipes", added, inspected, errors);
    }
}
