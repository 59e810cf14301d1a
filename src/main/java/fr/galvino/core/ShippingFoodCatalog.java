/*
 * Builds the shipping price catalog from the live item registry and recipe set when datapacks
 * sync, then sends it to players. rebuild gathers foods, crops, seeds and placeable meals with a
 * nutrition-based fallback cost, keeps registered bundled defaults as fixed anchors, and indexes
 * recipes by output. It then adds artisan recipes and walks a breadth-first queue from each food
 * back through its ingredients, all under fixed work caps. FoodPricingCalculator turns anchors,
 * fallbacks and recipes into prices. Seed packets and UniversalSaleCatalog add further items
 * before the result replaces the ShippingBinPrices catalog. stopped clears the server marker and
 * restores the bundled defaults.
 */
package fr.galvino.core;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import net.minecraft.core.NonNullList;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.level.block.CakeBlock;
import net.minecraftforge.event.OnDatapackSyncEvent;
import net.minecraftforge.registries.ForgeRegistries;

public final class ShippingFoodCatalog {
    private static final Set<String> CONTAINERS = Set.of(
            "minecraft:bowl", "minecraft:glass_bottle", "minecraft:bucket");
    private static final Set<String> PREPARED_DEFAULTS = Set.of(
            "minecraft:bread", "minecraft:pumpkin_pie", "minecraft:cookie",
            "minecraft:baked_potato", "minecraft:dried_kelp", "aquaculture:sushi");
    private static final Set<String> PLACED_MEALS = Set.of(
            "bakery:linzer_tart", "bakery:glowberry_tart", "bakery:chocolate_tart",
            "bakery:chocolate_gateau", "bakery:pudding", "farmersdelight:honey_glazed_ham_block",
            "farmersdelight:rice_roll_medley_block");
    /**
     * Records the server the published catalog was built for. sync compares it by identity to
     * decide whether a single player's sync needs a rebuild.
     */
    private static MinecraftServer currentServer;
    private static final int MAX_RECIPES = 40000;

    private ShippingFoodCatalog() {
    }

    /**
     * Shared by rebuild and ShippingFoodEmc, so changing it changes both which items get priced
     * and which get an EMC entry.
     */
    public static boolean edible(Item item) {
        return item.m_41472_();
    }

    /**
     * Returns true for a listed meal id, a CakeBlock, a block whose class or any superclass has
     * one of two farmersdelight class names, or a path matching the listed words. For example,
     * "x:cherry_pie" matches by its "_pie" suffix. The farmersdelight check compares names, so it
     * needs no reference to that mod's classes.
     */
    public static boolean placeableMeal(Item item) {
        if (!(item instanceof BlockItem blockItem)) {
            return false;
        }
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(item);
        if (id == null) {
            return false;
        }
        String path = id.m_135815_();
        if (PLACED_MEALS.contains(id.toString()) || blockItem.m_40614_() instanceof CakeBlock) {
            return true;
        }
        // Walking up the superclass chain lets subclasses of those blocks count too.
        for (Class<?> type = blockItem.m_40614_().getClass(); type != null; type = type.getSuperclass()) {
            if (type.getName().equals("vectorwing.farmersdelight.common.block.FeastBlock")
                    || type.getName().equals("vectorwing.farmersdelight.common.block.PieBlock")) {
                return true;
            }
        }
        return path.equals("cake") || path.endsWith("_cake") || path.endsWith("_pie")
                || path.contains("stuffed_pumpkin")
                || path.contains("roast_chicken") || path.contains("roasted_mutton")
                || path.contains("shepherds_pie")
                || path.endsWith("_feast") || path.endsWith("_feast_block");
    }

    public static void stopped() {
        currentServer = null;
        ShippingBinPrices.reset();
    }

