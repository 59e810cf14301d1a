// Stand-in for JEI's IFocusGroup: only named as a parameter type.
package mezz.jei.api.recipe;

/** What the player looked up (an ingredient and its role); empty when browsing. */
public interface IFocusGroup {
}
