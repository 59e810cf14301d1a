// Stand-in for Serene Seasons' Season: the four seasons, in the order the year runs through them.
package sereneseasons.api.season;

public enum Season {
    SPRING, SUMMER, AUTUMN, WINTER
}
