/*
 * Declares and registers every block, block item, block entity type and product item for the
 * artisan machines and village decorations, using three Forge DeferredRegisters under the
 * little_village_life namespace. Each RegistryObject holds a supplier that runs only when Forge
 * fires the matching registry event. Because Forge registers blocks before items and block entity
 * types, the get() calls on blocks inside item and block entity suppliers resolve. Mod setup must
 * call register(bus) with the mod event bus before those events fire. machineId maps a recipe Kind
 * back to the registry name its machine block was given.
 */
package fr.galvino.core;

import fr.galvino.core.ArtisanRecipeBook.Kind;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/** Machines artisanales, blocs décoratifs du village et leurs items. */
public final class ArtisanMachines {
	/**
	 * Private so the class is never instantiated; all its members are static.
	 */
	private ArtisanMachines() {
	}

	/**
	 * The three registers sit above every register call because static initializers run in text
	 * order; moved below a field that calls register, they would still be null when that field is
	 * initialized.
	 */
	private static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(ForgeRegistries.BLOCKS,
			"little_village_life");
	private static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS,
			"little_village_life");
	private static final DeferredRegister<BlockEntityType<?>> ENTITIES = DeferredRegister
			.create(ForgeRegistries.BLOCK_ENTITY_TYPES, "little_village_life");

	/**
	 * Each artisan machine is an ArtisanMachineBlock given its recipe Kind; the id string here
	 * must match the path machineId returns for that Kind and the BlockItem id in the static
	 * block, since all three name the same object.
	 */
	public static final RegistryObject<Block> CHEESE_PRESS = BLOCKS.register("presse_fromage",
			() -> new ArtisanMachineBlock(Kind.CHEESE));
	public static final RegistryObject<Block> MAYONNAISE_MAKER = BLOCKS.register("baratte_mayonnaise",
			() -> new ArtisanMachineBlock(Kind.MAYONNAISE));
	public static final RegistryObject<Block> PRESERVES_POT = BLOCKS.register("marmite_conserves",
			() -> new ArtisanMachineBlock(Kind.PRESERVES));
	public static final RegistryObject<Block> DEHYDRATOR = BLOCKS.register("deshydrateur",
			() -> new ArtisanMachineBlock(Kind.DRYING));
	public static final RegistryObject<Block> FISH_SMOKER = BLOCKS.register("fumoir_poisson",
			() -> new ArtisanMachineBlock(Kind.SMOKING));
	public static final RegistryObject<Block> OIL_PRESS = BLOCKS.register("pressoir_huile",
			() -> new ArtisanMachineBlock(Kind.OIL));
	public static final RegistryObject<Block> ORCHARD_CASK = BLOCKS.register("fut_verger",
			() -> new ArtisanMachineBlock(Kind.CASK));
	public static final RegistryObject<Block> BAIT_MAKER = BLOCKS.register("fabricant_appats",
			() -> new ArtisanMachineBlock(Kind.BAIT));
	public static final RegistryObject<Block> AGING_CASK = BLOCKS.register("fut_affinage",
			() -> new ArtisanMachineBlock(Kind.AGING));
	public static final RegistryObject<Block> VILLAGE_MILL = BLOCKS.register("moulin_village",
			() -> new ArtisanMachineBlock(Kind.MILL));
	public static final RegistryObject<Block> LOOM = BLOCKS.register("metier_tisser",
			() -> new ArtisanMachineBlock(Kind.WEAVING));
	public static final RegistryObject<Block> CANDLE_WORKSHOP = BLOCKS.register("atelier_bougies",
			() -> new ArtisanMachineBlock(Kind.CANDLE));
	public static final RegistryObject<Block> PASTRY_OVEN = BLOCKS.register("four_patisserie",
			() -> new ArtisanMachineBlock(Kind.BAKING));
	public static final RegistryObject<Block> JUICE_PRESS = BLOCKS.register("presse_jus",
			() -> new ArtisanMachineBlock(Kind.JUICE));
	public static final RegistryObject<Block> PRISM_WORKSHOP = BLOCKS.register("atelier_prismes",
			() -> new ArtisanMachineBlock(Kind.PRISM));
	public static final RegistryObject<Block> SEED_SORTER = BLOCKS.register("trieur_semences",
			() -> new ArtisanMachineBlock(Kind.SEED_SORTING));
	public static final RegistryObject<Block> MUSHROOM_LOG = BLOCKS.register("buche_champignons",
			() -> new ArtisanMachineBlock(Kind.MUSHROOM_LOG));
	public static final RegistryObject<Block> SAP_TAP = BLOCKS.register("collecteur_seve",
			() -> new ArtisanMachineBlock(Kind.SAP_COLLECTION));
	public static final RegistryObject<Block> WORM_FARM = BLOCKS.register("ferme_vers",
			() -> new ArtisanMachineBlock(Kind.WORM_FARM));
	public static final RegistryObject<Block> RECYCLER = BLOCKS.register("recycleur_village",
			() -> new ArtisanMachineBlock(Kind.RECYCLING));
	public static final RegistryObject<Block> VINTAGE_CASK = BLOCKS.register("fut_ancien",
			() -> new ArtisanMachineBlock(Kind.VINTAGE));
	public static final RegistryObject<Block> ESPRESSO_MACHINE = BLOCKS.register("machine_espresso",
			() -> new ArtisanMachineBlock(Kind.ESPRESSO));
	public static final RegistryObject<Block> CRYSTALARIUM = BLOCKS.register("cristalarium",
			() -> new ArtisanMachineBlock(Kind.CRYSTALARIUM));
	public static final RegistryObject<Block> CHARGING_ROD = BLOCKS.register("tige_charge",
			() -> new ArtisanMachineBlock(Kind.CHARGING));
	public static final RegistryObject<Block> SPARK_RECYCLER = BLOCKS.register("recycleur_sparkstone",
			() -> new ArtisanMachineBlock(Kind.SPARK_RECYCLING));
	/**
	 * Three clocks share VillageClockBlock and differ only by the Mode passed in, one block per
	 * mode.
	 */
	public static final RegistryObject<Block> GOLDEN_CLOCK = BLOCKS.register("horloge_doree",
			() -> new VillageClockBlock(VillageClockBlock.Mode.DAWN));
	public static final RegistryObject<Block> IRIDESCENT_CLOCK = BLOCKS.register("horloge_iridescente",
			() -> new VillageClockBlock(VillageClockBlock.Mode.INTERVAL));
	public static final RegistryObject<Block> MANA_CLOCK = BLOCKS.register("horloge_mana",
			() -> new VillageClockBlock(VillageClockBlock.Mode.NIGHT));
	/**
	 * Both statues share RitualStatueBlock and differ only by their Mode.
	 */
	public static final RegistryObject<Block> MOON_STATUE = BLOCKS.register("statue_lune",
			() -> new RitualStatueBlock(RitualStatueBlock.Mode.MOON));
	public static final RegistryObject<Block> ANCIENT_STATUE = BLOCKS.register("statue_deesse_ancienne",
			() -> new RitualStatueBlock(RitualStatueBlock.Mode.ANCIENT));
	/**
	 * A constructor reference serves as the supplier, so the block class must keep a no-argument
	 * constructor.
	 */
	public static final RegistryObject<Block> PRIZE_MACHINE = BLOCKS.register("machine_prix",
			VillagePrizeBlock::new);
	public static final RegistryObject<Block> COIN_LEADERBOARD = BLOCKS.register("classement_ecus",
			VillageCoinLeaderboardBlock::new);
	/**
	 * The festival and light blocks have no class of their own: a plain Block whose behaviour
	 * comes only from the Properties chain built in the supplier.
	 */
	public static final RegistryObject<Block> FESTIVAL_BANNER = BLOCKS.register("fanion_festival",
			() -> new Block(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283825_).m_60913_(1.5F, 3.0F)
					.m_60918_(SoundType.f_56736_)));
	/**
	 * This block and the two after it add a property whose function ignores the block state and
	 * returns a fixed number (12 here, 14 and 15 below), so that value never varies between states
	 * of the same block.
	 */
	public static final RegistryObject<Block> FESTIVAL_LANTERN = BLOCKS.register("lanterne_festival",
			() -> new Block(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283947_).m_60913_(1.5F, 3.0F)
					.m_60918_(SoundType.f_56744_).m_60953_(state -> 12)));
	public static final RegistryObject<Block> FESTIVAL_STATUETTE = BLOCKS.register("statuette_festival",
			() -> new Block(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283947_).m_60913_(2.0F, 5.0F)
					.m_60918_(SoundType.f_56742_)));
	public static final RegistryObject<Block> LUMINOUS_CRYSTAL_BLOCK = BLOCKS.register("bloc_cristal_lueur",
			() -> new Block(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283947_).m_60913_(2.0F, 5.0F)
					.m_60918_(SoundType.f_56744_).m_60953_(state -> 14)));
	public static final RegistryObject<Block> SPARK_LANTERN = BLOCKS.register("lanterne_etincelle",
			() -> new Block(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283947_).m_60913_(2.0F, 5.0F)
					.m_60918_(SoundType.f_56744_).m_60953_(state -> 15)));
	/**
	 * The pond is the only block here with its own block entity type, POND_ENTITY, rather than the
	 * shared machine type.
	 */
	public static final RegistryObject<Block> FISH_POND = BLOCKS.register("bassin_poissons", FishPondBlock::new);

	/**
	 * One block entity type is shared by all 25 ArtisanMachineBlock blocks registered above, so
	 * every machine creates an ArtisanMachineBlockEntity. The block list is fixed when this
	 * supplier runs, and a machine block left out of it is not among the blocks this type is built
	 * for. The get() calls work because Forge fills the block registry before block entity types.
	 */
	public static final RegistryObject<BlockEntityType<ArtisanMachineBlockEntity>> BLOCK_ENTITY = ENTITIES
			.register("machine_artisanale",
					() -> BlockEntityType.Builder
							.m_155273_(ArtisanMachineBlockEntity::new,
									CHEESE_PRESS.get(), MAYONNAISE_MAKER.get(), PRESERVES_POT.get(),
									DEHYDRATOR.get(), FISH_SMOKER.get(), OIL_PRESS.get(), ORCHARD_CASK.get(),
									BAIT_MAKER.get(), AGING_CASK.get(), VILLAGE_MILL.get(), LOOM.get(),
									CANDLE_WORKSHOP.get(), PASTRY_OVEN.get(), JUICE_PRESS.get(),
									PRISM_WORKSHOP.get(), SEED_SORTER.get(), MUSHROOM_LOG.get(),
									SAP_TAP.get(), WORM_FARM.get(), RECYCLER.get(), VINTAGE_CASK.get(),
									ESPRESSO_MACHINE.get(), CRYSTALARIUM.get(), CHARGING_ROD.get(),
									SPARK_RECYCLER.get())
							.m_58966_(null));
	/**
	 * The id repeats the pond block id, which is allowed because block entity types live in a
	 * separate registry; reusing an id within the same DeferredRegister fails at registration.
	 */
	public static final RegistryObject<BlockEntityType<FishPondBlockEntity>> POND_ENTITY = ENTITIES.register(
			"bassin_poissons",
			() -> BlockEntityType.Builder.m_155273_(FishPondBlockEntity::new, FISH_POND.get()).m_58966_(null));

	static {
		// Block items are registered in a static block rather than kept in fields because nothing
		// in this class reads them back. Each supplier calls get() on its block, which is valid
		// because items register after blocks. Each id repeats its block id, so a block renamed
		// above must be renamed here too.
		ITEMS.register("presse_fromage", () -> new BlockItem(CHEESE_PRESS.get(), new Item.Properties()));
		ITEMS.register("baratte_mayonnaise", () -> new BlockItem(MAYONNAISE_MAKER.get(), new Item.Properties()));
		ITEMS.register("marmite_conserves", () -> new BlockItem(PRESERVES_POT.get(), new Item.Properties()));
		ITEMS.register("deshydrateur", () -> new BlockItem(DEHYDRATOR.get(), new Item.Properties()));
		ITEMS.register("fumoir_poisson", () -> new BlockItem(FISH_SMOKER.get(), new Item.Properties()));
		ITEMS.register("pressoir_huile", () -> new BlockItem(OIL_PRESS.get(), new Item.Properties()));
		ITEMS.register("fut_verger", () -> new BlockItem(ORCHARD_CASK.get(), new Item.Properties()));
		ITEMS.register("fabricant_appats", () -> new BlockItem(BAIT_MAKER.get(), new Item.Properties()));
		ITEMS.register("fut_affinage", () -> new BlockItem(AGING_CASK.get(), new Item.Properties()));
		ITEMS.register("moulin_village", () -> new BlockItem(VILLAGE_MILL.get(), new Item.Properties()));
		ITEMS.register("metier_tisser", () -> new BlockItem(LOOM.get(), new Item.Properties()));
		ITEMS.register("atelier_bougies", () -> new BlockItem(CANDLE_WORKSHOP.get(), new Item.Properties()));
		ITEMS.register("four_patisserie", () -> new BlockItem(PASTRY_OVEN.get(), new Item.Properties()));
		ITEMS.register("presse_jus", () -> new BlockItem(JUICE_PRESS.get(), new Item.Properties()));
		ITEMS.register("atelier_prismes", () -> new BlockItem(PRISM_WORKSHOP.get(), new Item.Properties()));
		ITEMS.register("trieur_semences", () -> new BlockItem(SEED_SORTER.get(), new Item.Properties()));
		ITEMS.register("buche_champignons", () -> new BlockItem(MUSHROOM_LOG.get(), new Item.Properties()));
		ITEMS.register("collecteur_seve", () -> new BlockItem(SAP_TAP.get(), new Item.Properties()));
		ITEMS.register("ferme_vers", () -> new BlockItem(WORM_FARM.get(), new Item.Properties()));
		ITEMS.register("recycleur_village", () -> new BlockItem(RECYCLER.get(), new Item.Properties()));
		ITEMS.register("fut_ancien", () -> new BlockItem(VINTAGE_CASK.get(), new Item.Properties()));
		ITEMS.register("machine_espresso", () -> new BlockItem(ESPRESSO_MACHINE.get(), new Item.Properties()));
		ITEMS.register("cristalarium", () -> new BlockItem(CRYSTALARIUM.get(), new Item.Properties()));
		ITEMS.register("tige_charge", () -> new BlockItem(CHARGING_ROD.get(), new Item.Properties()));
		ITEMS.register("recycleur_sparkstone", () -> new BlockItem(SPARK_RECYCLER.get(), new Item.Properties()));
		ITEMS.register("horloge_doree", () -> new BlockItem(GOLDEN_CLOCK.get(), new Item.Properties()));
		ITEMS.register("horloge_iridescente", () -> new BlockItem(IRIDESCENT_CLOCK.get(), new Item.Properties()));
		ITEMS.register("horloge_mana", () -> new BlockItem(MANA_CLOCK.get(), new Item.Properties()));
		ITEMS.register("statue_lune", () -> new BlockItem(MOON_STATUE.get(), new Item.Properties()));
		ITEMS.register("statue_deesse_ancienne", () -> new BlockItem(ANCIENT_STATUE.get(), new Item.Properties()));
		ITEMS.register("machine_prix", () -> new BlockItem(PRIZE_MACHINE.get(), new Item.Properties()));
		ITEMS.register("classement_ecus", () -> new BlockItem(COIN_LEADERBOARD.get(), new Item.Properties()));
		ITEMS.register("fanion_festival", () -> new BlockItem(FESTIVAL_BANNER.get(), new Item.Properties()));
		ITEMS.register("lanterne_festival", () -> new BlockItem(FESTIVAL_LANTERN.get(), new Item.Properties()));
		ITEMS.register("statuette_festival", () -> new BlockItem(FESTIVAL_STATUETTE.get(), new Item.Properties()));
		ITEMS.register("bloc_cristal_lueur", () -> new BlockItem(LUMINOUS_CRYSTAL_BLOCK.get(), new Item.Properties()));
		ITEMS.register("lanterne_etincelle", () -> new BlockItem(SPARK_LANTERN.get(), new Item.Properties()));
		// This static block runs after every block field above and before the product fields
		// below, following text order; it only needs ITEMS and the block RegistryObjects to exist,
		// not the blocks themselves.
		ITEMS.register("bassin_poissons", () -> new BlockItem(FISH_POND.get(), new Item.Properties()));
	}

	// --- Produits ---
	public static final RegistryObject<Item> CHEESE = food("fromage_doux", 5, 0.6f);
	/**
	 * Products, starting with CHEESE just above, go through three helpers: food gives hunger
	 * values, item gives none, and drink wraps the values in ArtisanDrinkItem. For example,
	 * food("fromage_doux", 5, 0.6f) registers an item with nutrition 5 and saturation 0.6.
	 */
	public static final RegistryObject<Item> MAYONNAISE = food("mayonnaise_maison", 2, 0.3f);
	public static final RegistryObject<Item> APPLE_JAM = food("confiture_pomme", 5, 0.65f);
	public static final RegistryObject<Item> BERRY_JAM = food("confiture_baies", 4, 0.6f);
	public static final RegistryObject<Item> TOMATO_PRESERVES = food("conserve_tomate", 4, 0.6f);
	public static final RegistryObject<Item> DRIED_APPLE = food("pomme_sechee", 3, 0.45f);
	public static final RegistryObject<Item> DRIED_TOMATO = food("tomate_sechee", 3, 0.45f);
	public static final RegistryObject<Item> SMOKED_COD = food("morue_fumee", 5, 0.65f);
	public static final RegistryObject<Item> SMOKED_SALMON = food("saumon_fume", 6, 0.7f);
	public static final RegistryObject<Item> SUNFLOWER_OIL = food("huile_tournesol", 2, 0.2f);
	public static final RegistryObject<Item> ORCHARD_CIDER = food("cidre_verger", 4, 0.5f);
	public static final RegistryObject<Item> COD_ROE = food("oeufs_morue", 2, 0.3f);
	public static final RegistryObject<Item> SALMON_ROE = food("oeufs_saumon", 2, 0.3f);
	public static final RegistryObject<Item> AGED_CHEESE = food("fromage_affine", 7, 0.8f);
	public static final RegistryObject<Item> MATURE_CIDER = food("cidre_mature", 5, 0.6f);
	/**
	 * Materials built with item() carry no food properties, so they cannot be eaten.
	 */
	public static final RegistryObject<Item> VILLAGE_FLOUR = item("farine_village");
	public static final RegistryObject<Item> WOVEN_CLOTH = item("toile_tissee");
	public static final RegistryObject<Item> SCENTED_WAX = item("cire_parfumee");
	public static final RegistryObject<Item> SWEET_GALETTE = food("galette_sucree", 5, 0.6f);
	public static final RegistryObject<Item> VILLAGE_TART = food("tourte_village", 8, 0.8f);
	public static final RegistryObject<Item> APPLE_JUICE = food("jus_pomme", 4, 0.45f);
	public static final RegistryObject<Item> BERRY_JUICE = food("jus_baies", 4, 0.45f);
	public static final RegistryObject<Item> SPARK_PRISM = item("prisme_etincelle");
	public static final RegistryObject<Item> SELECTED_SEEDS = item("semences_triees");
	public static final RegistryObject<Item> CULTIVATED_MUSHROOMS = item("champignons_cultives");
	public static final RegistryObject<Item> OAK_SAP = item("seve_chene");
	public static final RegistryObject<Item> OAK_SYRUP = food("sirop_chene", 4, 0.5f);
	public static final RegistryObject<Item> WORM_BOX = item("boite_vers");
	public static final RegistryObject<Item> RECOVERED_IRON = item("fer_recupere");
	/**
	 * The two wines and the espresso are the only products registered through drink, so they are
	 * the only ArtisanDrinkItem instances here.
	 */
	public static final RegistryObject<Item> OLD_RED_WINE = drink("vin_rouge_boubou", 3, 0.4f);
	public static final RegistryObject<Item> OLD_WHITE_WINE = drink("vin_blanc_boubou", 3, 0.4f);
	public static final RegistryObject<Item> VILLAGE_ESPRESSO = drink("espresso_village", 2, 0.2f);
	public static final RegistryObject<Item> GLOW_CRYSTAL = item("cristal_lueur");
	public static final RegistryObject<Item> SPARK_CHARGE = item("charge_etincelle");

	/**
	 * Registers a bare Item with default properties under the given id and returns its handle; the
	 * Item itself is created only when the item registry event fires.
	 */
	private static RegistryObject<Item> item(String id) {
		return ITEMS.register(id, () -> new Item(new Item.Properties()));
	}

	/**
	 * The FoodProperties are built inside the supplier, so nutrition and saturation are captured
	 * now but used only at registration time. No range check is applied: the values go straight to
	 * the builder.
	 */
	private static RegistryObject<Item> food(String id, int nutrition, float saturation) {
		return ITEMS.register(id, () -> new Item(new Item.Properties()
				.m_41489_(new FoodProperties.Builder().m_38760_(nutrition).m_38758_(saturation).m_38767_())));
	}

	/**
	 * Same as food, but adds one more builder call before building and hands the properties to
	 * ArtisanDrinkItem instead of a plain Item, so drinks differ from foods only in that call and
	 * their item class.
	 */
	private static RegistryObject<Item> drink(String id, int nutrition, float saturation) {
		return ITEMS.register(id, () -> new ArtisanDrinkItem(new FoodProperties.Builder()
				.m_38760_(nutrition).m_38758_(saturation).m_38765_().m_38767_()));
	}

	/**
	 * Returns the full registry name of the machine block for a recipe Kind. For example,
	 * Kind.CHEESE yields "little_village_life:presse_fromage", the id CHEESE_PRESS was registered
	 * under.
	 */
	public static String machineId(Kind kind) {
		// The switch expression has no default, so it must cover every Kind constant. Adding a
		// Kind without a case here stops compilation, and a null kind throws NullPointerException
		// when the switch runs.
		String path = switch (kind) {
		case CHEESE -> "presse_fromage";
		case MAYONNAISE -> "baratte_mayonnaise";
		case PRESERVES -> "marmite_conserves";
		case DRYING -> "deshydrateur";
		case SMOKING -> "fumoir_poisson";
		case OIL -> "pressoir_huile";
		case CASK -> "fut_verger";
		case BAIT -> "fabricant_appats";
		case AGING -> "fut_affinage";
		case MILL -> "moulin_village";
		case WEAVING -> "metier_tisser";
		case CANDLE -> "atelier_bougies";
		case BAKING -> "four_patisserie";
		case JUICE -> "presse_jus";
		case PRISM -> "atelier_prismes";
		case SEED_SORTING -> "trieur_semences";
		case MUSHROOM_LOG -> "buche_champignons";
		case SAP_COLLECTION -> "collecteur_seve";
		case WORM_FARM -> "ferme_vers";
		case RECYCLING -> "recycleur_village";
		case VINTAGE -> "fut_ancien";
		case ESPRESSO -> "machine_espresso";
		case CRYSTALARIUM -> "cristalarium";
		case CHARGING -> "tige_charge";
		case SPARK_RECYCLING -> "recycleur_sparkstone";
		};
		// The namespace is joined by hand and must stay equal to the one passed to the three
		// DeferredRegisters, or the returned name would not match any registered block.
		return "little_village_life:" + path;
	}

	/**
	 * Attaches the three registers to the given mod event bus so their suppliers run during
	 * Forge's registration events. It must be called once, before those events fire; until then
	 * every RegistryObject above has no value, and calling get() on it fails.
	 */
	public static void register(IEventBus bus) {
		BLOCKS.register(bus);
		ITEMS.register(bus);
		ENTITIES.register(bus);
	}
}
