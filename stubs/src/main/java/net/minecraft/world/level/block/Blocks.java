// Stand-in for Minecraft 1.20.1's Blocks: only the members this mod calls.
package net.minecraft.world.level.block;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.material.MapColor;
import net.minecraftforge.registries.ForgeRegistries;

/** The vanilla blocks this mod names, registered under minecraft:<name>. */
public final class Blocks {
    /** AIR */
    public static final Block f_50016_ = register("air", new Block(Properties.m_284310_().air()));
    /** BEDROCK */
    public static final Block f_50752_ = register("bedrock", new Block(Properties.m_284310_().m_284180_(MapColor.f_283947_).m_60913_(-1.0F, 3600000.0F)));
    /** DIRT */
    public static final Block f_50493_ = register("dirt", new Block(Properties.m_284310_().m_284180_(MapColor.f_283947_).m_60913_(0.5F, 0.5F)));
    /** GRASS_BLOCK */
    public static final Block f_50440_ = register("grass_block", new Block(Properties.m_284310_().m_284180_(MapColor.f_283947_).m_60913_(0.6F, 0.6F)));
    /** DEEPSLATE */
    public static final Block f_152550_ = register("deepslate", new Block(Properties.m_284310_().m_284180_(MapColor.f_283947_).m_60913_(3.0F, 6.0F)));
    /** GLOWSTONE */
    public static final Block f_50141_ = register("glowstone", new Block(Properties.m_284310_().m_60913_(0.3F, 0.3F).m_60918_(SoundType.f_56744_).m_60953_(state -> 15)));
    /** CHEST */
    public static final Block f_50087_ = register("chest", new ChestBlock(Properties.m_284310_().m_284180_(MapColor.f_283825_).m_60913_(2.5F, 2.5F).m_60918_(SoundType.f_56736_)));
    /** ANCIENT_DEBRIS */
    public static final Block f_50722_ = register("ancient_debris", new Block(Properties.m_284310_().m_60913_(30.0F, 1200.0F).m_60918_(SoundType.f_56743_)));
    /** DEEPSLATE_DIAMOND_ORE */
    public static final Block f_152474_ = register("deepslate_diamond_ore", ore());
    /** DEEPSLATE_REDSTONE_ORE */
    public static final Block f_152473_ = register("deepslate_redstone_ore", ore());
    /** DEEPSLATE_GOLD_ORE */
    public static final Block f_152467_ = register("deepslate_gold_ore", ore());
    /** DEEPSLATE_IRON_ORE */
    public static final Block f_152468_ = register("deepslate_iron_ore", ore());
    /** DEEPSLATE_COAL_ORE */
    public static final Block f_152469_ = register("deepslate_coal_ore", ore());
    /** DEEPSLATE_COPPER_ORE */
    public static final Block f_152506_ = register("deepslate_copper_ore", ore());
    /** WATER */
    public static final Block f_49990_ = register("water", new LiquidBlock(Fluids.f_76193_, Properties.m_284310_().noCollission().m_60913_(100.0F, 100.0F)));
    public static final Block RED_BED = register("red_bed", new BedBlock(Properties.m_284310_().m_284180_(MapColor.f_283825_).m_60913_(0.2F, 0.2F).m_60918_(SoundType.f_56736_).m_60955_()));
    public static final Block CAKE = register("cake", new CakeBlock(Properties.m_284310_().m_60913_(0.5F, 0.5F)));
    /** GRASS */
    public static final Block f_50034_ = register("grass", plant());
    /** FERN */
    public static final Block f_50035_ = register("fern", plant());
    /** TALL_GRASS */
    public static final Block f_50359_ = register("tall_grass", plant());
    /** LARGE_FERN */
    public static final Block f_50360_ = register("large_fern", plant());
    /** WHEAT: the crop wheat seeds plant. */
    public static final Block f_50092_ = register("wheat", new CropBlock(Properties.m_284310_().noCollission(),
            "minecraft:wheat", "minecraft:wheat_seeds"));
    /** FARMLAND */
    public static final Block f_50093_ = register("farmland", new FarmBlock(Properties.m_284310_().m_60913_(0.6F, 0.6F)));
    /** STONE_BRICKS */
    public static final Block f_50222_ = register("stone_bricks", new Block(Properties.m_284310_().m_60913_(1.5F, 6.0F)));
    /** OAK_PLANKS */
    public static final Block f_50705_ = register("oak_planks", new Block(Properties.m_284310_().m_60913_(2.0F, 3.0F)));
    /** TORCH */
    public static final Block f_50081_ = register("torch", new Block(Properties.m_284310_().noCollission().m_60953_(state -> 14)));
    /** STONE */
    public static final Block f_50069_ = register("stone", new Block(Properties.m_284310_().m_284180_(MapColor.f_283947_).m_60913_(1.5F, 6.0F)));
    /** DIRT_PATH */
    public static final Block f_152481_ = register("dirt_path", new Block(Properties.m_284310_().m_284180_(MapColor.f_283947_).m_60913_(0.65F, 0.65F)));
    // Redstone: the hopper and the comparator.
    public static final Block HOPPER = register("hopper", new HopperBlock(Properties.m_284310_().m_284180_(MapColor.f_283947_).m_60913_(3.0F, 4.8F).m_60955_()));
    public static final Block COMPARATOR = register("comparator", new ComparatorBlock(Properties.m_284310_().m_60913_(0.0F, 0.0F)));

    /**
     * The tall_grass and large_fern blocks made here are single-block TallGrassBlocks, unlike
     * Minecraft, where they are two-block DoublePlantBlocks with an upper and a lower half.
     */
    private static Block plant() {
        return new TallGrassBlock(Properties.m_284310_().noCollission());
    }

    /**
     * These ores are plain Blocks under the minecraft namespace, so breaking one gives one of its
     * own item and no experience, unlike Minecraft, where the ores roll loot tables that give
     * diamonds, raw metal and similar items. Deepslate redstone ore here is also not a
     * RedStoneOreBlock, so it never lights up.
     */
    private static Block ore() {
        return new Block(Properties.m_284310_().m_284180_(MapColor.f_283947_).m_60913_(4.5F, 3.0F));
    }

    private static Block register(String name, Block block) {
        ForgeRegistries.BLOCKS.register(new ResourceLocation("minecraft", name), block);
        return block;
    }
}
