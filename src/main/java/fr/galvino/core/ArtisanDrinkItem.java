/*
 * A drinkable food item that plays the drinking animation and hands back an Items.f_42590_ stack
 * after use, except when the user is not a Player or player.m_150110_().f_35937_ is true.
 */
package fr.galvino.core;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;

public final class ArtisanDrinkItem extends Item {
    ArtisanDrinkItem(FoodProperties food) {
        super(new Properties().m_41489_(food));
    }

    @Override
    public UseAnim m_6164_(ItemStack stack) {
        return UseAnim.DRINK;
    }

    @Override
    public ItemStack m_5922_(ItemStack stack, Level level, LivingEntity user) {
        ItemStack remaining = super.m_5922_(stack, level, user);
        if (user instanceof Player player && !player.m_150110_().f_35937_) {
            ItemStack bottle = new ItemStack(Items.f_42590_);
            // If consuming emptied the stack, the bottle takes its place in hand; otherwise it
            // goes to m_36054_ and, if that returns false, to m_36176_, and only when f_46443_ is
            // false.
            if (remaining.m_41619_()) {
                return bottle;
            }
            if (!level.f_46443_ && !player.m_150109_().m_36054_(bottle)) {
                player.m_36176_(bottle, false);
            }
            return remaining;
        }
        return remaining;
    }
}
