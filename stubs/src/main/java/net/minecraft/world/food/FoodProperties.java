// Stand-in for Minecraft 1.20.1's FoodProperties: only the members this mod calls.
package net.minecraft.world.food;

/**
 * Keeps only nutrition and saturation modifier, unlike Minecraft, whose FoodProperties also
 * records meat, always-edible, fast-food and effects.
 */
public class FoodProperties {
    private final int nutrition;
    private final float saturationModifier;

    private FoodProperties(int nutrition, float saturationModifier) {
        this.nutrition = nutrition;
        this.saturationModifier = saturationModifier;
    }

    /** getNutrition */
    public int m_38744_() { return nutrition; }

    /** getSaturationModifier */
    public float m_38745_() { return saturationModifier; }

    public static class Builder {
        private int nutrition;
        private float saturationModifier;

        /** nutrition */
        public Builder m_38760_(int nutrition) { this.nutrition = nutrition; return this; }

        /** saturationMod */
        public Builder m_38758_(float saturationModifier) { this.saturationModifier = saturationModifier; return this; }

        /** alwaysEat: not kept. */
        public Builder m_38765_() { return this; }

        /** build */
        public FoodProperties m_38767_() { return new FoodProperties(nutrition, saturationModifier); }
    }
}
