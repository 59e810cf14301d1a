// Stand-in for JEI's IRecipeSlotsView: only named as a parameter type.
package mezz.jei.api.gui.ingredient;

/** The slots of a laid-out recipe, as drawn. */
public interface IRecipeSlotsView {
}
