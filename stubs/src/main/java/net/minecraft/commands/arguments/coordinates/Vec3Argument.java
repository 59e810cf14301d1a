// Stand-in for Minecraft 1.20.1's Vec3Argument: "x y z", each absolute or relative (~).
package net.minecraft.commands.arguments.coordinates;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;

public class Vec3Argument implements ArgumentType<Vec3Argument.Coordinates> {
    /** One axis: relative to the source when {@code relative}; whole absolute x and z mean the block centre. */
    public record Coordinate(boolean relative, double value) {
        double resolve(double base) {
            return relative ? base + value : value;
        }
    }

    public record Coordinates(Coordinate x, Coordinate y, Coordinate z) {
        public double[] resolve(CommandSourceStack source) {
            return new double[] {x.resolve(source.getX()), y.resolve(source.getY()), z.resolve(source.getZ())};
        }
    }

    public static Vec3Argument vec3() {
        return new Vec3Argument();
    }

    /**
     * Gives x, y and z as a double array, unlike Minecraft, whose getVec3 returns a Vec3.
     */
    public static double[] getVec3(CommandContext<CommandSourceStack> context, String name) {
        return context.getArgument(name, Coordinates.class).resolve(context.getSource());
    }

    @Override
    public Coordinates parse(StringReader reader) throws CommandSyntaxException {
        Coordinate x = axis(reader, true);
        separator(reader);
        Coordinate y = axis(reader, false);
        separator(reader);
        Coordinate z = axis(reader, true);
        return new Coordinates(x, y, z);
    }

    private static void separator(StringReader reader) throws CommandSyntaxException {
        if (!reader.canRead() || reader.peek() != ' ') {
            throw reader.error("Incomplete (expected 3 coordinates)");
        }
        reader.skip();
    }

    private static Coordinate axis(StringReader reader, boolean centre) throws CommandSyntaxException {
        if (!reader.canRead()) {
            throw reader.error("Expected coordinate");
        }
        // Only absolute and ~ relative coordinates are read here, unlike Minecraft, which also
        // takes local ^ coordinates.
        if (reader.peek() == '~') {
            reader.skip();
            boolean number = reader.canRead() && reader.peek() != ' ';
            return new Coordinate(true, number ? reader.readDouble() : 0);
        }
        int start = reader.getCursor();
        double value = reader.readDouble();
        boolean whole = reader.getString().substring(start, reader.getCursor()).indexOf('.') < 0;
        return new Coordinate(false, centre && whole ? value + 0.5 : value);
    }
}