    /**
     * A null player marks a sync for every player and always rebuilds. A single player's sync
     * rebuilds only when the catalog was built for a different server instance. In both cases the
     * current catalog is then sent to the affected players.
     */
    public static void sync(OnDatapackSyncEvent event) {
        MinecraftServer server = event.getPlayerList().m_7873_();
        if (event.getPlayer() == null || currentServer != server) {
            rebuild(server);
        }
        if (event.getPlayer() != null) {
            ShippingPriceNetwork.send(event.getPlayer());
        } else {
            for (ServerPlayer player : event.getPlayerList().m_11314_()) {
                ShippingPriceNetwork.send(player);
            }
        }
    }

    /**
     * Prices every registered edible, placeable meal, crop and seed, following
     * recipes from the foods back to their ingredients within fixed work limits.
     */
    public static void rebuild(MinecraftServer server) {
        // Bundled default prices become fixed anchors, but only for items present in this
        // registry.
        TreeMap<String, Long> anchors = new TreeMap<>();
        ShippingBinPrices.defaults().forEach((item, price) -> {
            if (ForgeRegistries.ITEMS.containsKey(new ResourceLocation(item))) {
                anchors.put(item, price);
            }
        });

        TreeSet<String> foods = new TreeSet<>();
        TreeSet<String> seeds = new TreeSet<>();
        TreeMap<String, Long> fallback = new TreeMap<>();
        for (Item item : ForgeRegistries.ITEMS.getValues()) {
            String id = Objects.toString(ForgeRegistries.ITEMS.getKey(item));
            ItemStack sample = new ItemStack(item);
            // An item counts as a crop if it is not a block item, the stack check before the tag
            // test is false, and it carries forge:crops or any forge:crops/ subtag.
            boolean crop = !(item instanceof BlockItem)
                    && !sample.m_41763_()
                    && sample.m_204131_().anyMatch(tag -> tag.f_203868_().m_135827_().equals("forge")
                            && (tag.f_203868_().m_135815_().equals("crops")
                                    || tag.f_203868_().m_135815_().startsWith("crops/")));
            boolean seed = SeedSaleCatalog.isSeed(item, true);
            if (seed) {
                seeds.add(id);
            }
            // Items that are none of edible, crop, placeable meal or seed get no fallback and are
            // never queued as foods.
            if (!edible(item) && !crop && !placeableMeal(item) && !seed) {
                continue;
            }
            foods.add(id);
            // Non-edible items fall back to 2. Edible items use the nutrition-based value, or 4 if
            // reading their food properties, which is called with a null entity, throws.
            long cost = 2L;
            if (edible(item)) {
                try {
                    FoodProperties food = item.getFoodProperties(sample, null);
                    if (food != null) {
                        cost = FoodPricingCalculator.nutritionFallback(
                                food.m_38744_(), food.m_38745_());
                    }
                } catch (RuntimeException ignored) {
                    cost = 4L;
                }
            }
            fallback.put(id, cost);
            // Non-edible seeds without a bundled price are pinned at 1, so recipes never raise
            // them.
            if (seed && !edible(item) && !anchors.containsKey(id)) {
                anchors.put(id, 1L);
            }
        }
        // These basic ingredients get a fallback only if the registry pass above has not set one.
        Map.of("minecraft:milk_bucket", 6L, "minecraft:water_bucket", 1L,
                "minecraft:sugar", 2L, "minecraft:egg", 2L,
                "minecraft:cocoa_beans", 3L, "minecraft:brown_mushroom", 2L,
                "minecraft:red_mushroom", 2L).forEach(fallback::putIfAbsent);

        TreeMap<String, List<Recipe<?>>> recipesByOutput = new TreeMap<>();
        int skippedRecipes = 0;
        int indexed = 0;
        // Sorting by recipe id keeps the MAX_RECIPES cut-off and the order of producers per output
        // the same from run to run.
        ArrayList<Recipe<?>> incomingRecipes = new ArrayList<>(server.m_129894_().m_44051_());
        incomingRecipes.sort(Comparator.comparing(candidate -> candidate.m_6423_().toString()));
        for (Recipe<?> recipe : incomingRecipes) {
            // Recipes past the cap are counted as skipped rather than indexed.
            if (++indexed > MAX_RECIPES) {
                skippedRecipes++;
                continue;
            }
            try {
                ItemStack output = recipe.m_8043_(server.m_206579_());
                if (!output.m_41619_()) {
                    recipesByOutput.computeIfAbsent(id(output), key -> new ArrayList<>()).add(recipe);
                }
            } catch (RuntimeException ignored) {
                skippedRecipes++;
            }
        }
        // Drops default anchors for prepared, non-seed foods that some recipe produces, so those
        // foods are priced from their ingredients. For example, minecraft:bread loses its anchor
        // once a loaded recipe outputs it.
        anchors.keySet().removeIf(item -> !seeds.contains(item) && foods.contains(item)
                && recipesByOutput.containsKey(item) && (PREPARED_DEFAULTS.contains(item) || preparedName(item)));
        // Breadth-first state: queued stops an item from being enqueued twice, and expanded stops
        // it from being processed twice.
        ArrayDeque<String> queue = new ArrayDeque<>(foods);
        HashSet<String> queued = new HashSet<>(foods);
        HashSet<String> expanded = new HashSet<>();
        ArrayList<FoodPricingCalculator.Recipe> pricingRecipes = new ArrayList<>();

        // Gives each artisan recipe a unique synthetic id.
        int virtualResult = 0;
        for (ArtisanRecipeBook.Recipe recipe : ArtisanRecipeBook.RECIPES) {
            if (!ForgeRegistries.ITEMS.containsKey(new ResourceLocation(recipe.output()))
                    || !ForgeRegistries.ITEMS.containsKey(new ResourceLocation(recipe.input()))) {
                continue;
            }
            ArrayList<FoodPricingCalculator.Ingredient> ingredients = new ArrayList<>();
            // An input that comes back as the remainder is not charged.
            if (!recipe.input().equals(recipe.remainder())) {
                ingredients.add(single(recipe.input(), recipe.inputCount()));
            }
            // A container secondary is free. A non-container secondary that is not registered
            // skips the whole artisan recipe.
            if (recipe.secondaryCount() > 0 && !CONTAINERS.contains(recipe.secondary())) {
                if (!ForgeRegistries.ITEMS.containsKey(new ResourceLocation(recipe.secondary()))) {
                    continue;
                }
                ingredients.add(single(recipe.secondary(), recipe.secondaryCount()));
            }
            if (ingredients.isEmpty()) {
                continue;
            }
            // For example, a BAKING recipe costs 4.0 times its inputs, and any kind not listed
            // costs 1.4 times.
            double multiplier = switch (recipe.kind()) {
                case CASK, AGING, VINTAGE, PRESERVES, CHEESE, MAYONNAISE,
                        ESPRESSO, JUICE -> 3.0;
                case BAKING -> 4.0;
                case SMOKING, DRYING -> 1.5;
                default -> 1.4;
            };
            // A food produced by an artisan recipe loses any anchor, so this recipe can price it.
            if (foods.contains(recipe.output())) {
                anchors.remove(recipe.output());
            }
            pricingRecipes.add(new FoodPricingCalculator.Recipe(
                    "little_village_life:artisan_cost/" + virtualResult++,
                    recipe.output(), recipe.outputCount(), ingredients, multiplier));
            for (FoodPricingCalculator.Ingredient ingredient : ingredients) {
                for (FoodPricingCalculator.Option option : ingredient.alternatives()) {
                    fallback.putIfAbsent(option.item(), 2L);
                    if (queued.add(option.item())) {
                        queue.addLast(option.item());
                    }
                }
            }
        }

        int optionWork = 0;
        // Three caps bound the walk: the total number of pricing recipes, 20000 expanded items,
        // and, further down, 500000 inspected ingredient choices, which ends the whole walk at
        // once.
        work: while (!queue.isEmpty()
                && pricingRecipes.size() < MAX_RECIPES
                && expanded.size() < 20000) {
            String targetId = queue.removeFirst();
            // Anchored items keep their fixed price, and their producers are never inspected.
            if (!expanded.add(targetId) || anchors.containsKey(targetId)) {
                continue;
            }
            List<Recipe<?>> producers = recipesByOutput.getOrDefault(targetId, List.of());
            for (Recipe<?> recipe : producers) {
                if (pricingRecipes.size() >= MAX_RECIPES) {
                    break;
                }
                try {
                    ItemStack output = recipe.m_8043_(server.m_206579_());
                    ArrayList<FoodPricingCalculator.Ingredient> ingredients = new ArrayList<>();
                    NonNullList<Ingredient> vanillaIngredients = recipe.m_7527_();
                    if (vanillaIngredients.size() > 64) {
                        skippedRecipes++;
                        continue;
                    }
                    boolean unsupported = false;
                    for (Ingredient ingredient : vanillaIngredients) {
                        if (ingredient.m_43947_()) {
                            continue;
                        }
                        ItemStack[] choices = ingredient.m_43908_();
                        // An ingredient with no choices, or with more than 1024 choices, makes the
                        // whole recipe unsupported.
                        if (choices.length == 0 || choices.length > 1024) {
                            unsupported = true;
                            break;
                        }
                        optionWork += choices.length;
                        if (optionWork > 500000) {
                            skippedRecipes++;
                            break work;
                        }
                        ArrayList<FoodPricingCalculator.Option> options = new ArrayList<>();
                        // If any choice is a container, passes the stack check, or returns itself
                        // as its crafting remainder, the whole ingredient is left uncharged, not
                        // just that choice.
                        boolean repeatedMaterialOrReturnedContainer = false;
                        for (ItemStack choice : choices) {
                            if (choice.m_41619_()) {
                                continue;
                            }
                            String choiceId = id(choice);
                            if (CONTAINERS.contains(choiceId) || choice.m_41763_()) {
                                repeatedMaterialOrReturnedContainer = true;
                                break;
                            }
                            if (choice.hasCraftingRemainingItem()
                                    && id(choice.getCraftingRemainingItem()).equals(choiceId)) {
                                repeatedMaterialOrReturnedContainer = true;
                                break;
                            }
                            options.add(new FoodPricingCalculator.Option(choiceId,
                                    Math.max(1, choice.m_41613_())));
                            fallback.putIfAbsent(choiceId, 2L);
                        }
                        if (repeatedMaterialOrReturnedContainer) {
                            continue;
                        }
                        // An ingredient whose choices were all empty stacks makes the recipe
                        // unsupported.
                        if (options.isEmpty()) {
                            unsupported = true;
                            break;
                        }
                        ingredients.add(new FoodPricingCalculator.Ingredient(options));
                    }
                    if (unsupported || output.m_41613_() < 1) {
                        skippedRecipes++;
                        continue;
                    }
                    // An empty Optional marks a recipe that cannot be priced and skips it. An
                    // empty list is accepted and adds nothing.
                    Optional<List<FoodPricingCalculator.Ingredient>> extra =
                            ShippingRecipeExtras.extra(recipe);
                    if (extra.isEmpty()) {
                        skippedRecipes++;
                        continue;
                    }
                    ingredients.addAll(extra.get());
                    // A recipe with no chargeable ingredient at all is skipped rather than priced
                    // as free.
                    if (ingredients.isEmpty()) {
                        skippedRecipes++;
                        continue;
                    }
                    ResourceLocation stationId = ForgeRegistries.RECIPE_TYPES.getKey(recipe.m_6671_());
                    // The recipe is recorded under targetId, the id it was indexed by, and its
                    // multiplier comes from the recipe type's registry name.
                    pricingRecipes.add(new FoodPricingCalculator.Recipe(
                            recipe.m_6423_().toString(), targetId, output.m_41613_(),
                            ingredients, stationMultiplier(Objects.toString(stationId))));
                    for (FoodPricingCalculator.Ingredient ingredient : ingredients) {
                        for (FoodPricingCalculator.Option option : ingredient.alternatives()) {
                            fallback.putIfAbsent(option.item(), 2L);
                            // Enqueueing stops once 20000 items have been queued, and anchored
                            // items are never enqueued.
                            if (queued.size() < 20000
                                    && !anchors.containsKey(option.item())
                                    && queued.add(option.item())) {
                                queue.addLast(option.item());
                            }
                        }
                    }
                } catch (RuntimeException ignored) {
                    skippedRecipes++;
                }
            }
        }

        FoodPricingCalculator.Result result = FoodPricingCalculator.calculate(
                anchors, fallback, pricingRecipes, foods);
        TreeMap<String, Long> catalog = new TreeMap<>(result.prices());
        // A packet is priced at seed price times count, capped at MAX_BASE_PRICE; a seed at 3 with
        // a count of 8 gives 24. Packets whose seed has no price, or whose item is not registered,
        // are left out.
        for (var packet : SeasonalSeedCatalog.PACKETS) {
            Long value = catalog.get(packet.seed());
            if (value != null && ForgeRegistries.ITEMS.containsKey(new ResourceLocation(packet.itemId()))) {
                catalog.put(packet.itemId(), Math.min(ShippingBinPrices.MAX_BASE_PRICE,
                        value * packet.count()));
            }
        }
        UniversalSaleCatalog.fill(server, catalog, recipesByOutput);
        // If replace rejects the catalog it throws before currentServer is set, so the next
        // single-player sync tries a rebuild again.
        ShippingBinPrices.replace(catalog);
        currentServer = server;
        BoubousCore.LOG.info(
                "Shipping food catalog: {} items including {} seeds, {} recipe-priced foods, {} inspected recipes, {} unsupported, bounded={}",
                catalog.size(), seeds.size(), result.recipeDerivedCount(), pricingRecipes.size(),
                skippedRecipes, result.workLimitReached());
    }

