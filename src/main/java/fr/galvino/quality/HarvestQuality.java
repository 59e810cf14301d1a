/*
 * Implements a global loot modifier that writes a quality grade into the harvest drops of ripe
 * crops. doApply reads the broken block state and origin from the loot context and stops early for
 * unripe crops or empty drops. It then passes three inputs to GradeRoller: a seed grade read by
 * reflection from the Quality Food mod's level data, a soil bonus from the block below, and a
 * random draw. The grade it gets back is stored in the quality_food tag of each saleable stack
 * that is not already graded. CODEC and the MOD-bus registration expose the modifier under the
 * name harvest_quality.
 */
package fr.galvino.quality;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import fr.galvino.core.SeedSaleCatalog;
import fr.galvino.core.ShippingBinPrices;
import fr.galvino.core.ShippingFoodCatalog;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.lang.reflect.Method;
import java.util.Objects;
import java.util.stream.Collectors;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.loot.IGlobalLootModifier;
import net.minecraftforge.common.loot.LootModifier;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegisterEvent;

/**
 * Grades harvest products dropped by mature crops.  The seed grade is read
 * reflectively from Quality Food's level data when that mod is present.
 */
@Mod.EventBusSubscriber(modid = "little_village_life", bus = Mod.EventBusSubscriber.Bus.MOD)
public final class HarvestQuality extends LootModifier {
    /**
     * Covers crops that are not CropBlock subclasses; mature() counts them as ripe only when their
     * integer property named age holds its largest allowed value.
     */
    private static final TagKey<Block> EXTRA_CROPS = TagKey.m_203882_(
            Registries.f_256747_,
            new ResourceLocation("little_village_life", "extra_quality_crops"));

    /**
     * The codec carries only the loot conditions from codecStart, so a serialized modifier has no
     * fields of its own.
     */
    private static final Codec<HarvestQuality> CODEC =
            RecordCodecBuilder.create(instance -> LootModifier.codecStart(instance).apply(instance, HarvestQuality::new));

    /**
     * Resolved once when the class loads; it stays null when the Quality Food class or its get
     * method cannot be found, and seedGrade then returns 0.
     */
    @SuppressWarnings("null")
    private static final Method QUALITY_AT = findQualityReader();

    public HarvestQuality(LootItemCondition[] conditions) {
        super(conditions);
    }

    /**
     * Registers CODEC as the global loot modifier serializer harvest_quality, so loot modifier
     * data can refer to this class by that name.
     */
    @SubscribeEvent
    public static void register(RegisterEvent event) {
        event.register(ForgeRegistries.Keys.GLOBAL_LOOT_MODIFIER_SERIALIZERS,
                helper -> helper.register("harvest_quality", CODEC));
    }

    @SuppressWarnings("null")
    @Override
    protected ObjectArrayList<ItemStack> doApply(ObjectArrayList<ItemStack> generated, LootContext context) {
        // A missing block state or origin, no drops, or an unripe crop all return the list
        // unchanged, so nothing is graded.
        BlockState crop = context.m_78953_(LootContextParams.f_81461_);
        Vec3 origin = context.m_78953_(LootContextParams.f_81460_);
        if (crop == null || origin == null || generated.isEmpty() || !mature(crop)) return generated;

        BlockPos position = BlockPos.m_274446_(origin);
        // The seed grade is -1 for crops Quality Food marks as not player-placed and 1 to 3 for
        // iron, gold and diamond seeds. It is 0 otherwise, including when the mod is absent.
        int seedQuality = seedGrade(context, position);
        // Crops not placed by a player never roll a grade.
        if (seedQuality < 0) return generated;

        int grade = GradeRoller.choose(seedQuality, soilBoost(context, position), context.m_230907_().m_188500_());
        // Grade 0 means ungraded, so no tag is written at all.
        if (grade == 0) return generated;

        // Every eligible stack in one drop gets the same grade. Empty, unsaleable and already
        // graded stacks are skipped, so applying the modifier again never changes an existing
        // grade.
        for (ItemStack stack : generated) {
            if (stack.m_41619_() || !saleable(stack) || alreadyGraded(stack)) continue;

            CompoundTag quality = stack.m_41698_("quality_food");
            quality.m_128405_("quality", grade);
            // An existing effects list is kept, and an empty one is added only when none is
            // present.
            if (!quality.m_128441_("effects")) quality.m_128365_("effects", new ListTag());
        }
        return generated;
    }

