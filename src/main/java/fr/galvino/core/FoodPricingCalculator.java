/*
 * Computes integer prices for food items by relaxing recipe costs until no recipe gives a cheaper
 * per-unit cost. calculate validates and copies the inputs, then sorts the recipes so that results
 * do not depend on input order. It builds a graph from each output to the items its options name,
 * and uses components() to mark recipes whose ingredients lie in their own output's strongly
 * connected component as cyclic conversions, which get no station markup. Anchors fix prices
 * outright, and fallback values seed items that no recipe makes. Passing the edge, item or work
 * bounds switches to fallbackOnly, which prices every sellable food without recipes.
 */
package fr.galvino.core;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

/** Pure, bounded market valuation over explicit food ingredients. */
public final class FoodPricingCalculator {
    /**
     * Upper bound for anchor prices, fallback prices and option quantities, and the ceiling that
     * rounded() clamps every output price to.
     */
    public static final long MAX_PRICE = 4096;
    /**
     * Station multipliers all lie within the 1..4 range that Recipe accepts; a recipe whose
     * multiplier is exactly 1 is priced as a plain conversion, with no markup and no complexity
     * factor.
     */
    public static final double CRAFTING = 1.4;
    public static final double COOKING = 1.5;
    public static final double COOKING_POT = 2.0;
    public static final double FERMENTING = 3.0;
    public static final double BAKING = 4.0;
    /**
     * Applied on top of the station multiplier when a non-conversion recipe's chosen options name
     * at least 4 distinct items, or name an item that a prepared recipe produces.
     */
    public static final double COMPLEXITY = 1.5;
    /**
     * If the last allowed pass still lowered a cost, the result is flagged as work-limited because
     * convergence was never confirmed.
     */
    public static final int MAX_PASSES = 64;
    public static final int MAX_RECIPES = 100_000;
    public static final int MAX_ITEMS = 100_000;
    private static final int MAX_GRAPH_EDGES = 500_000;
    /**
     * Caps two separate counters: graphWork while the graph is built, and work during relaxation,
     * which counts each recipe visit and each option examined.
     */
    private static final int MAX_WORK = 4_000_000;
    /**
     * Tolerance used for strict improvement, for equal-cost ties and in rounding.
     */
    private static final double EPSILON = 1.0e-9;

    private FoodPricingCalculator() {}

    /** An item consumed in the given quantity. */
    public record Option(String item, double quantity) {
        /**
         * Rejects a blank item or one longer than 256 characters, and any quantity that is not
         * finite or lies outside (0, MAX_PRICE].
         */
        public Option {
            requireItem(item);
            if (!Double.isFinite(quantity) || quantity <= 0 || quantity > MAX_PRICE) {
                throw new IllegalArgumentException("Invalid ingredient quantity: " + quantity);
            }
        }
    }

    /** Interchangeable options; the cheapest priced one is consumed. */
    public record Ingredient(List<Option> alternatives) {
        /**
         * distinct() also drops repeated (item, quantity) pairs, so a duplicated option never
         * counts twice; a null option throws NullPointerException.
         */
        public Ingredient {
            Objects.requireNonNull(alternatives, "alternatives");
            if (alternatives.isEmpty() || alternatives.size() > 1024) {
                throw new IllegalArgumentException("Ingredient must have 1..1024 alternatives");
            }
            // Deterministic canonical ordering prevents recipe-file order from choosing equal-cost winners.
            alternatives = alternatives.stream().map(Objects::requireNonNull).distinct()
                .sorted(Comparator.comparing(Option::item).thenComparingDouble(Option::quantity)).toList();
        }
    }

    /**
     * Each unit of output costs the sum of each ingredient's cheapest option, times the effective
     * multiplier, divided by outputCount; ingredients are copied into an immutable list after the
     * count check.
     */
    public record Recipe(String id, String output, int outputCount, List<Ingredient> ingredients, double stationMultiplier) {
        public Recipe {
            requireItem(id);
            requireItem(output);
            if (outputCount < 1 || outputCount > 65_536) {
                throw new IllegalArgumentException("Invalid output count: " + outputCount);
            }
            Objects.requireNonNull(ingredients, "ingredients");
            if (ingredients.isEmpty() || ingredients.size() > 64) {
                throw new IllegalArgumentException("Recipe must have 1..64 consumed ingredients");
            }
            ingredients = List.copyOf(ingredients);
            if (!Double.isFinite(stationMultiplier) || stationMultiplier < 1 || stationMultiplier > 4) {
                throw new IllegalArgumentException("Invalid station multiplier: " + stationMultiplier);
            }
        }
    }

