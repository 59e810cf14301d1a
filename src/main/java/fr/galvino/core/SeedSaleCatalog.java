/*
 * Decides whether an item counts as a seed. It derives a plantable flag from the item's type and
 * asks SeedSalePolicy, first without tags and, when includeTags is set, a second time with the
 * item's tag ids.
 */
package fr.galvino.core;

import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemNameBlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.common.IPlantable;
import net.minecraftforge.registries.ForgeRegistries;

/** Reconnaît les graines, y compris par les tags de l'objet. */
public final class SeedSaleCatalog {
    private SeedSaleCatalog() {}

    public static boolean isSeed(Item item, boolean includeTags) {
        // A null item, Items.f_41852_ and an item without a registry key are never seeds, while
        // seed packets always are.
        if (item == null || item == Items.f_41852_) return false;
        if (item instanceof SeedPacketItem) return true;
        ResourceLocation key = ForgeRegistries.ITEMS.getKey(item);
        if (key == null) return false;
        // Plantable when the item is an ItemNameBlockItem, implements IPlantable, or is a
        // BlockItem whose block is IPlantable.
        boolean plantable = item instanceof ItemNameBlockItem || item instanceof IPlantable
                || (item instanceof BlockItem blockItem && blockItem.m_40614_() instanceof IPlantable);
        String id = key.toString();
        // The empty tag set lets the policy judge on id and plantable alone; tags are collected
        // only if this first check fails.
        if (SeedSalePolicy.isSeed(id, plantable, Set.of())) return true;
        if (!includeTags) return false;
        // The tags come from a fresh one-item stack of the item, turned into a set of tag id
        // strings for the second policy check.
        Set<String> tags = new ItemStack(item).m_204131_()
                .map(tag -> tag.f_203868_().toString())
                .collect(Collectors.toSet());
        return SeedSalePolicy.isSeed(id, plantable, tags);
    }
}
