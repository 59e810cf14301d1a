// Stand-in for Minecraft 1.20.1's Items: the vanilla items this mod names, registered under minecraft:.
package net.minecraft.world.item;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Registers some of the vanilla items under the minecraft namespace in ForgeRegistries.ITEMS when
 * the class loads, building block items and seeds from blocks that are already registered.
 */
public final class Items {
    /** AIR: what an empty stack holds. */
    public static final Item f_41852_ = register("air", new Item(new Item.Properties()));
    public static final Item f_42000_ = block("torch");
    public static final Item f_42018_ = block("stone_bricks");
    public static final Item f_42647_ = block("oak_planks");
    public static final Item f_42404_ = seeds("wheat_seeds", "wheat");
    public static final Item f_42405_ = item("wheat");
    public static final Item f_42406_ = food("bread", 5, 0.6F);
    public static final Item f_42415_ = item("diamond");
    public static final Item f_42416_ = item("iron_ingot");
    public static final Item f_42417_ = item("gold_ingot");
    public static final Item f_42419_ = item("netherite_scrap");
    public static final Item f_42590_ = item("glass_bottle");
    public static final Item f_42616_ = item("emerald");
    public static final Item f_42619_ = food("carrot", 3, 0.6F);
    public static final Item f_42686_ = register("nether_star", new Item(new Item.Properties().m_41497_(Rarity.UNCOMMON)));
    public static final Item f_151049_ = item("amethyst_shard");

    static {
        // Vanilla items the mod names by id only.
        Item bucket = register("bucket", new Item(new Item.Properties().m_41487_(16)));
        // Milk is a plain item here, so drinking it does nothing; the game's milk bucket is drunk
        // and clears the drinker's effects.
        register("milk_bucket", new Item(new Item.Properties().m_41495_(bucket).m_41487_(1)));
        register("water_bucket", new BucketItem(Blocks.f_49990_, new Item.Properties().m_41495_(bucket).m_41487_(1)));
        register("honey_bottle", new Item(new Item.Properties().m_41495_(f_42590_).m_41487_(16)
                .m_41489_(new FoodProperties.Builder().m_38760_(6).m_38758_(0.1F).m_38767_())));
        food("apple", 4, 0.3F);
        food("potato", 1, 0.3F);
        food("baked_potato", 5, 0.6F);
        // Foods here carry no status effects, while the game gives the poisonous potato, rotten
        // flesh and spider eye a chance of poison or hunger.
        food("poisonous_potato", 2, 0.3F);
        food("beetroot", 1, 0.6F);
        food("cod", 2, 0.1F);
        food("salmon", 2, 0.1F);
        food("cookie", 2, 0.1F);
        food("pumpkin_pie", 8, 0.3F);
        food("melon_slice", 2, 0.3F);
        food("sweet_berries", 2, 0.1F);
        food("glow_berries", 2, 0.1F);
        food("dried_kelp", 1, 0.3F);
        food("rotten_flesh", 4, 0.1F);
        food("spider_eye", 2, 0.8F);
        seeds("pumpkin_seeds", "pumpkin_stem");
        seeds("melon_seeds", "melon_stem");
        seeds("beetroot_seeds", "beetroots");
        // These are all plain items here, while in the game string, kelp, cocoa beans and redstone
        // place tripwire, kelp, cocoa and redstone wire.
        for (String name : new String[]{"kelp", "sugar", "cocoa_beans", "bowl", "paper", "map",
                "flint", "book", "compass", "clock", "name_tag", "string", "redstone", "quartz", "leather",
                "gold_nugget", "nautilus_shell", "honeycomb"}) item(name);
        register("egg", new Item(new Item.Properties().m_41487_(16)));
        for (String name : new String[]{"writable_book", "spyglass", "minecart"})
            register(name, new Item(new Item.Properties().m_41487_(1)));
        register("enchanted_book", new Item(new Item.Properties().m_41487_(1).m_41497_(Rarity.UNCOMMON)));
        register("iron_pickaxe", new Item(new Item.Properties().m_41503_(250)));
        register("iron_sword", new Item(new Item.Properties().m_41503_(250)));
        register("golden_sword", new Item(new Item.Properties().m_41503_(32)));
        for (String name : new String[]{"oak_log", "birch_log", "dirt", "bricks", "chest", "lantern", "bell",
                "white_wool", "flower_pot", "dead_bush", "dandelion", "poppy", "sunflower", "pumpkin",
                "carved_pumpkin", "melon", "spore_blossom", "brown_mushroom", "red_mushroom", "cake"}) block(name);
        // Redstone.
        block("hopper");
        block("comparator");
        // Vanilla items the resident shops sell.
        register("fishing_rod", new Item(new Item.Properties().m_41503_(64)));
        register("mushroom_stew", new Item(new Item.Properties().m_41487_(1)
                .m_41489_(new FoodProperties.Builder().m_38760_(6).m_38758_(0.6F).m_38767_())));
        for (String name : new String[]{"item_frame", "lead"}) item(name);
        for (String name : new String[]{"glass", "campfire", "beehive", "moss_block", "rail", "ladder", "white_banner"}) block(name);
        // Farming and bedding: hoes till, bone meal grows crops, a bed is placed whole.
        register("bone_meal", new BoneMealItem(new Item.Properties()));
        register("iron_hoe", new HoeItem(new Item.Properties().m_41503_(250)));
        register("red_bed", new BlockItem(Blocks.RED_BED, new Item.Properties().m_41487_(1)));
    }

    private static Item register(String name, Item item) {
        ForgeRegistries.ITEMS.register(new ResourceLocation("minecraft", name), item);
        return item;
    }

    private static Item item(String name) {
        return register(name, new Item(new Item.Properties()));
    }

    private static Item food(String name, int nutrition, float saturation) {
        return register(name, new Item(new Item.Properties()
                .m_41489_(new FoodProperties.Builder().m_38760_(nutrition).m_38758_(saturation).m_38767_())));
    }

    /** The item form of a registered vanilla block; a plain item when no such block is registered. */
    private static Item block(String name) {
        Block block = vanillaBlock(name);
        return register(name, block == null ? new Item(new Item.Properties()) : new BlockItem(block, new Item.Properties()));
    }

    /** Seeds plant their crop block when it is registered. */
    private static Item seeds(String name, String crop) {
        Block block = vanillaBlock(crop);
        return register(name, block == null ? new Item(new Item.Properties()) : new ItemNameBlockItem(block, new Item.Properties()));
    }

    private static Block vanillaBlock(String name) {
        Block air = Blocks.f_50016_;
        Block block = ForgeRegistries.BLOCKS.getValue(new ResourceLocation("minecraft", name));
        return block == air ? null : block;
    }
}
