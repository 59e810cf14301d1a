// Stand-in for Minecraft 1.20.1's GameRules: only the members this mod calls.
package net.minecraft.world.level;

/** A level's rules; none is changed here (no /gamerule), so each keeps its default value. */
public class GameRules {
    /** RULE_DAYLIGHT (doDaylightCycle) */
    public static final Key<BooleanValue> f_46140_ = new Key<>("doDaylightCycle", true);

    /** getBoolean */
    public boolean m_46207_(Key<BooleanValue> key) {
        return key.defaultValue;
    }

    public static final class Key<T> {
        private final String id;
        private final boolean defaultValue;

        Key(String id, boolean defaultValue) {
            this.id = id;
            this.defaultValue = defaultValue;
        }

        @Override
        public String toString() {
            return id;
        }
    }

    public static final class BooleanValue {
    }
}
