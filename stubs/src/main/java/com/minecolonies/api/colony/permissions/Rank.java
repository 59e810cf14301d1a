// Stand-in for MineColonies' Rank: a named rank and the actions it allows.
package com.minecolonies.api.colony.permissions;

import java.util.Set;

public record Rank(String name, Set<Action> actions) {
    public static final Rank OWNER = new Rank("Owner", Set.of(Action.values()));
    public static final Rank OFFICER = new Rank("Officer", Set.of(Action.values()));
    public static final Rank NEUTRAL = new Rank("Neutral", Set.of());

    public static Rank byName(String name) {
        return name.equals(OWNER.name) ? OWNER : name.equals(OFFICER.name) ? OFFICER : NEUTRAL;
    }
}
