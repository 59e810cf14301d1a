// Stand-in for the Shipping Bin mod's Trade: only the members this mod calls.
package tfar.shippingbin.trades;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;

/** Selling inputCount items matching input gives output; condition (may be null) names when the trade applies. */
public record Trade(Ingredient input, int inputCount, ItemStack output, String condition) {
}
