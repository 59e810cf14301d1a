// Stand-in for Minecraft 1.20.1's byte, int and long array tags (one class, values kept as longs).
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.Arrays;

public final class ArrayTag implements Tag {
    private final byte id;
    private final long[] values;

    ArrayTag(byte id, long[] values) {
        if (id != TAG_BYTE_ARRAY && id != TAG_INT_ARRAY && id != TAG_LONG_ARRAY) throw new IllegalArgumentException("Not an array tag type: " + id);
        this.id = id;
        this.values = values;
    }

    /**
     * Copies the bytes, so later writes to the caller's array miss the tag; Minecraft's byte array
     * tag keeps that array.
     */
    static ArrayTag ofBytes(byte[] bytes) {
        long[] values = new long[bytes.length];
        for (int i = 0; i < bytes.length; i++) values[i] = bytes[i];
        return new ArrayTag(TAG_BYTE_ARRAY, values);
    }

    static ArrayTag ofInts(int[] ints) {
        return new ArrayTag(TAG_INT_ARRAY, Arrays.stream(ints).asLongStream().toArray());
    }

    /**
     * Builds a new array each call, whereas Minecraft's byte array tag returns its stored array.
     */
    public byte[] bytes() {
        byte[] out = new byte[values.length];
        for (int i = 0; i < values.length; i++) out[i] = (byte) values[i];
        return out;
    }

    public int[] ints() {
        return Arrays.stream(values).mapToInt(v -> (int) v).toArray();
    }

    @Override public byte getId() { return id; }
    @Override public ArrayTag m_6426_() { return new ArrayTag(id, values.clone()); }

    @Override
    public void write(DataOutput out) throws IOException {
        out.writeInt(values.length);
        for (long v : values) {
            if (id == TAG_BYTE_ARRAY) out.writeByte((int) v);
            else if (id == TAG_INT_ARRAY) out.writeInt((int) v);
            else out.writeLong(v);
        }
    }

    @Override
    public String toString() {
        String prefix = id == TAG_BYTE_ARRAY ? "B" : id == TAG_INT_ARRAY ? "I" : "L";
        String suffix = id == TAG_BYTE_ARRAY ? "b" : id == TAG_INT_ARRAY ? "" : "L";
        StringBuilder out = new StringBuilder("[").append(prefix).append(';');
        for (int i = 0; i < values.length; i++) out.append(i == 0 ? "" : ",").append(values[i]).append(suffix);
        return out.append(']').toString();
    }

    @Override public boolean equals(Object o) { return o instanceof ArrayTag a && a.id == id && Arrays.equals(a.values, values); }
    @Override public int hashCode() { return Arrays.hashCode(values) * 31 + id; }
}
