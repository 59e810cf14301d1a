// Stand-in for Serene Seasons' ISeasonState: only the members this mod calls.
package sereneseasons.api.season;

/** The season a level is in. */
public interface ISeasonState {
    Season getSeason();
}
