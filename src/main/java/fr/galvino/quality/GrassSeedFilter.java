/*
 * Loot modifier that removes cultivated seed items from the drops of four specific block types and
 * leaves all other loot untouched. The set of seed ids is built once, when the class loads, from
 * four fixed vanilla ids plus every seed id in SeasonalSeedCatalog.PACKETS. The codec is
 * registered on the mod event bus under "grass_seed_filter". The conditions it decodes go to
 * LootModifier, which checks them before doApply runs.
 */
package fr.galvino.quality;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import fr.galvino.core.SeasonalSeedCatalog;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.minecraftforge.common.loot.IGlobalLootModifier;
import net.minecraftforge.common.loot.LootModifier;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegisterEvent;

/**
 * <p>Removes cultivated seeds (vanilla crop seeds and seasonal seed packets)
 * from the drops of grass and ferns, so that these blocks only give
 * wild drops.</p>
 */
@Mod.EventBusSubscriber(modid = "little_village_life", bus = Mod.EventBusSubscriber.Bus.MOD)
public final class GrassSeedFilter extends LootModifier {
    private static final Codec<GrassSeedFilter> CODEC = RecordCodecBuilder.create(
            instance -> codecStart(instance).apply(instance, GrassSeedFilter::new));
    /**
     * Built eagerly during static initialisation, so packets added to the catalog later are never
     * seen; lookups compare full "namespace:path" strings.
     */
    private static final Set<String> CULTIVATED = cultivated();

    public GrassSeedFilter(LootItemCondition[] conditions) { super(conditions); }

    @SubscribeEvent
    public static void register(RegisterEvent event) {
        event.register(ForgeRegistries.Keys.GLOBAL_LOOT_MODIFIER_SERIALIZERS,
                helper -> helper.register("grass_seed_filter", CODEC));
    }

    @Override
    protected ObjectArrayList<ItemStack> doApply(ObjectArrayList<ItemStack> drops, LootContext context) {
        BlockState source = context.m_78953_(LootContextParams.f_81461_);
        // Loot without a block-state parameter, such as loot that does not come from a broken
        // block, is returned unchanged.
        if (source == null || !(source.m_60713_(Blocks.f_50034_) || source.m_60713_(Blocks.f_50359_)
                || source.m_60713_(Blocks.f_50035_) || source.m_60713_(Blocks.f_50360_))) return drops;
        // Mutates the given list in place and returns that same instance.
        drops.removeIf(stack -> {
            ResourceLocation id = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
            // Stacks whose item has no registry key are kept.
            return id != null && CULTIVATED.contains(id.toString());
        });
        return drops;
    }

    private static Set<String> cultivated() {
        Set<String> result = new HashSet<>(Set.of(
                "minecraft:wheat_seeds", "minecraft:beetroot_seeds",
                "minecraft:pumpkin_seeds", "minecraft:melon_seeds"));
        for (SeasonalSeedCatalog.Packet packet : SeasonalSeedCatalog.PACKETS) result.add(packet.seed());
        // The HashSet collapses any packet seed that repeats a vanilla id, and the returned copy
        // cannot be modified.
        return Set.copyOf(result);
    }

    @Override public Codec<? extends IGlobalLootModifier> codec() { return CODEC; }
}
