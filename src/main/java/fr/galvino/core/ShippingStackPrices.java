/*
 * Prices an item stack by its registry ID and by a quality grade read from its tag, leaving both
 * the catalogue lookup and the grade mapping to other classes.
 */
package fr.galvino.core;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Shipping price quotation for item stacks, including their food quality grade.
 */
public final class ShippingStackPrices {

    private ShippingStackPrices() {
    }

    public static long price(ItemStack stack, String catalogue) {
        if (stack == null || stack.m_41619_()) {
            return 0L;
        }
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        // An item with no registry key prices at 0.
        return id == null ? 0L
                : ShippingBinPrices.price(id.toString(), quality(stack), catalogue);
    }

    public static int quality(ItemStack stack) {
        return stack == null ? 0 : qualityTag(stack.m_41783_());
    }

    static int qualityTag(CompoundTag tag) {
        if (tag == null) {
            return 0;
        }
        // The raw number comes from the quality entry inside the quality_food compound and is
        // turned into a grade by QualitySalePolicy.
        return QualitySalePolicy.grade(tag.m_128469_("quality_food")
                .m_128451_("quality"));
    }
}
