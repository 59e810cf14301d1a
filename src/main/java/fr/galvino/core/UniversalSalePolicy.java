/*
 * Derives a small whole-number fallback price for an item from an ItemFacts record and the
 * RecipeShape list of its recipes. price checks its cases in a fixed order, so an item that
 * matches several takes the first. Excluded ids give 0, the enchanted book gives 2 and basic
 * materials give 1. Artifacts give 8 to 15, machines give 10 to 15, and anything else gives its
 * cheapest recipe complexity held to 1 to 5. addFallback writes that price only for ids that are
 * not yet in the map.
 */
package fr.galvino.core;

import java.util.Collection;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public final class UniversalSalePolicy {
    public static final int MAX_RECIPE_SLOTS = 64;
    private static final Set<String> EXCLUDED = Set.of("minecraft:air", "little_village_life:ecu", "boubous:ecu");
    private static final Set<String> TECH_NAMESPACES = Set.of(
            "mekanism", "mekanismgenerators", "thermal", "industrialforegoing", "enderio",
            "rftoolsbase", "rftoolsutility", "rftoolsbuilder", "rftoolspower", "rftoolsstorage",
            "powah", "draconicevolution", "ae2", "appliedenergistics2", "refinedstorage",
            "immersiveengineering", "pneumaticcraft", "productivebees", "biggerreactors",
            "bigreactors", "extremereactors", "mysticalagriculture", "modularrouters",
            "fluxnetworks", "laserio", "mob_grinding_utils", "sophisticatedstorage",
            "sophisticatedbackpacks");
    private static final Set<String> MATERIAL_TAGS = Set.of(
            "logs", "logs_that_burn", "planks", "stone", "cobblestone", "dirt", "sand", "gravel",
            "ores", "raw_materials", "ingots", "nuggets", "gems", "dusts", "rods",
            "storage_blocks", "leaves", "saplings", "wool");
    private static final Set<String> MACHINE_WORDS = Set.of(
            "machine", "generator", "reactor", "crusher", "pulverizer", "smelter", "harvester",
            "planter", "processor", "quarry", "assembler", "refinery", "dynamo", "electrolyzer",
            "separator", "infuser", "pressurizer", "centrifuge", "fermenter", "dissolution",
            "evaporator", "synthesizer", "compactor", "crafter", "charger", "controller",
            "enricher", "factory", "energizer", "sawmill", "distillery", "miner", "extractor",
            "purifier");

    private UniversalSalePolicy() {}

    public record ItemFacts(String id, Set<String> tags, boolean blockEntity, String blockClass, int rarity) {
        public ItemFacts {
            // Tags are copied into an unmodifiable set and null becomes empty, so later checks can
            // stream them without a null test; rarity is clamped, so 7 becomes 3 and -1 becomes 0.
            tags = tags == null ? Set.of() : Set.copyOf(tags);
            blockClass = blockClass == null ? "" : blockClass;
            rarity = Math.max(0, Math.min(3, rarity));
        }
    }

    public record RecipeShape(int ingredientSlots, int outputCount, boolean workstation) {
        public RecipeShape {
            // These bounds keep outputCount at least 1, so the division in cheapestComplexity is
            // never by zero.
            if (ingredientSlots < 1 || ingredientSlots > MAX_RECIPE_SLOTS || outputCount < 1) {
                throw new IllegalArgumentException("Invalid bounded recipe shape");
            }
        }
    }

    public static boolean excluded(String id) { return id == null || EXCLUDED.contains(id); }

    public static boolean addFallback(Map<String, Long> prices, ItemFacts item, Collection<RecipeShape> recipes) {
        // Excluded ids are also removed from prices; true is returned only when a new entry was
        // written.
        if (excluded(item.id())) { prices.remove(item.id()); return false; }
        if (prices.containsKey(item.id())) return false;
        prices.put(item.id(), price(item, recipes));
        return true;
    }

    public static long price(ItemFacts item, Collection<RecipeShape> recipes) {
        if (excluded(item.id())) return 0;
        if (item.id().equals("minecraft:enchanted_book")) return 2L;
        if (basicMaterial(item)) return 1L;
        int complexity = cheapestComplexity(recipes);
        // Rarity 3 with complexity 5 gives 8 + 6 + 1 = 15; rarity 1 with complexity 2 gives 8 + 2
        // + 0 = 10.
        if (artifact(item)) return Math.min(15, 8 + item.rarity() * 2 + (complexity >= 4 ? 1 : 0));
        // Adds half the complexity, rounded up, to 10: complexity 0 gives 10, 7 gives 14, and 9 or
        // more reaches the cap of 15.
        if (machine(item)) return Math.min(15, 10 + (complexity + 1) / 2);
        // With no recipes the complexity is 0, which still prices at 1; a complexity of 8 is held
        // to 5.
        return Math.max(1, Math.min(5, complexity));
    }

    // Ingredient slots per crafted unit, plus one when a workstation is needed; the cheapest recipe wins.
    static int cheapestComplexity(Collection<RecipeShape> recipes) {
        if (recipes == null || recipes.isEmpty()) return 0;
        int best = Integer.MAX_VALUE;
        for (RecipeShape recipe : recipes) {
            // This is slots divided by output count, rounded up: 9 slots making 4 gives 1 + 8 / 4
            // = 3, plus 1 for a workstation recipe, so 4.
            int units = 1 + (recipe.ingredientSlots() - 1) / recipe.outputCount();
            best = Math.min(best, units + (recipe.workstation() ? 1 : 0));
        }
        return best == Integer.MAX_VALUE ? 0 : best;
    }

    static boolean basicMaterial(ItemFacts item) {
        String path = path(item.id());
        if (path.endsWith("_log") || path.endsWith("_wood") || path.endsWith("_planks") || path.equals("stick")
                || path.equals("cobblestone") || path.equals("stone") || path.equals("dirt")
                || path.equals("gravel") || path.equals("sand")) return true;
        for (String tag : item.tags()) {
            int colon = tag.indexOf(':');
            if (colon < 0) continue;
            String namespace = tag.substring(0, colon);
            // Only tags under minecraft, forge or c count, and tags without a colon are skipped.
            if (!namespace.equals("minecraft") && !namespace.equals("forge") && !namespace.equals("c")) continue;
            String local = tag.substring(colon + 1);
            int separator = local.indexOf('/');
            // Only the first path segment is compared, so forge:ingots/iron matches through
            // ingots.
            if (MATERIAL_TAGS.contains(separator < 0 ? local : local.substring(0, separator))) return true;
        }
        return false;
    }

    static boolean artifact(ItemFacts item) {
        String namespace = namespace(item.id());
        return namespace.equals("artifacts") || namespace.equals("relics")
                || item.tags().stream().anyMatch(tag -> tag.equals("forge:artifacts") || tag.startsWith("forge:artifacts/")
                || tag.equals("forge:relics") || tag.startsWith("forge:relics/"));
    }

    static boolean machine(ItemFacts item) {
        // A machines tag is enough even when the item is not a block entity; every later test
        // needs blockEntity.
        if (item.tags().stream().anyMatch(tag -> tag.equals("forge:machines") || tag.startsWith("forge:machines/")
                || tag.equals("c:machines") || tag.startsWith("c:machines/"))) return true;
        if (!item.blockEntity()) return false;
        String path = path(item.id());
        // Storage and transport words in the path rule the item out before the class-name and
        // namespace tests, so a chest from a listed tech namespace is not a machine.
        if (path.contains("chest") || path.contains("barrel") || path.contains("tank")
                || path.contains("backpack") || path.contains("cable") || path.contains("pipe")
                || path.contains("conduit")) return false;
        String blockClass = item.blockClass().toLowerCase(Locale.ROOT);
        if (blockClass.contains("machine") || blockClass.contains("generator")
                || blockClass.contains("reactor")) return true;
        if (TECH_NAMESPACES.contains(namespace(item.id()))) return true;
        // The path is split on slashes and underscores so only whole words match: electric_sawmill
        // matches sawmill, but sawmills does not.
        for (String word : path.split("[/_]")) if (MACHINE_WORDS.contains(word)) return true;
        return false;
    }

    /**
     * namespace needs a colon in the id, since substring(0, -1) throws; path returns the whole id
     * when there is no colon.
     */
    private static String namespace(String id) { return id.substring(0, id.indexOf(':')); }
    private static String path(String id) { return id.substring(id.indexOf(':') + 1); }
}
