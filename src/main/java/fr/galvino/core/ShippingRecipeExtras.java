/*
 * Works out the juice that a barrel fermentation recipe consumes, as an extra ingredient for food
 * pricing, without a compile-time link to the mod that defines the recipe. Recipes are recognised
 * by exact class name. For the fermentation recipe, accessor methods are resolved once per recipe
 * class through a ClassValue and called reflectively. Their results are range-checked and mapped
 * to a registered juice item, and the amount is returned as a number of bottles. Any lookup or
 * call failure gives an empty Optional.
 */
package fr.galvino.core;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Forge runtime recognition of Vinery's barrel recipes. It reads the recipe and
 * configuration values by reflection and refuses inconsistent values.
 */
public final class ShippingRecipeExtras {

    private static final String VINERY_RECIPE =
            "net.satisfy.vinery.core.recipe.FermentationBarrelRecipe";
    private static final String BREWERY_RECIPE =
            "net.satisfy.brewery.recipe.BrewingRecipe";

    /**
     * Keys are the juice-type strings the recipe reports, and values are the item IDs priced as
     * the juice ingredient; a type missing here makes extra return empty.
     */
    private static final Map<String, String> JUICES = Map.ofEntries(
            Map.entry("apple", "vinery:apple_juice"),
            Map.entry("red_general", "vinery:red_grapejuice"),
            Map.entry("white_general", "vinery:white_grapejuice"),
            Map.entry("red_savanna", "vinery:red_savanna_grapejuice"),
            Map.entry("white_savanna", "vinery:white_savanna_grapejuice"),
            Map.entry("red_taiga", "vinery:red_taiga_grapejuice"),
            Map.entry("white_taiga", "vinery:white_taiga_grapejuice"),
            Map.entry("red_jungle", "vinery:red_jungle_grapejuice"),
            Map.entry("white_jungle", "vinery:white_jungle_grapejuice"),
            Map.entry("red_crimson", "nethervinery:crimson_grapejuice"),
            Map.entry("white_warped", "nethervinery:warped_grapejuice"));

    private record VineryApi(Method type, Method amount, Method perBottle,
            Method capacity, Method recognizedType) {
    }
    /**
     * The result is computed per recipe class and cached, including a failed lookup, so each class
     * is inspected once. Helper classes are loaded through the recipe class's own loader without
     * being initialised.
     */
    private static final ClassValue<Optional<VineryApi>> VINERY_API = new ClassValue<>() {
        @Override protected Optional<VineryApi> computeValue(Class<?> recipeClass) {
            try {
                ClassLoader loader = recipeClass.getClassLoader();
                Class<?> platform = Class.forName(
                        "net.satisfy.vinery.platform.forge.PlatformHelperImpl", false, loader);
                Class<?> juices = Class.forName(
                        "net.satisfy.vinery.core.util.JuiceUtil", false, loader);
                return Optional.of(new VineryApi(recipeClass.getMethod("getJuiceType"),
                        recipeClass.getMethod("getJuiceAmount"),
                        platform.getMethod("getMaxFluidIncrease"),
                        platform.getMethod("getMaxFluidLevel"),
                        juices.getMethod("getJuiceType", ItemStack.class)));
            } catch (ReflectiveOperationException | LinkageError | RuntimeException unsupported) {
                return Optional.empty();
            }
        }
    };

    private ShippingRecipeExtras() {
    }

    public static Optional<List<FoodPricingCalculator.Ingredient>> extra(Recipe<?> rawRecipe) {
        if (rawRecipe == null) {
            return Optional.empty();
        }
        String recipeClass = rawRecipe.getClass().getName();
        // A brewing recipe returns empty, the same result as an unreadable fermentation recipe.
        if (BREWERY_RECIPE.equals(recipeClass)) {
            return Optional.empty();
        }
        // Every other recipe class counts as having no extra ingredients: a present, empty list.
        if (!VINERY_RECIPE.equals(recipeClass)) {
            return Optional.of(List.of());
        }

        Optional<VineryApi> loaded = VINERY_API.get(rawRecipe.getClass());
        if (loaded.isEmpty()) {
            return Optional.empty();
        }

        try {
            VineryApi api = loaded.get();
            Object juiceTypeValue = api.type().invoke(rawRecipe);
            Object juiceAmountValue = api.amount().invoke(rawRecipe);
            // Both platform methods are static, so they are invoked with a null receiver.
            Object bottleValue = api.perBottle().invoke(null);
            Object capacityValue = api.capacity().invoke(null);
            // The pattern checks reject null or wrongly typed results. The amount must lie in
            // 1..capacity, and both platform values must lie in 1..1,000.
            if (!(juiceTypeValue instanceof String juiceType)
                    || !(juiceAmountValue instanceof Integer amount)
                    || !(bottleValue instanceof Integer perBottle)
                    || !(capacityValue instanceof Integer capacity)
                    || perBottle < 1 || perBottle > 1_000
                    || capacity < 1 || capacity > 1_000
                    || amount < 1 || amount > capacity) {
                return Optional.empty();
            }
            String itemId = JUICES.get(juiceType);
            if (itemId == null) {
                return Optional.empty();
            }
            ResourceLocation id = new ResourceLocation(itemId);
            if (!ForgeRegistries.ITEMS.containsKey(id)) {
                return Optional.empty();
            }
            Item item = ForgeRegistries.ITEMS.getValue(id);
            // this classifies only Vinery's canonical juice item, never an
            // arbitrary item carrying the same NBT/tag.
            if (item == null || item == Items.f_41852_
                    || !juiceType.equals(api.recognizedType().invoke(null,
                    new ItemStack(item)))) {
                return Optional.empty();
            }
            // Example: 750 juice units at 250 per bottle give 3.0 bottles, and 100 at 250 give
            // 0.4, because the division is done in double.
            double bottles = amount / (double) perBottle;
            return Optional.of(List.of(new FoodPricingCalculator.Ingredient(
                    List.of(new FoodPricingCalculator.Option(itemId, bottles)))));
        } catch (ReflectiveOperationException | LinkageError | RuntimeException unsupported) {
            return Optional.empty();
        }
    }
}
