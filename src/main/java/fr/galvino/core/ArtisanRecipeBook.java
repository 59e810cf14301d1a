/*
 * Holds a fixed catalogue of processing recipes, grouped by machine kind, and answers lookups
 * against it. Each recipe names a main ingredient and count, an optional secondary ingredient and
 * count, the output and its count, an item handed back after processing, and a duration in ticks.
 * Every lookup scans the list linearly in declaration order and filters by the kind the caller
 * passes. The bottle overloads are shorthands that fix the secondary item to a glass bottle. The
 * only shared state is the unmodifiable list.
 */
package fr.galvino.core;

import java.util.List;
import java.util.Optional;

public final class ArtisanRecipeBook {
	/**
	 * Private so the class cannot be instantiated; every member is static.
	 */
	private ArtisanRecipeBook() {
	}

	/**
	 * A recipe only matches under its own kind, so one input can give different results per
	 * machine: an apple is listed under PRESERVES, DRYING, CASK and JUICE.
	 */
	public enum Kind {
		CHEESE, MAYONNAISE, PRESERVES, DRYING, SMOKING, OIL, CASK, BAIT, AGING, MILL, WEAVING, CANDLE, BAKING, JUICE,
		PRISM, SEED_SORTING, MUSHROOM_LOG, SAP_COLLECTION, WORM_FARM, RECYCLING, VINTAGE, ESPRESSO, CRYSTALARIUM,
		CHARGING, SPARK_RECYCLING
	}

	/**
	 * A recipe with no secondary has an empty secondary id and a count of 0. An empty remainder
	 * means nothing is handed back.
	 */
	public record Recipe(Kind kind, String input, int inputCount, String secondary, int secondaryCount, String output,
			int outputCount, String remainder, int ticks) {
		/**
		 * A positive bottle count becomes a glass-bottle secondary with that count. Zero gives an
		 * empty secondary with count 0. For example, MAYONNAISE passes 1 and needs one glass
		 * bottle, while CHEESE passes 0 and ignores the second slot.
		 */
		public Recipe(Kind kind, String input, int inputCount, int bottles, String output, int outputCount,
				String remainder, int ticks) {
			this(kind, input, inputCount, bottles > 0 ? "minecraft:glass_bottle" : "", bottles, output, outputCount,
					remainder, ticks);
		}

		/**
		 * Ids must match exactly, and surplus amounts are allowed. Because && binds tighter than
		 * ||, a recipe with secondaryCount 0 ignores second and availableSecond entirely. For
		 * example, BAKING galette checked with flour 3 and sugar 1 passes: 3 >= 2 and 1 >= 1.
		 */
		public boolean ready(String ingredient, int amount, String second, int availableSecond) {
			return input.equals(ingredient) && amount >= inputCount
					&& (secondaryCount == 0 || secondary.equals(second) && availableSecond >= secondaryCount);
		}

		/**
		 * Treats the caller's bottle count as the secondary amount.
		 */
		public boolean ready(String ingredient, int amount, int availableBottles) {
			return ready(ingredient, amount, "minecraft:glass_bottle", availableBottles);
		}

		/**
		 * Reports the secondary count only when the secondary is a glass bottle. This holds
		 * whichever constructor built the recipe, so JUICE returns 1 and WEAVING, which uses
		 * string, returns 0.
		 */
		public int bottles() {
			return "minecraft:glass_bottle".equals(secondary) ? secondaryCount : 0;
		}
	}