    /**
     * Prices and reasons are copied into sorted, unmodifiable maps; a reason is "anchor",
     * "recipe:" plus an id, or "fallback:" plus a cause.
     */
    public record Result(Map<String, Long> prices, Map<String, String> reasons, int recipeDerivedCount,
                         int cyclicRecipes, int passes, boolean workLimitReached) {
        public Result {
            prices = Collections.unmodifiableMap(new TreeMap<>(prices));
            reasons = Collections.unmodifiableMap(new TreeMap<>(reasons));
        }
    }

    /** Estimates a price from nutrition and saturation. */
    public static long nutritionFallback(int nutrition, double saturation) {
        // Clamps hunger to 0..64 and saturation to 0..20, and treats non-finite saturation as 0;
        // only saturation up to the hunger value counts. For example, nutrition 6 and saturation
        // 7.2 give 6*.75 + 6*.25 = 6, which rounds to 6.
        double hunger = Math.min(64, Math.max(0, nutrition));
        double sat = Double.isFinite(saturation) ? Math.min(20, Math.max(0, saturation)) : 0;
        return rounded(Math.max(1, hunger * .75 + Math.min(hunger, sat) * .25));
    }

    /**
     * Null arguments throw; an anchored item keeps its anchor price even when a recipe could make
     * it cheaper.
     */
    public static Result calculate(Map<String, Long> anchors, Map<String, Long> fallbackCosts,
                                   Collection<Recipe> recipes, Set<String> sellableFoods) {
        Objects.requireNonNull(anchors, "anchors");
        Objects.requireNonNull(fallbackCosts, "fallbackCosts");
        Objects.requireNonNull(recipes, "recipes");
        Objects.requireNonNull(sellableFoods, "sellableFoods");
        // Sizes are checked before anything is copied, so oversized input fails fast.
        if (recipes.size() > MAX_RECIPES || anchors.size() > MAX_ITEMS || fallbackCosts.size() > MAX_ITEMS || sellableFoods.size() > MAX_ITEMS) {
            throw new IllegalArgumentException("Food pricing input exceeds its bounded limits");
        }

        TreeMap<String, Long> fixed = checkedPrices(anchors);
        TreeMap<String, Long> fallbacks = checkedPrices(fallbackCosts);
        TreeSet<String> foods = new TreeSet<>(sellableFoods);
        foods.forEach(FoodPricingCalculator::requireItem);
        // Sorting by id, output, count, multiplier and then the ingredient text fixes the
        // iteration order, so ties and provenance do not depend on the collection's order.
        ArrayList<Recipe> ordered = new ArrayList<>(recipes);
        ordered.forEach(Objects::requireNonNull);
        ordered.sort(Comparator.comparing(Recipe::id).thenComparing(Recipe::output)
            .thenComparingInt(Recipe::outputCount).thenComparingDouble(Recipe::stationMultiplier)
            .thenComparing(r -> r.ingredients().toString()));

        // Every referenced item gets a node, even one with no recipe, so that components() can
        // look up adjacency for any node it reaches.
        TreeMap<String, Set<String>> graph = new TreeMap<>();
        int edges = 0;
        int graphWork = 0;
        for (Recipe recipe : ordered) {
            Set<String> adjacent = graph.computeIfAbsent(recipe.output(), ignored -> new TreeSet<>());
            for (Ingredient ingredient : recipe.ingredients()) {
                for (Option option : ingredient.alternatives()) {
                    if (++graphWork > MAX_WORK) {
                        return fallbackOnly(fixed, fallbacks, foods, "work_limit");
                    }
                    graph.computeIfAbsent(option.item(), ignored -> new TreeSet<>());
                    // Only a newly added edge is counted; the same output-to-item pair seen in
                    // several recipes counts once.
                    if (adjacent.add(option.item()) && ++edges > MAX_GRAPH_EDGES) {
                        return fallbackOnly(fixed, fallbacks, foods, "work_limit");
                    }
                    if (graph.size() > MAX_ITEMS) {
                        return fallbackOnly(fixed, fallbacks, foods, "work_limit");
                    }
                }
            }
        }
        // Items in one strongly connected component share an id. A recipe is internal when any
        // option item shares its output's component: for example, A made from B and B made from A,
        // or a recipe that consumes its own output.
        Map<String, Integer> components = components(graph);
        Set<Recipe> cyclic = new HashSet<>();
        Set<String> produced = new HashSet<>();
        Set<String> prepared = new HashSet<>();
        for (Recipe recipe : ordered) {
            produced.add(recipe.output());
            boolean internal = recipe.ingredients().stream().flatMap(ingredient -> ingredient.alternatives().stream())
                .anyMatch(option -> components.get(recipe.output()).equals(components.get(option.item())));
            if (internal) {
                cyclic.add(recipe);
            } else if (recipe.stationMultiplier() > 1) {
                prepared.add(recipe.output());
            }
        }

        // Seeding order matters: anchors come first, then fallbacks for items no recipe produces
        // and no anchor fixes, then a cost of 1 for any unproduced sellable food still unpriced.
        Map<String, Double> costs = new HashMap<>();
        Map<String, String> provenance = new HashMap<>();
        fixed.forEach((item, price) -> costs.put(item, price.doubleValue()));
        fallbacks.forEach((item, price) -> {
            if (!produced.contains(item) && !fixed.containsKey(item)) costs.put(item, price.doubleValue());
        });
        for (String food : foods) if (!produced.contains(food) && !costs.containsKey(food)) costs.put(food, 1D);

        int passes = 0;
        int work = 0;
        boolean limited = false;
        boolean changed = true;
        // Each pass reads prices only from the prior snapshot and writes into costs, so an
        // improvement found during a pass is seen by other recipes only in the next pass.
        while (changed && passes < MAX_PASSES && !limited) {
            passes++;
            changed = false;
            Map<String, Double> prior = new HashMap<>(costs);
            for (Recipe recipe : ordered) {
                if (++work > MAX_WORK) {
                    limited = true;
                    break;
                }
                // Anchored outputs are never repriced.
                if (fixed.containsKey(recipe.output())) continue;
                double consumed = 0;
                boolean complete = true;
                boolean nested = false;
                Set<String> distinct = new HashSet<>();
                for (Ingredient ingredient : recipe.ingredients()) {
                    Option choice = null;
                    double cheapest = Double.POSITIVE_INFINITY;
                    for (Option option : ingredient.alternatives()) {
                        if (++work > MAX_WORK) {
                            limited = true;
                            break;
                        }
                        // An option whose item has no price yet is skipped; if no option of an
                        // ingredient is priced, the recipe is incomplete for this pass and may
                        // complete later.
                        Double price = prior.get(option.item());
                        if (price == null) continue;
                        double candidate = price * option.quantity();
                        // The strict comparison keeps the first option in canonical order when two
                        // options cost the same.
                        if (candidate < cheapest) {
                            cheapest = candidate;
                            choice = option;
                        }
                    }
                    if (limited || choice == null) {
                        complete = false;
                        break;
                    }
                    consumed += cheapest;
                    distinct.add(choice.item());
                    nested |= prepared.contains(choice.item());
                }
                if (limited) break;
                if (!complete) continue;
                // Cyclic recipes use multiplier 1 so that a loop cannot inflate prices. For
                // example, consumed cost 6 at station 1.5 with 4 distinct items gives 6*1.5*1.5 =
                // 13.5, which divided by outputCount 2 is 6.75.
                boolean conversion = cyclic.contains(recipe) || recipe.stationMultiplier() == 1;
                double multiplier = conversion ? 1 : recipe.stationMultiplier();
                if (!conversion && (distinct.size() >= 4 || nested)) multiplier *= COMPLEXITY;
                double candidate = consumed * multiplier / recipe.outputCount();
                if (!Double.isFinite(candidate) || candidate <= 0) continue;
                double current = costs.getOrDefault(recipe.output(), Double.POSITIVE_INFINITY);
                String previousRecipe = provenance.get(recipe.output());
                // A lower cost only counts when it beats the current one by more than EPSILON. An
                // equal-cost recipe with a smaller id takes over provenance without marking the
                // pass as changed.
                if (candidate + EPSILON < current) {
                    costs.put(recipe.output(), candidate);
                    provenance.put(recipe.output(), recipe.id());
                    changed = true;
                } else if (Math.abs(candidate - current) <= EPSILON && previousRecipe != null
                    && recipe.id().compareTo(previousRecipe) < 0) {
                    provenance.put(recipe.output(), recipe.id());
                }
            }
        }
        limited |= changed && passes == MAX_PASSES;

        TreeMap<String, Long> result = new TreeMap<>();
        TreeMap<String, String> reasons = new TreeMap<>();
        fixed.forEach((item, price) -> {
            result.put(item, price);
            reasons.put(item, "anchor");
        });
        int derived = 0;
        // Only anchors and sellable foods appear in the result; derived costs of other
        // intermediate items are dropped. An unanchored food without a recipe price gets its
        // fallback value, or 1.
        for (String food : foods) {
            if (fixed.containsKey(food)) continue;
            if (provenance.containsKey(food)) {
                result.put(food, rounded(costs.get(food)));
                reasons.put(food, "recipe:" + provenance.get(food));
                derived++;
            } else {
                result.put(food, fallbacks.getOrDefault(food, 1L));
                reasons.put(food, "fallback:" + (!produced.contains(food)
                    ? "no_recipe" : (limited ? "work_limit" : "unresolved_ingredients_or_cycle")));
            }
        }
        return new Result(result, reasons, derived, cyclic.size(), passes, limited);
    }

