// Stand-in for Minecraft 1.20.1's FoodData: only the members this mod calls.
package net.minecraft.world.food;

/** A player's hunger: food level (0-20) and saturation. */
public class FoodData {
    private int foodLevel = 20;
    private float saturationLevel = 5.0F;

    /** eat(nutrition, saturation modifier) */
    public void m_38707_(int nutrition, float saturationModifier) {
        foodLevel = Math.min(foodLevel + nutrition, 20);
        saturationLevel = Math.min(saturationLevel + nutrition * saturationModifier * 2.0F, foodLevel);
    }

    /** getFoodLevel */
    public int m_38702_() { return foodLevel; }

    /** setFoodLevel */
    public void m_38705_(int foodLevel) { this.foodLevel = foodLevel; }

    /** getSaturationLevel */
    public float m_38722_() { return saturationLevel; }
}
