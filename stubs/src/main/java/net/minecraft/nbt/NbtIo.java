// Stand-in for Minecraft 1.20.1's NbtIo: only the members this mod calls.
package net.minecraft.nbt;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public final class NbtIo {
    /** readCompressed from a file. */
    public static CompoundTag m_128937_(File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            return m_128939_(in);
        }
    }

    /** readCompressed from a stream (gzip). */
    public static CompoundTag m_128939_(InputStream in) throws IOException {
        // Does not close the wrapping streams, so the caller's stream stays open, whereas
        // Minecraft's readCompressed closes it after reading.
        return read(new DataInputStream(new BufferedInputStream(new GZIPInputStream(in))));
    }

    /** writeCompressed to a file (gzip). */
    public static void m_128944_(CompoundTag tag, File file) throws IOException {
        try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new GZIPOutputStream(new FileOutputStream(file))))) {
            write(tag, out);
        }
    }

    /** Writes a named root compound (empty name), uncompressed. */
    public static void write(CompoundTag tag, DataOutput out) throws IOException {
        out.writeByte(Tag.TAG_COMPOUND);
        out.writeUTF("");
        tag.write(out);
    }

    /** Reads a named root compound written by {@link #write}. */
    public static CompoundTag read(DataInput in) throws IOException {
        byte type = in.readByte();
        if (type != Tag.TAG_COMPOUND) throw new IOException("Root tag must be a named compound tag");
        in.readUTF();
        return (CompoundTag) readPayload(type, in, 0);
    }

    static Tag readPayload(byte type, DataInput in, int depth) throws IOException {
        if (depth > 512) throw new IOException("Tried to read NBT tag with too high complexity");
        switch (type) {
            case Tag.TAG_BYTE: return new NumericTag(type, in.readByte());
            case Tag.TAG_SHORT: return new NumericTag(type, in.readShort());
            case Tag.TAG_INT: return new NumericTag(type, in.readInt());
            case Tag.TAG_LONG: return new NumericTag(type, in.readLong());
            case Tag.TAG_FLOAT: return new NumericTag(type, in.readFloat());
            case Tag.TAG_DOUBLE: return new NumericTag(type, in.readDouble());
            case Tag.TAG_STRING: return StringTag.valueOf(in.readUTF());
            case Tag.TAG_BYTE_ARRAY: case Tag.TAG_INT_ARRAY: case Tag.TAG_LONG_ARRAY: {
                int length = in.readInt();
                if (length < 0) throw new IOException("Negative array length");
                long[] values = new long[length];
                for (int i = 0; i < length; i++) {
                    values[i] = type == Tag.TAG_BYTE_ARRAY ? in.readByte() : type == Tag.TAG_INT_ARRAY ? in.readInt() : in.readLong();
                }
                return new ArrayTag(type, values);
            }
            case Tag.TAG_LIST: {
                byte elementType = in.readByte();
                int length = in.readInt();
                if (length < 0 || elementType == Tag.TAG_END && length > 0) throw new IOException("Invalid list");
                ListTag list = new ListTag();
                for (int i = 0; i < length; i++) list.add(readPayload(elementType, in, depth + 1));
                return list;
            }
            case Tag.TAG_COMPOUND: {
                CompoundTag compound = new CompoundTag();
                for (byte entryType; (entryType = in.readByte()) != Tag.TAG_END; ) {
                    String key = in.readUTF();
                    compound.m_128365_(key, readPayload(entryType, in, depth + 1));
                }
                return compound;
            }
            default: throw new IOException("Unknown NBT tag type " + type);
        }
    }
}