    /**
     * Recipes are ignored entirely, and the result reports zero derived items, zero cycles, zero
     * passes and work-limited.
     */
    private static Result fallbackOnly(Map<String, Long> fixed, Map<String, Long> fallbacks, Set<String> foods, String reason) {
        TreeMap<String, Long> prices = new TreeMap<>(fixed);
        TreeMap<String, String> reasons = new TreeMap<>();
        fixed.keySet().forEach(item -> reasons.put(item, "anchor"));
        for (String food : foods) if (!fixed.containsKey(food)) {
            prices.put(food, fallbacks.getOrDefault(food, 1L));
            reasons.put(food, "fallback:" + reason);
        }
        return new Result(prices, reasons, 0, 0, 0, true);
    }

    /**
     * Rejects a null, below-1 or above-MAX_PRICE price, or a bad item; the sorted copy gives
     * deterministic iteration.
     */
    private static TreeMap<String, Long> checkedPrices(Map<String, Long> input) {
        TreeMap<String, Long> out = new TreeMap<>();
        input.forEach((item, price) -> {
            requireItem(item);
            if (price == null || price < 1 || price > MAX_PRICE) {
                throw new IllegalArgumentException("Invalid food price for " + item);
            }
            out.put(item, price);
        });
        return out;
    }

    /**
     * For example, 3.0000000001 gives 3 and 3.2 gives 4; the result always lies in 1..MAX_PRICE.
     */
    private static long rounded(double value) {
        // Do not turn tiny floating-point noise above an integer cost into an extra unit.
        return Math.max(1, Math.min(MAX_PRICE, (long) Math.ceil(value - EPSILON)));
    }

