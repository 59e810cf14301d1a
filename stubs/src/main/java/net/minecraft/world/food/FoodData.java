// Stand-in for Minecraft 1.20.1's FoodData: only the members this mod calls.
package net.minecraft.world.food;

/** A player's hunger: food level (0-20); saturation is not kept. */
public class FoodData {
    private int foodLevel = 20;

    /** eat(nutrition, saturation modifier) */
    public void m_38707_(int nutrition, float saturationModifier) {
        foodLevel = Math.min(foodLevel + nutrition, 20);
    }

    /** getFoodLevel */
    public int m_38702_() { return foodLevel; }

    /** setFoodLevel */
    public void m_38705_(int foodLevel) { this.foodLevel = foodLevel; }
}
