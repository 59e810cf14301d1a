// Stand-in for Minecraft 1.20.1's NumericTag (one class for byte, short, int, long, float and double tags).
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public final class NumericTag implements Tag {
    private final byte id;
    private final Number value;

    NumericTag(byte id, Number value) {
        this.id = id;
        this.value = switch (id) {
            case TAG_BYTE -> value.byteValue();
            case TAG_SHORT -> value.shortValue();
            case TAG_INT -> value.intValue();
            case TAG_LONG -> value.longValue();
            case TAG_FLOAT -> value.floatValue();
            case TAG_DOUBLE -> value.doubleValue();
            default -> throw new IllegalArgumentException("Not a numeric tag type: " + id);
        };
    }

    public Number getAsNumber() { return value; }
    public long getAsLong() { return value.longValue(); }
    public int getAsInt() { return value.intValue(); }
    public double getAsDouble() { return value.doubleValue(); }

    @Override public byte getId() { return id; }
    @Override public NumericTag m_6426_() { return this; }

    @Override
    public void write(DataOutput out) throws IOException {
        switch (id) {
            case TAG_BYTE -> out.writeByte(value.byteValue());
            case TAG_SHORT -> out.writeShort(value.shortValue());
            case TAG_INT -> out.writeInt(value.intValue());
            case TAG_LONG -> out.writeLong(value.longValue());
            case TAG_FLOAT -> out.writeFloat(value.floatValue());
            default -> out.writeDouble(value.doubleValue());
        }
    }

    @Override
    public String toString() {
        return value + switch (id) {
            case TAG_BYTE -> "b";
            case TAG_SHORT -> "s";
            case TAG_LONG -> "L";
            case TAG_FLOAT -> "f";
            case TAG_DOUBLE -> "d";
            default -> "";
        };
    }

    /**
     * Compares boxed values, so two NaN float or double tags are equal and 0.0 differs from -0.0,
     * whereas Minecraft's float and double tags compare with ==.
     */
    @Override public boolean equals(Object o) { return o instanceof NumericTag n && n.id == id && n.value.equals(value); }
    @Override public int hashCode() { return value.hashCode() * 31 + id; }
}
