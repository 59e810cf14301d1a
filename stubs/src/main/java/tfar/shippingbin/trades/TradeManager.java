// Stand-in for the Shipping Bin mod's TradeManager: the trades the bin sells by, none unless given.
package tfar.shippingbin.trades;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public class TradeManager {
    private final Map<ResourceLocation, Trade> trades = new LinkedHashMap<>();

    public Map<ResourceLocation, Trade> getTrades() {
        return trades;
    }

    /** Whether some trade takes this stack, so the bin's input accepts it. */
    public boolean isInput(ItemStack stack) {
        for (Trade trade : getTrades().values()) if (trade.input().test(stack)) return true;
        return false;
    }
}