	/**
	 * Order matters because find returns the first match. Several entries share kind and input and
	 * are told apart only by the secondary: flour with sugar or egg, an oak log with brown or red
	 * mushrooms, dirt with rotten flesh or wheat seeds. SAP_COLLECTION hands the log back as its
	 * remainder.
	 */
	public static final List<Recipe> RECIPES = List.of(
			new Recipe(Kind.CHEESE, "minecraft:milk_bucket", 1, 0, "little_village_life:fromage_doux", 2,
					"minecraft:bucket", 600),
			new Recipe(Kind.MAYONNAISE, "minecraft:egg", 1, 1, "little_village_life:mayonnaise_maison", 1, "", 400),
			new Recipe(Kind.PRESERVES, "minecraft:apple", 2, 1, "little_village_life:confiture_pomme", 1, "", 800),
			new Recipe(Kind.PRESERVES, "minecraft:sweet_berries", 4, 1, "little_village_life:confiture_baies", 1, "",
					800),
			new Recipe(Kind.PRESERVES, "farmersdelight:tomato", 4, 1, "little_village_life:conserve_tomate", 1, "", 800),
			new Recipe(Kind.DRYING, "minecraft:apple", 3, 0, "little_village_life:pomme_sechee", 2, "", 600),
			new Recipe(Kind.DRYING, "farmersdelight:tomato", 4, 0, "little_village_life:tomate_sechee", 2, "", 600),
			new Recipe(Kind.SMOKING, "minecraft:cod", 2, 0, "little_village_life:morue_fumee", 2, "", 600),
			new Recipe(Kind.SMOKING, "aquaculture:atlantic_cod", 2, 0, "little_village_life:morue_fumee", 2, "", 600),
			new Recipe(Kind.SMOKING, "minecraft:salmon", 2, 0, "little_village_life:saumon_fume", 2, "", 600),
			new Recipe(Kind.SMOKING, "aquaculture:pink_salmon", 2, 0, "little_village_life:saumon_fume", 2, "", 600),
			new Recipe(Kind.OIL, "minecraft:sunflower", 2, 1, "little_village_life:huile_tournesol", 1, "", 800),
			new Recipe(Kind.CASK, "minecraft:apple", 4, 1, "little_village_life:cidre_verger", 1, "", 1200),
			new Recipe(Kind.BAIT, "minecraft:rotten_flesh", 2, 0, "aquaculture:worm", 1, "", 400),
			new Recipe(Kind.AGING, "little_village_life:fromage_doux", 2, 0, "little_village_life:fromage_affine", 2,
					"", 2400),
			new Recipe(Kind.AGING, "little_village_life:cidre_verger", 1, 0, "little_village_life:cidre_mature", 1, "",
					2400),
			new Recipe(Kind.MILL, "minecraft:wheat", 3, 0, "little_village_life:farine_village", 2, "", 400),
			new Recipe(Kind.WEAVING, "minecraft:white_wool", 2, "minecraft:string", 2,
					"little_village_life:toile_tissee", 2, "", 600),
			new Recipe(Kind.CANDLE, "minecraft:honeycomb", 3, "minecraft:poppy", 1,
					"little_village_life:cire_parfumee", 1, "", 600),
			new Recipe(Kind.BAKING, "little_village_life:farine_village", 2, "minecraft:sugar", 1,
					"little_village_life:galette_sucree", 2, "", 800),
			new Recipe(Kind.BAKING, "little_village_life:farine_village", 2, "minecraft:egg", 1,
					"little_village_life:tourte_village", 1, "", 900),
			new Recipe(Kind.JUICE, "minecraft:apple", 3, "minecraft:glass_bottle", 1, "little_village_life:jus_pomme",
					1, "", 500),
			new Recipe(Kind.JUICE, "minecraft:sweet_berries", 4, "minecraft:glass_bottle", 1,
					"little_village_life:jus_baies", 1, "", 500),
			new Recipe(Kind.PRISM, "little_village_life:sparkstone", 2, "minecraft:amethyst_shard", 2,
					"little_village_life:prisme_etincelle", 1, "", 1800),
			new Recipe(Kind.SEED_SORTING, "minecraft:wheat", 4, "minecraft:bone_meal", 1,
					"little_village_life:semences_triees", 1, "", 600),
			new Recipe(Kind.SEED_SORTING, "minecraft:pumpkin", 1, "minecraft:bone_meal", 1, "minecraft:pumpkin_seeds",
					8, "", 800),
			new Recipe(Kind.SEED_SORTING, "minecraft:melon", 1, "minecraft:bone_meal", 1, "minecraft:melon_seeds", 12,
					"", 800),
			new Recipe(Kind.SEED_SORTING, "minecraft:beetroot", 4, "minecraft:bone_meal", 1,
					"minecraft:beetroot_seeds", 12, "", 600),
			new Recipe(Kind.MUSHROOM_LOG, "minecraft:oak_log", 1, "minecraft:brown_mushroom", 2,
					"little_village_life:champignons_cultives", 1, "", 1200),
			new Recipe(Kind.MUSHROOM_LOG, "minecraft:oak_log", 1, "minecraft:red_mushroom", 2,
					"minecraft:red_mushroom", 5, "", 1200),
			new Recipe(Kind.SAP_COLLECTION, "minecraft:oak_log", 1, "minecraft:glass_bottle", 1,
					"little_village_life:seve_chene", 1, "minecraft:oak_log", 1600),
			new Recipe(Kind.SAP_COLLECTION, "minecraft:birch_log", 1, "minecraft:glass_bottle", 1,
					"little_village_life:seve_chene", 1, "minecraft:birch_log", 1600),
			new Recipe(Kind.WORM_FARM, "minecraft:dirt", 1, "minecraft:rotten_flesh", 2,
					"little_village_life:boite_vers", 1, "", 800),
			new Recipe(Kind.WORM_FARM, "minecraft:dirt", 1, "minecraft:wheat_seeds", 4, "minecraft:bone_meal", 4, "",
					1000),
			new Recipe(Kind.RECYCLING, "minecraft:iron_sword", 1, 0, "little_village_life:fer_recupere", 1, "", 800),
			new Recipe(Kind.RECYCLING, "minecraft:iron_pickaxe", 1, 0, "little_village_life:fer_recupere", 2, "", 1000),
			new Recipe(Kind.RECYCLING, "minecraft:book", 1, 0, "minecraft:paper", 2, "minecraft:leather", 800),
			new Recipe(Kind.RECYCLING, "minecraft:golden_sword", 1, 0, "minecraft:gold_nugget", 6, "", 800),
			new Recipe(Kind.VINTAGE, "vinery:red_grape", 6, "minecraft:glass_bottle", 1,
					"little_village_life:vin_rouge_boubou", 1, "", 3600),
			new Recipe(Kind.VINTAGE, "croptopia:grape", 6, "minecraft:glass_bottle", 1,
					"little_village_life:vin_rouge_boubou", 1, "", 3600),
			new Recipe(Kind.VINTAGE, "vinery:white_grape", 6, "minecraft:glass_bottle", 1,
					"little_village_life:vin_blanc_boubou", 1, "", 3600),
			new Recipe(Kind.ESPRESSO, "croptopia:coffee_beans", 3, "minecraft:glass_bottle", 1,
					"little_village_life:espresso_village", 1, "", 500),
			new Recipe(Kind.ESPRESSO, "thermal:coffee", 2, "minecraft:glass_bottle", 1,
					"little_village_life:espresso_village", 1, "", 500),
			new Recipe(Kind.ESPRESSO, "productivetrees:coffee_bean", 3, "minecraft:glass_bottle", 1,
					"little_village_life:espresso_village", 1, "", 500),
			new Recipe(Kind.CRYSTALARIUM, "minecraft:amethyst_shard", 4, "little_village_life:sparkstone", 2,
					"little_village_life:cristal_lueur", 2, "", 2400),
			new Recipe(Kind.CRYSTALARIUM, "minecraft:quartz", 4, "little_village_life:sparkstone", 2,
					"little_village_life:cristal_lueur", 1, "", 2400),
			new Recipe(Kind.CHARGING, "little_village_life:sparkstone", 1, "minecraft:redstone", 8,
					"little_village_life:charge_etincelle", 1, "", 1800),
			new Recipe(Kind.SPARK_RECYCLING, "little_village_life:cristal_lueur", 1, "minecraft:flint", 1,
					"little_village_life:sparkstone", 1, "", 800),
			new Recipe(Kind.SPARK_RECYCLING, "little_village_life:prisme_etincelle", 1, "minecraft:flint", 1,
					"little_village_life:sparkstone", 1, "", 800));

