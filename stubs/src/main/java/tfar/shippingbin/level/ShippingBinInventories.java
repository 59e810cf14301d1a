// Stand-in for the Shipping Bin mod's ShippingBinInventories: only the members this mod calls.
package tfar.shippingbin.level;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;
import org.apache.commons.lang3.tuple.Pair;
import tfar.shippingbin.ShippingBin;
import tfar.shippingbin.inventory.CommonHandler;

/** The bins' items per owner (input, output), saved in the overworld as data/shippingbin.dat. */
public class ShippingBinInventories extends SavedData {
    public static final int SLOTS = 27;

    private final Map<UUID, Pair<CommonHandler, CommonHandler>> handlers = new LinkedHashMap<>();

    public static ShippingBinInventories getOrCreateInstance(MinecraftServer server) {
        return server.m_129783_().m_8895_().m_164861_(ShippingBinInventories::load, ShippingBinInventories::new, "shippingbin");
    }

    public Map<UUID, Pair<CommonHandler, CommonHandler>> getHandlerMap() {
        return handlers;
    }

    /** The owner's input (goods the trades take) and output (only the sale fills it), created empty on first use. */
    public Pair<CommonHandler, CommonHandler> getOrCreateHandlers(UUID owner) {
        return handlers.computeIfAbsent(owner, o -> {
            m_77762_();
            return Pair.of(new CommonHandler(SLOTS, this::m_77762_, stack -> ShippingBin.getTradeManager().isInput(stack)),
                    new CommonHandler(SLOTS, this::m_77762_, stack -> false));
        });
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag bins = new ListTag();
        for (Map.Entry<UUID, Pair<CommonHandler, CommonHandler>> entry : handlers.entrySet()) {
            CompoundTag bin = new CompoundTag();
            bin.m_128362_("Owner", entry.getKey());
            bin.m_128365_("Input", entry.getValue().getLeft().save());
            bin.m_128365_("Output", entry.getValue().getRight().save());
            bins.add(bin);
        }
        tag.m_128365_("Bins", bins);
        return tag;
    }

    public static ShippingBinInventories load(CompoundTag tag) {
        ShippingBinInventories inventories = new ShippingBinInventories();
        ListTag bins = tag.m_128437_("Bins", 10);
        for (int i = 0; i < bins.size(); i++) {
            CompoundTag bin = bins.m_128728_(i);
            Pair<CommonHandler, CommonHandler> pair = inventories.getOrCreateHandlers(bin.m_128342_("Owner"));
            pair.getLeft().load(bin.m_128437_("Input", 10));
            pair.getRight().load(bin.m_128437_("Output", 10));
        }
        inventories.m_77760_(false);
        return inventories;
    }
}
