// Stand-in for ProjectE's IEMCProxy: the EMC values the running server mapped.
package moze_intel.projecte.api.proxy;

import net.minecraft.world.item.Item;

public interface IEMCProxy {
    /** The item's EMC value, 0 when it has none. */
    long getValue(Item item);
}
