/*
 * Turns a text item id into an ItemStack and draws it, doing nothing for ids that don't resolve.
 */
package fr.galvino.client;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.registries.ForgeRegistries;

final class BoubousItemIcon {
    private BoubousItemIcon() {}

    static ItemStack stack(String id) {
        ResourceLocation key = ResourceLocation.m_135820_(id);
        Item item = key == null ? null : ForgeRegistries.ITEMS.getValue(key);
        // An id that fails to parse, isn't registered, or maps to Items.f_41852_ gives
        // ItemStack.f_41583_, which draw then skips.
        return item == null || item == Items.f_41852_ ? ItemStack.f_41583_ : new ItemStack(item);
    }

    static void draw(GuiGraphics graphics, String id, int x, int y) {
        ItemStack stack = stack(id);
        if (!stack.m_41619_()) graphics.m_280480_(stack, x, y);
    }
}
