/*
 * Registers an operator-only QA command that calls HarvestQuality's doApply directly on hand-built
 * loot contexts and reports pass or fail. It exists only when the boubous.qa.server system
 * property is true, and it runs only in a server directory named qa-server. A run applies the
 * modifier to fresh drops from a ripe crop many times. It checks that the list and stack counts
 * are kept, that grades stay in 0..3 and never fall when reapplied, and then checks the unripe and
 * already-graded cases. Any failed check throws, and the error is caught, logged and reported as a
 * failure.
 */
package fr.galvino.quality;

import fr.galvino.core.BoubousCore;
import fr.galvino.core.VillageText;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** QA-only loot-pool proof for ripe harvests and stored seed quality. */
@Mod.EventBusSubscriber(modid = "little_village_life")
public final class HarvestQualityQa {
    private HarvestQualityQa() {
    }

    @SubscribeEvent
    public static void command(RegisterCommandsEvent event) {
        // The property is checked at registration time, so without it the command is never added
        // to the dispatcher.
        if (!Boolean.getBoolean("boubous.qa.server")) return;
        // Only sources with permission level 4 may run it, and the command's result is run's
        // return value: 1 on success, 0 on refusal or failure.
        event.getDispatcher().register(Commands.m_82127_("boubousqualityqa")
                .requires(source -> source.m_6761_(4))
                .executes(ctx -> run(ctx.getSource().m_81377_().m_129783_(), ctx.getSource())));
    }

    private static int run(ServerLevel level, CommandSourceStack source) {
        // Refuses to run unless the server folder is named exactly "qa-server", reporting and
        // returning 0.
        if (!level.m_7654_().m_6237_().toPath().toAbsolutePath().normalize().getFileName().toString().equals("qa-server")) {
            source.m_81352_(VillageText.component(VillageText.source("text.little_village_life.server.f992f5269e69")));
            return 0;
        }
        try {
            // Every context uses this single position, so seedGrade and soilBoost read the same
            // spot on every roll.
            BlockPos position = level.m_220360_().m_6630_(2);
            // With an empty condition array, doApply is reached with no loot conditions in the
            // way; the direct call works because this class shares the modifier's package.
            HarvestQuality modifier = new HarvestQuality(new LootItemCondition[0]);
            // Age 7 is meant to be the ripe case and age 1 the unripe case.
            LootContext mature = context(level, position, 7);
            LootContext immature = context(level, position, 1);
            int changedBeyondNone = 0;
            // Grades are random, so 500 rolls are run; the check after the loop fails the run if
            // none of them graded above 0.
            for (int i = 0; i < 500; i++) {
                // New stacks are built on every pass, so a grade from an earlier roll cannot carry
                // into the next check.
                ObjectArrayList<ItemStack> drops = ObjectArrayList.of(
                        new ItemStack(Items.f_42405_, 3),
                        new ItemStack(Items.f_42404_, 2));
                ObjectArrayList<ItemStack> modified = modifier.doApply(drops, mature);
                require(modified == drops && modified.size() == 2,
                        VillageText.source("text.little_village_life.server.d0f9f2b1a228"));
                require(modified.get(0).m_41613_() == 3 && modified.get(1).m_41613_() == 2,
                        VillageText.source("text.little_village_life.server.dcae6c6009c8"));
                // The second stack is expected to leave doApply with no tag at all.
                require(modified.get(1).m_41783_() == null,
                        VillageText.source("text.little_village_life.server.3f032900040c"));

                int first = quality(modified.get(0));
                require(first >= 0 && first <= 3, VillageText.source("text.little_village_life.server.1d7b3c69153c"));
                // A second apply skips a stack whose grade is positive. A first roll of 0 may be
                // graded now, which is why the check below is >= rather than ==.
                modifier.doApply(modified, mature);
                require(modified.size() == 2 && modified.get(0).m_41613_() == 3
                        && modified.get(1).m_41613_() == 2,
                        VillageText.source("text.little_village_life.server.f36da15f3f52"));
                require(quality(modified.get(0)) >= first,
                        VillageText.source("text.little_village_life.server.118f4fc4f26c"));
                // Counts passes whose first roll gave a real grade. If the seed lookup returns -1
                // at this spot, every roll stays 0 and the final check fails.
                if (first > 0) changedBeyondNone++;
            }
            require(changedBeyondNone > 0, VillageText.source("text.little_village_life.server.24bbeaa7dfb0"));

            // An unripe crop must stop doApply before grading, so the stack must read back as 0.
            ObjectArrayList<ItemStack> immatureDrop = ObjectArrayList.of(new ItemStack(Items.f_42405_, 1));
            modifier.doApply(immatureDrop, immature);
            require(quality(immatureDrop.get(0)) == 0,
                    VillageText.source("text.little_village_life.server.0049d38a7755"));

            // A stack that already holds diamond grade 3 must keep it, because alreadyGraded skips
            // it.
            ItemStack stored = new ItemStack(Items.f_42405_, 1);
            stored.m_41698_("quality_food").m_128405_("quality", 3);
            modifier.doApply(ObjectArrayList.of(stored), mature);
            require(quality(stored) == 3, VillageText.source("text.little_village_life.server.1b25cb349ae8"));

            // The count is copied into a final local so the message lambda can capture it.
            int bonusCount = changedBeyondNone;
            source.m_288197_(() -> VillageText.component(
                    VillageText.source("text.little_village_life.server.96f6a504e5d1") + bonusCount
                    + VillageText.source("text.little_village_life.server.c4b70bce7040")), false);
            return 1;
        } catch (Throwable error) {
            BoubousCore.LOG.error("Quality QA failed", error);
            source.m_81352_(VillageText.component(VillageText.source("text.little_village_life.server.2a84ab49ff76")
                    + error.getMessage()));
            return 0;
        }
    }

    private static LootContext context(ServerLevel level, BlockPos position, int age) {
        // Builds loot parameters with the position's center as origin, the crop block state at the
        // given age, and an empty item stack, checked against a fixed parameter set.
        LootParams params = new LootParams.Builder(level)
                .m_287286_(LootContextParams.f_81460_, Vec3.m_82512_(position))
                .m_287286_(LootContextParams.f_81461_, Blocks.f_50092_.m_49966_().m_61124_(CropBlock.f_52244_, age))
                .m_287286_(LootContextParams.f_81463_, ItemStack.f_41583_)
                .m_287235_(LootContextParamSets.f_81421_);
        return new LootContext.Builder(params)
                .m_287259_(new ResourceLocation("little_village_life", "qa_crop_quality"));
    }

    private static int quality(ItemStack stack) {
        // Reads 0 when the stack has no tag at all.
        return stack.m_41783_() == null ? 0 : stack.m_41783_().m_128469_("quality_food").m_128451_("quality");
    }

    private static void require(boolean condition, String message) {
        // Throws so that the catch block in run turns any failed check into a reported failure.
        if (!condition) throw new IllegalStateException(message);
    }
}
