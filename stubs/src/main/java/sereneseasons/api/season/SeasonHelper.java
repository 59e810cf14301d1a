// Stand-in for Serene Seasons' SeasonHelper: the season of a level follows its day count.
package sereneseasons.api.season;

import net.minecraft.world.level.Level;

/** Each season lasts DAYS_PER_SEASON days of the level's day time; day 0 starts spring. */
public final class SeasonHelper {
    public static final int DAYS_PER_SEASON = 8;

    private SeasonHelper() {
    }

    public static ISeasonState getSeasonState(Level level) {
        long day = Math.floorDiv(level.m_46468_(), 24000L);
        Season season = Season.values()[(int) Math.floorMod(Math.floorDiv(day, DAYS_PER_SEASON), 4L)];
        return () -> season;
    }
}
