// Stand-in for ProjectE's NSSItem: an item, by registry id, as something EMC can be given to.
package moze_intel.projecte.api.nss;

import net.minecraft.resources.ResourceLocation;

public record NSSItem(ResourceLocation id) implements NormalizedSimpleStack {
    public static NSSItem createItem(ResourceLocation id) {
        return new NSSItem(id);
    }
}
