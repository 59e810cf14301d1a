// Stand-in for Minecraft 1.20.1's DirectionProperty: only the members this mod calls.
package net.minecraft.world.level.block.state.properties;

import net.minecraft.core.Direction;

public class DirectionProperty extends EnumProperty<Direction> {
    private DirectionProperty(String name, Iterable<Direction> values) {
        super(name, Direction.class, values);
    }

    public static DirectionProperty create(String name, Iterable<Direction> values) {
        return new DirectionProperty(name, values);
    }
}
