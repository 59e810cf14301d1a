// Stand-in for Minecraft 1.20.1's EnumProperty: only the members this mod calls.
package net.minecraft.world.level.block.state.properties;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.util.StringRepresentable;

/** A property over some constants of an enum, named by their serialized name. */
public class EnumProperty<T extends Enum<T>> extends Property<T> {
    private final List<T> values;

    protected EnumProperty(String name, Class<T> type, Iterable<T> values) {
        super(name, type);
        List<T> list = new ArrayList<>();
        values.forEach(list::add);
        this.values = List.copyOf(list);
    }

    /** create: every constant of the enum. */
    public static <T extends Enum<T>> EnumProperty<T> m_61587_(String name, Class<T> type) {
        return new EnumProperty<>(name, type, List.of(type.getEnumConstants()));
    }

    @Override
    public List<T> getPossibleValues() {
        return values;
    }

    @Override
    public String getName(T value) {
        return value instanceof StringRepresentable named ? named.m_7912_() : value.name().toLowerCase(Locale.ROOT);
    }
}