    /**
     * Identifiers must be non-null, non-blank and at most 256 characters.
     */
    private static void requireItem(String item) {
        if (item == null || item.isBlank() || item.length() > 256) {
            throw new IllegalArgumentException("Missing or oversized food identifier");
        }
    }

    /**
     * Kosaraju's algorithm: an iterative depth-first search records finish order, then flood fills
     * over reversed edges in reverse finish order, and each fill gets the next component id. The
     * explicit Frame stack avoids deep recursion on long ingredient chains.
     */
    private static Map<String, Integer> components(Map<String, Set<String>> graph) {
        Set<String> seen = new HashSet<>();
        List<String> finish = new ArrayList<>(graph.size());
        ArrayDeque<Frame> stack = new ArrayDeque<>();
        for (String start : graph.keySet()) {
            if (!seen.add(start)) continue;
            stack.push(new Frame(start, graph.get(start).iterator()));
            while (!stack.isEmpty()) {
                Frame top = stack.peek();
                if (top.adjacent().hasNext()) {
                    String next = top.adjacent().next();
                    if (seen.add(next)) stack.push(new Frame(next, graph.get(next).iterator()));
                } else finish.add(stack.pop().node());
            }
        }
        Map<String, List<String>> reverse = new HashMap<>();
        graph.keySet().forEach(item -> reverse.put(item, new ArrayList<>()));
        graph.forEach((output, inputs) -> inputs.forEach(input -> reverse.get(input).add(output)));
        Map<String, Integer> result = new HashMap<>();
        ArrayDeque<String> pending = new ArrayDeque<>();
        int component = 0;
        // Starting from the latest finisher, each fill over reversed edges stays inside one
        // component.
        for (int i = finish.size() - 1; i >= 0; i--) {
            String start = finish.get(i);
            if (result.containsKey(start)) continue;
            result.put(start, component);
            pending.push(start);
            while (!pending.isEmpty()) {
                for (String next : reverse.get(pending.pop())) {
                    if (!result.containsKey(next)) {
                        result.put(next, component);
                        pending.push(next);
                    }
                }
            }
            component++;
        }
        return result;
    }

    /**
     * Holds a node with its live adjacency iterator, so the traversal resumes where it left off
     * after a child finishes.
     */
    private record Frame(String node, Iterator<String> adjacent) {}
}