	/**
	 * Checks only the kind and the main input id, not counts, so a partial stack still counts as
	 * accepted.
	 */
	public static boolean acceptsIngredient(Kind kind, String id) {
		return RECIPES.stream().anyMatch(r -> r.kind == kind && r.input.equals(id));
	}

	/**
	 * Recipes whose secondaryCount is 0 are skipped, so kinds without a second ingredient accept
	 * nothing here.
	 */
	public static boolean acceptsSecondary(Kind kind, String id) {
		return RECIPES.stream()
				.anyMatch(r -> r.kind == kind && r.secondaryCount > 0 && r.secondary.equals(id));
	}

	/**
	 * Returns an empty Optional when no recipe of the kind is ready. For example, BAKING with
	 * flour 2 and egg 1 fails the sugar entry's secondary check and returns the tourte recipe.
	 */
	public static Optional<Recipe> find(Kind kind, String id, int amount, String second, int secondCount) {
		return RECIPES.stream().filter(r -> r.kind == kind && r.ready(id, amount, second, secondCount)).findFirst();
	}

	/**
	 * True for kinds that have at least one glass-bottle recipe, such as JUICE, PRESERVES, VINTAGE
	 * and SAP_COLLECTION.
	 */
	public static boolean acceptsBottles(Kind kind) {
		return acceptsSecondary(kind, "minecraft:glass_bottle");
	}

	/**
	 * For recipes without a secondary, the bottle count has no effect on matching.
	 */
	public static Optional<Recipe> find(Kind kind, String id, int amount, int bottles) {
		return find(kind, id, amount, "minecraft:glass_bottle", bottles);
	}
}
