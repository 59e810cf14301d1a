// Stand-in for Minecraft 1.20.1's Ingredient: only the members this mod calls.
package net.minecraft.world.item.crafting;

import java.util.Arrays;
import java.util.function.Predicate;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

public final class Ingredient implements Predicate<ItemStack> {
    /** EMPTY */
    public static final Ingredient f_43901_ = new Ingredient(new ItemStack[0]);

    private final ItemStack[] items;

    private Ingredient(ItemStack[] items) {
        this.items = items;
    }

    /** of: any one of these items. */
    public static Ingredient m_43929_(ItemLike... items) {
        ItemStack[] stacks = Arrays.stream(items).map(ItemStack::new).filter(stack -> !stack.m_41619_()).toArray(ItemStack[]::new);
        return stacks.length == 0 ? f_43901_ : new Ingredient(stacks);
    }

    /** getItems: one stack per accepted item. */
    public ItemStack[] m_43908_() {
        return items;
    }

    /** isEmpty */
    public boolean m_43947_() {
        return items.length == 0;
    }

    /** An empty ingredient takes only the empty stack; otherwise the stack's item must be listed. */
    @Override
    public boolean test(ItemStack stack) {
        if (stack == null) return false;
        if (m_43947_()) return stack.m_41619_();
        for (ItemStack item : items) if (stack.m_150930_(item.m_41720_())) return true;
        return false;
    }
}
