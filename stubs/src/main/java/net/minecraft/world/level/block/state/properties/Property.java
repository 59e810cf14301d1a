// Stand-in for Minecraft 1.20.1's Property: only the members this mod calls.
package net.minecraft.world.level.block.state.properties;

import java.util.List;

/** A named block state property with its possible values, in order. */
public abstract class Property<T extends Comparable<T>> {
    private final String name;
    private final Class<T> valueClass;

    protected Property(String name, Class<T> valueClass) {
        this.name = name;
        this.valueClass = valueClass;
    }

    public String getName() {
        return name;
    }

    /** getName */
    public String m_61708_() {
        return name;
    }

    /** getPossibleValues */
    public java.util.Collection<T> m_6908_() {
        return getPossibleValues();
    }

    public Class<T> getValueClass() {
        return valueClass;
    }

    /** The possible values; the first is used for a fresh state. */
    public abstract List<T> getPossibleValues();

    /** getValue: the value written so in a state string, if it is one of the possible values. */
    public java.util.Optional<T> m_6215_(String text) {
        for (T value : getPossibleValues()) if (getName(value).equals(text)) return java.util.Optional.of(value);
        return java.util.Optional.empty();
    }

    /** The value as written in a state string. */
    public abstract String getName(T value);

    @Override
    public String toString() {
        return name;
    }
}
