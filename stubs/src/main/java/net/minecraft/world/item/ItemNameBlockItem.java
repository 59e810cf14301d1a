// Stand-in for Minecraft 1.20.1's ItemNameBlockItem: a block item named as an item (seeds).
package net.minecraft.world.item;

import net.minecraft.world.level.block.Block;
import net.minecraftforge.registries.ForgeRegistries;

public class ItemNameBlockItem extends BlockItem {
    public ItemNameBlockItem(Block block, Properties properties) {
        super(block, properties);
    }

    /** Named from its own item id rather than from the block. */
    @Override
    public String m_5524_() {
        return descriptionId("item", ForgeRegistries.ITEMS.getKey(this));
    }
}
