// Stand-in for JEI's RecipeIngredientRole: only the members this mod calls.
package mezz.jei.api.recipe;

public enum RecipeIngredientRole { INPUT, OUTPUT, CATALYST }
