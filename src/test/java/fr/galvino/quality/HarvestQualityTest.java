/*
 * Checks the harvest grading loot modifiers and the graded-price tooltip in a started game. The
 * first test tills and waters soil, then 40 times plants diamond-quality seeds, ripens them with
 * bone meal and breaks the crop, requiring each harvest to share one grade and some but not all
 * harvests to be graded. The second checks that unripe crops, crops no player planted, and grass
 * get no grade, and that grass drops nothing. harvest breaks a block, then collects and removes
 * the item entities within one block of it, so each call counts only that break's drops.
 */
package fr.galvino.quality;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.cadentem.quality_food.capability.LevelData;

import fr.galvino.Game;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.FarmBlock;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.common.loot.LootModifierManager;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.Test;

/** J31 harvest quality: the two global loot modifiers on broken blocks, and the graded-price tooltip. */
class HarvestQualityTest {
    private static final String WHEAT = "minecraft:wheat", SEEDS = "minecraft:wheat_seeds";

    // J31: wheat planted by hand from diamond seeds on grass tilled with a hoe, moistened by water
    // poured beside it, ripened with bone meal, is graded, one grade per harvest.
    @Test
    void ripeCropsFromGradedSeedsDropGradedHarvests() {
        try (Game game = Game.start()) {
            assertTrue(ForgeRegistries.GLOBAL_LOOT_MODIFIER_SERIALIZERS.containsKey(new ResourceLocation("little_village_life", "harvest_quality")));
            // The modifiers must be exactly these two, HarvestQuality first and GrassSeedFilter
            // second.
            assertEquals(List.of(HarvestQuality.class, GrassSeedFilter.class),
                    LootModifierManager.getAllLootMods().stream().map(Object::getClass).toList());
            ServerPlayer steve = game.join("Steve");
            ServerLevel level = steve.m_284548_();
            BlockPos soil = new BlockPos(3, 63, 3), crop = soil.m_7494_();
            Game.hold(steve, Game.stack("minecraft:iron_hoe", 1));
            Game.use(steve, soil);
            Game.hold(steve, Game.stack("minecraft:water_bucket", 1));
            // Water is poured at (3, 63, 5), two blocks from the soil, near enough to moisten it
            // over the next ticks.
            Game.use(steve, new BlockPos(3, 63, 5));
            // The farmland starts fully dry at 0 and must reach 7 after 20 ticks.
            assertEquals(0, level.m_8055_(soil).m_61143_(FarmBlock.f_53243_));
            game.tick(20);
            assertEquals(7, level.m_8055_(soil).m_61143_(FarmBlock.f_53243_));
            int graded = 0;
            for (int i = 0; i < 40; i++) {
                // Seeds tagged quality 3 must record DIAMOND at the crop position once planted.
                Game.hold(steve, Game.stack(SEEDS, 1)).m_41698_("quality_food").m_128405_("quality", 3);
                Game.use(steve, soil);
                Game.hold(steve, Game.stack("minecraft:bone_meal", 4));
                // Four bone meal uses must bring the crop to full age 7.
                for (int j = 0; j < 4; j++) Game.use(steve, crop);
                assertEquals(7, level.m_8055_(crop).m_61143_(CropBlock.f_52244_));
                assertEquals(LevelData.Quality.DIAMOND, LevelData.get(level, crop, false));
                List<ItemStack> drops = harvest(steve, crop);
                assertEquals(WHEAT, id(drops.get(0)));
                int grade = quality(drops.get(0));
                // Every stack of one harvest carries the same grade, read from the first drop.
                for (ItemStack drop : drops) assertEquals(grade, quality(drop), "one roll for the whole harvest");
                if (grade > 0) graded++;
            }
            // Between 6 and 39 graded harvests out of 40 pass, so the grade must be rolled rather
            // than given always or never.
            assertTrue(graded > 5 && graded < 40, "graded " + graded);
        }
    }

