/*
 * Adds sale details to item tooltips while the shipping bin screen is open, recognised by its
 * class name. Checks run in order, and the first one that fails adds a single explanatory line and
 * stops: village data not yet received, player not registered, item with no registry id, or no
 * positive price. Otherwise three lines follow: the unit price with its quality grade, the total
 * for the stack, and a note about payment.
 */
package fr.galvino.client;

import com.mojang.datafixers.util.Either;

import fr.galvino.core.ShippingStackPrices;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderTooltipEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

@Mod.EventBusSubscriber(modid = "little_village_life", value = Dist.CLIENT)
public final class ShippingBinTooltip {
    private ShippingBinTooltip() {}

    @SubscribeEvent
    public static void gather(RenderTooltipEvent.GatherComponents event) {
        Screen screen = Minecraft.m_91087_().f_91080_;
        // The screen is matched by class name string, so this class needs no compile-time
        // reference to that screen type.
        if (screen == null || !screen.getClass().getName().equals("tfar.shippingbin.client.ShippingBinScreen")) return;
        ItemStack stack = event.getItemStack();
        if (stack.m_41619_()) return;
        // A snapshot without a registered key means village data has not arrived yet, which is
        // reported separately from being unregistered.
        if (!BoubousClient.snapshot.has("registered")) {
            event.getTooltipElements().add(Either.left(Component.m_237115_("ui.little_village_life.village_market_loading_your_village_3b684d4").m_130940_(ChatFormatting.GRAY)));
            return;
        }
        if (!BoubousClient.registered()) {
            event.getTooltipElements().add(Either.left(Component.m_237115_("ui.little_village_life.village_market_found_your_village_before_selling_7d6e2c3").m_130940_(ChatFormatting.RED)));
            return;
        }
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        if (id == null) {
            event.getTooltipElements().add(Either.left(Component.m_237115_("ui.little_village_life.cannot_sell_item_has_no_registry_id_d5ae2a5").m_130940_(ChatFormatting.RED)));
            return;
        }
        // The price depends on the village orientation, passed as an empty string when it is not
        // known.
        long unit = ShippingStackPrices.price(stack, BoubousClient.text("orientation", ""));
        if (unit <= 0L) {
            event.getTooltipElements().add(Either.left(Component.m_237115_("ui.little_village_life.cannot_sell_this_item_has_no_village_market_price_8f23133").m_130940_(ChatFormatting.RED)));
            return;
        }
        // Quality 1 to 3 maps to iron, gold and diamond; any other value uses the none key.
        String key = switch (ShippingStackPrices.quality(stack)) {
            case 1 -> "iron"; case 2 -> "gold"; case 3 -> "diamond"; default -> "none";
        };
        Component grade = Component.m_237115_("quality_type.quality_food." + key);
        event.getTooltipElements().add(Either.left(Component.m_237110_("ui.little_village_life.shipping.unit", grade, unit).m_130940_(ChatFormatting.GOLD)));
        // The total is the unit price times the count, held as a long: 16 items at 5 each show 80.
        event.getTooltipElements().add(Either.left(Component.m_237110_("ui.little_village_life.shipping.stack", stack.m_41613_(), unit * stack.m_41613_()).m_130940_(ChatFormatting.YELLOW)));
        event.getTooltipElements().add(Either.left(Component.m_237115_("ui.little_village_life.paid_at_the_evening_market_subject_to_the_available_budget_037ddf9").m_130940_(ChatFormatting.GRAY)));
    }
}