    @SuppressWarnings("null")
    private static boolean mature(BlockState state) {
        // CropBlock subclasses use their own ripeness check. Blocks in the extra tag fall through
        // to the age property scan, and any other block is never ripe.
        if (state.m_60734_() instanceof CropBlock crop) return crop.m_52307_(state);
        if (state.m_204336_(EXTRA_CROPS)) {
            for (Property<?> property : state.m_61147_()) {
                if (property instanceof IntegerProperty integer && "age".equals(integer.m_61708_())) {
                    // With age values 0..7, only age 7 counts as ripe. The -1 fallback for an
                    // empty value set can never equal a real age.
                    return Objects.equals(state.m_61143_(integer), integer.m_6908_().stream()
                            .max(Integer::compareTo)
                            .orElse(-1));
                }
            }
        }
        return false;
    }

    @SuppressWarnings("null")
    private static boolean saleable(ItemStack stack) {
        // A stack passes only if it has a registry id, a positive shipping price, and
        // HarvestProductPolicy approval. Item tags are passed as strings such as forge:crops/wheat
        // so the policy can match crop tags by prefix.
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        if (id == null) return false;
        if (ShippingBinPrices.price(id.toString(), 0, "") <= 0) return false;

        Item item = stack.m_41720_();
        return HarvestProductPolicy.eligible(
                id.toString(),
                ShippingFoodCatalog.edible(item),
                SeedSaleCatalog.isSeed(item, true),
                ShippingFoodCatalog.placeableMeal(item),
                item instanceof BlockItem,
                stack.m_41763_(),
                stack.m_204131_().map(tag -> tag.f_203868_().toString()).collect(Collectors.toSet()));
    }

    private static boolean alreadyGraded(ItemStack stack) {
        // Only a positive quality counts as graded. A missing tag or a stored 0 leaves the stack
        // open to a new grade.
        CompoundTag tag = stack.m_41783_();
        return tag != null
                && tag.m_128441_("quality_food")
                && tag.m_128469_("quality_food").m_128451_("quality") > 0;
    }

    @SuppressWarnings("null")
    private static int soilBoost(LootContext context, BlockPos position) {
        // Reads the block directly below the crop. The two named farmlands give 2, other blocks
        // give 1 when an integer moisture property is at least 7, and everything else gives 0. For
        // example, farmland at moisture 6 gives 0, while the same farmland at moisture 7 gives 1.
        BlockState farmland = context.m_78952_().m_8055_(position.m_7495_());
        ResourceLocation id = ForgeRegistries.BLOCKS.getKey(farmland.m_60734_());
        if (id != null && (id.toString().equals("farmersdelight:rich_soil_farmland")
                || id.toString().equals("farm_and_charm:fertilized_farmland"))) return 2;
        for (Property<?> property : farmland.m_61147_()) {
            if (property instanceof IntegerProperty integer
                    && "moisture".equals(integer.m_61708_())
                    && farmland.m_61143_(integer) >= 7) return 1;
        }
        return 0;
    }

    @SuppressWarnings("null")
    private static int seedGrade(LootContext context, BlockPos position) {
        // The lookup is called with false as its boolean argument. A null result, an unknown enum
        // name, or any reflective or runtime failure all give 0, so grading still goes ahead with
        // no seed bonus.
        if (QUALITY_AT == null) return 0;
        try {
            Object quality = QUALITY_AT.invoke(null, context.m_78952_(), position, false);
            if (quality == null) return 0;
            return switch (((Enum<?>) quality).name()) {
                case "NONE_PLAYER_PLACED" -> -1;
                case "IRON" -> 1;
                case "GOLD" -> 2;
                case "DIAMOND" -> 3;
                default -> 0;
            };
        } catch (ReflectiveOperationException | RuntimeException ex) {
            return 0;
        }
    }

    private static Method findQualityReader() {
        try {
            // Looks up the static get(LevelAccessor, BlockPos, boolean) method; seedGrade invokes
            // it with a null receiver.
            Class<?> levelData = Class.forName("de.cadentem.quality_food.capability.LevelData");
            return levelData.getMethod("get", LevelAccessor.class, BlockPos.class, boolean.class);
        } catch (ReflectiveOperationException ex) {
            return null;
        }
    }

    @SuppressWarnings("null")
    @Override
    public Codec<? extends IGlobalLootModifier> codec() {
        // Returns the same codec that register() puts in the serializer registry.
        return CODEC;
    }
}
