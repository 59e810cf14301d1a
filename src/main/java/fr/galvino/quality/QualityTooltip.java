/*
 * Adds a gold tooltip line to graded stacks on the client, showing the quality label, the graded
 * shipping value and the ungraded base price. Nothing is added for empty or unregistered items,
 * while a ShippingBinScreen is open, when the stack has no shipping value, or when the grade is 0.
 */
package fr.galvino.quality;

import fr.galvino.core.ShippingBinPrices;
import fr.galvino.core.ShippingStackPrices;
import fr.galvino.core.VillageText;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.entity.player.ItemTooltipEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Adds the graded shipping value and the ungraded base price to tooltips of
 * Quality Food stacks.
 */
@Mod.EventBusSubscriber(modid = "little_village_life", value = Dist.CLIENT)
public final class QualityTooltip {
    private QualityTooltip() {
    }

    @SubscribeEvent
    public static void tooltip(ItemTooltipEvent event) {
        ItemStack stack = event.getItemStack();
        if (stack.m_41619_()) return;
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        if (id == null) return;
        // The grade comes from ShippingStackPrices, which then also prices the whole stack.
        int grade = ShippingStackPrices.quality(stack);
        // The shipping bin screen shows its own price information.
        if (Minecraft.m_91087_().f_91080_ != null
                && Minecraft.m_91087_().f_91080_.getClass().getName().equals("tfar.shippingbin.client.ShippingBinScreen")) return;
        long total = ShippingStackPrices.price(stack, "");
        // A stack with no shipping value gets no line, whatever its grade.
        if (total == 0) return;
        // Grades 1 to 3 map to the Quality Food iron, gold and diamond translation keys. The none
        // label is never shown, because grade 0 returns just below.
        String label = switch (grade) {
            case 3 -> Component.m_237115_("quality_type.quality_food.diamond").getString();
            case 2 -> Component.m_237115_("quality_type.quality_food.gold").getString();
            case 1 -> Component.m_237115_("quality_type.quality_food.iron").getString();
            default -> Component.m_237115_("quality_type.quality_food.none").getString();
        };
        if (grade == 0) return;

        // The base price is looked up by item id alone, so it ignores the stored grade. A gold
        // stack might show a total of 15 beside a base of 10.
        long base = ShippingBinPrices.price(id.toString(), 0, "");
        // The plural s is added only when the total is above 1.
        event.getToolTip().add(VillageText.component(
                VillageText.source("text.little_village_life.server.352e4ac9745a") + label
                        + VillageText.source("text.little_village_life.server.0d3f74228f64")
                        + total + VillageText.source("text.little_village_life.server.d7d9226d0d8a")
                        + (total > 1 ? "s" : "")
                        + VillageText.source("text.little_village_life.server.347f47a8b58f")
                        + base + ")").m_130940_(ChatFormatting.GOLD));
    }
}