    // J31: unripe crops, crops no player planted and grass: no grade, and grass never drops seeds.
    @Test
    void unripeUnplantedCropsAndGrassAreNotGraded() {
        try (Game game = Game.start()) {
            ServerPlayer steve = game.join("Steve");
            ServerLevel level = steve.m_284548_();
            BlockPos crop = new BlockPos(5, 65, 5);
            for (int i = 0; i < 30; i++) {
                // At age 6 the crop is unripe: it drops a single untagged seed stack.
                level.m_7731_(crop, Blocks.f_50092_.m_49966_().m_61124_(CropBlock.f_52244_, 6), 3);
                List<ItemStack> unripe = harvest(steve, crop);
                assertEquals(List.of(SEEDS), unripe.stream().map(HarvestQualityTest::id).toList());
                assertNull(unripe.get(0).m_41783_());
                // Marked as not player placed, the ripe age-7 crop drops only untagged stacks.
                LevelData.set(level, crop, LevelData.Quality.NONE_PLAYER_PLACED);
                level.m_7731_(crop, Blocks.f_50092_.m_49966_().m_61124_(CropBlock.f_52244_, 7), 3);
                for (ItemStack drop : harvest(steve, crop)) assertNull(drop.m_41783_());
            }
            List<ItemStack> grass = new ArrayList<>();
            for (int i = 0; i < 80; i++) {
                // Alternates two block kinds over 80 breaks, and together they must drop nothing.
                level.m_7731_(crop, (i % 2 == 0 ? Blocks.f_50034_ : Blocks.f_50360_).m_49966_(), 3);
                grass.addAll(harvest(steve, crop));
            }
            assertEquals(List.of(), grass);
        }
    }

    // J31: the tooltip of a graded stack shows the graded and the base price; ungraded or unpriced stacks get no line.
    @Test
    void tooltipShowsTheGradedPrice() {
        try (Game game = Game.start()) {
            ServerPlayer steve = game.join("Steve");
            ItemStack gold = Game.stack(WHEAT, 1);
            gold.m_41698_("quality_food").m_128405_("quality", 2);
            List<String> lines = gold.m_41651_(steve, () -> false).stream().map(Component::getString).toList();
            // A quality 2 wheat stack gets two lines, its name and one concatenated price line
            // with the gold grade key.
            assertEquals(List.of("item.minecraft.wheat", "text.little_village_life.server.352e4ac9745aquality_type.quality_food.gold"
                    + "text.little_village_life.server.0d3f74228f644text.little_village_life.server.d7d9226d0d8as"
                    + "text.little_village_life.server.347f47a8b58f2)"), lines);
            // An untagged stack gets only its name line.
            assertEquals(1, Game.stack(WHEAT, 1).m_41651_(steve, () -> false).size());
            // The écu has no price, so even with a grade it gets only its name line.
            ItemStack unpriced = Game.stack("little_village_life:ecu", 1);
            unpriced.m_41698_("quality_food").m_128405_("quality", 2);
            assertEquals(1, unpriced.m_41651_(steve, () -> false).size());
        }
    }

    private static List<ItemStack> harvest(ServerPlayer player, BlockPos pos) {
        assertTrue(Game.breakBlock(player, pos));
        List<ItemStack> drops = new ArrayList<>();
        // The box is the broken block's cell grown by 1 on each side, catching drops that
        // scattered a little.
        for (ItemEntity entity : player.m_284548_().m_6443_(ItemEntity.class, new AABB(pos).m_82400_(1), e -> true)) {
            drops.add(entity.m_32055_());
            // Removing the entities keeps them out of the next harvest's count.
            entity.m_146870_();
        }
        return drops;
    }

    private static String id(ItemStack stack) {
        // String.valueOf turns a missing key into "null" rather than throwing.
        return String.valueOf(ForgeRegistries.ITEMS.getKey(stack.m_41720_()));
    }

    private static int quality(ItemStack stack) {
        // A stack with no tag counts as grade 0.
        return stack.m_41783_() == null ? 0 : stack.m_41783_().m_128469_("quality_food").m_128451_("quality");
    }
}