    private static String id(ItemStack stack) {
        return Objects.toString(ForgeRegistries.ITEMS.getKey(stack.m_41720_()));
    }

    private static FoodPricingCalculator.Ingredient single(String item, int count) {
        return new FoodPricingCalculator.Ingredient(List.of(
                new FoodPricingCalculator.Option(item, count)));
    }

    /**
     * Matches the word anywhere in the id, so "minecraft:cooked_beef" matches through "cooked".
     */
    private static boolean preparedName(String id) {
        return id.matches(".*(cooked|grilled|roasted|baked|smoked|fried|stew|soup|bisque|chowder|"
                + "fish_stick|glazed|sandwich|salad|pizza|pie|cake|juice|jam|smoothie|cheese|"
                + "butter|yogurt|sausage|hamburger|parmesan|dolma|sushi|meal|pasta|casserole|"
                + "tea|coffee|wine|beer|jelly|toast|risotto).*");
    }

    /**
     * Checks run in order and the first match wins. "minecraft:campfire_cooking" gets 2.0 through
     * "cooking" before "campfire" is tested, "minecraft:smoking" gets 1.5 through "smok", and
     * "minecraft:crafting" falls through to 1.4.
     */
    static double stationMultiplier(String recipeType) {
        if (recipeType.contains("cooking") || recipeType.contains("pot")) {
            return 2.0;
        }
        if (recipeType.contains("baking")) {
            return 4.0;
        }
        if (recipeType.contains("ferment") || recipeType.contains("brewing")
                || recipeType.contains("stove") || recipeType.contains("roast")
                || recipeType.contains("mixing")) {
            return 3.0;
        }
        if (recipeType.contains("smelt") || recipeType.contains("smok")
                || recipeType.contains("campfire") || recipeType.contains("dry")) {
            return 1.5;
        }
        if (recipeType.contains("cutting") || recipeType.contains("slicing")) {
            return 1.0;
        }
        return 1.4;
    }
}
