/*
 * Defines the bounded binary form of the shipping-price catalogue and the checks at both ends.
 * split validates a catalogue through snapshot, packs its entries greedily into chunks that stay
 * within MAX_BYTES, and wraps each one as a Chunk. encode writes a chunk as a fixed header
 * followed by length-prefixed ASCII IDs and 16-bit prices, and decode reverses this while
 * rejecting malformed input. Every Chunk, whether built for sending or decoded, passes the same
 * header, entry and size checks in its constructor.
 */
package fr.galvino.core;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Bounded, exact wire representation for processed shipping-bin prices.
 */
final class ShippingPricePayload {

    static final int MAX_ENTRIES = 131_072;
    static final int MAX_ID_LENGTH = 256;
    // Per-chunk payload limit.
    static final int MAX_BYTES = 262_144;
    /**
     * The whole-catalogue limit is 262,144 × 160 = 41,943,040 bytes, which is below what 256 full
     * chunks could hold (67,108,864), so split can reject a catalogue that fits the chunk count.
     */
    static final int MAX_CATALOGUE_BYTES = MAX_BYTES * 160;

    static final int MAX_CHUNKS = 256;
    /**
     * The header holds generation (8 bytes) plus index, chunkCount, totalEntries and entry count
     * (4 bytes each), 24 bytes in all.
     */
    static final int HEADER_BYTES = Long.BYTES + Integer.BYTES * 4;

    private static final Pattern ITEM_ID = Pattern.compile("[a-z0-9_.-]+:[a-z0-9_./-]+");

    record Chunk(long generation, int index, int chunkCount,
            int totalEntries, Map<String, Long> prices) {

        /**
         * Prices are revalidated and copied into an unmodifiable ordered map. A chunk must hold at
         * least one entry, no more than totalEntries, and must fit MAX_BYTES once encoded.
         */
        Chunk {
            validateHeader(generation, index, chunkCount, totalEntries);
            prices = snapshot(prices);
            if (prices.isEmpty() || prices.size() > totalEntries
                    || wireBytes(prices) > MAX_BYTES) {
                throw new IllegalArgumentException("Invalid shipping price fragment size");
            }
        }
    }

    private ShippingPricePayload() {
    }

    /**
     * Rejects a null map or one with more than MAX_ENTRIES entries, and validates every entry. It
     * keeps the source map's iteration order, which decides how split assigns entries to chunks.
     */
    static Map<String, Long> snapshot(Map<String, Long> prices) {
        if (prices == null || prices.size() > MAX_ENTRIES) {
            throw new IllegalArgumentException("Invalid shipping price catalogue size");
        }
        LinkedHashMap<String, Long> result = new LinkedHashMap<>();
        for (Map.Entry<String, Long> entry : prices.entrySet()) {
            validate(entry.getKey(), entry.getValue());
            result.put(entry.getKey(), entry.getValue());
        }
        return Collections.unmodifiableMap(result);
    }

    static List<Chunk> split(Map<String, Long> prices, long generation) {
        Map<String, Long> checked = snapshot(prices);
        if (checked.isEmpty()) {
            throw new IllegalArgumentException("Empty shipping price catalogue");
        }

        ArrayList<Map<String, Long>> parts = new ArrayList<>();
        LinkedHashMap<String, Long> part = new LinkedHashMap<>();
        // Each part starts at the 24 header bytes, and an entry costs its ID length plus 4 (a
        // 2-byte length and a 2-byte price). An ID is at most 256 characters, so one entry always
        // fits a fresh part and no part is left empty.
        int bytes = HEADER_BYTES;
        for (Map.Entry<String, Long> entry : checked.entrySet()) {
            int entryBytes = entry.getKey().length() + Integer.BYTES;
            // Example: a part at 262,130 bytes that receives a 12-character ID (16 bytes) would
            // reach 262,146, which is over 262,144, so the part is closed and the entry starts a
            // new one.
            if (bytes + entryBytes > MAX_BYTES) {
                parts.add(part);
                part = new LinkedHashMap<>();
                bytes = HEADER_BYTES;
            }
            // snapshot has guaranteed byte-safe IDs and unsigned 16-bit prices.
            part.put(entry.getKey(), entry.getValue());
            bytes += entryBytes;
        }
        parts.add(part);
        if (parts.size() > MAX_CHUNKS) {
            throw new IllegalArgumentException("Too many shipping price fragments");
        }
        ArrayList<Chunk> result = new ArrayList<>(parts.size());
        int totalBytes = 0;
        for (int i = 0; i < parts.size(); i++) {
            Chunk chunk = new Chunk(generation, i, parts.size(), checked.size(), parts.get(i));
            totalBytes += wireBytes(chunk.prices());
            result.add(chunk);
        }
        if (totalBytes > MAX_CATALOGUE_BYTES) {
            throw new IllegalArgumentException("Shipping price catalogue exceeds transfer limit");
        }
        return List.copyOf(result);
    }

    static byte[] encode(Chunk chunk) {
        ByteBuffer output = ByteBuffer.allocate(wireBytes(chunk.prices()));
        output.putLong(chunk.generation())
                .putInt(chunk.index())
                .putInt(chunk.chunkCount())
                .putInt(chunk.totalEntries())
                .putInt(chunk.prices().size());
        for (Map.Entry<String, Long> entry : chunk.prices().entrySet()) {
            byte[] id = entry.getKey().getBytes(StandardCharsets.US_ASCII);
            // Length and price are written as shorts, and decode reads both back as unsigned
            // 16-bit values, so a price comes back exactly only when it fits in 16 bits.
            output.putShort((short) id.length)
                    .put(id)
                    .putShort(entry.getValue().shortValue());
        }
        // The buffer was sized by wireBytes, which counts IDs in characters; the ID pattern allows
        // only ASCII, so the array is filled exactly.
        return output.array();
    }

    static Chunk decode(byte[] payload) {
        if (payload == null || payload.length < HEADER_BYTES || payload.length > MAX_BYTES) {
            throw new IllegalArgumentException("Invalid shipping price payload size");
        }
        ByteBuffer input = ByteBuffer.wrap(payload);
        long generation = input.getLong();
        int index = input.getInt();
        int chunkCount = input.getInt();
        int totalEntries = input.getInt();
        int count = input.getInt();
        // Header first, before count-scaled allocation or any entry parsing.
        validateHeader(generation, index, chunkCount, totalEntries);
        // Each entry needs at least 7 bytes: a 2-byte length, an ID of at least 3 characters such
        // as a:b as the pattern demands, and a 2-byte price. Bounding count by remaining/7 rejects
        // an inflated count before the loop runs.
        if (count < 1 || count > totalEntries || count > input.remaining() / 7) {
            throw new IllegalArgumentException("Invalid shipping price fragment entry count");
        }
        LinkedHashMap<String, Long> result = new LinkedHashMap<>();
        for (int i = 0; i < count; i++) {
            if (input.remaining() < Short.BYTES) {
                throw new IllegalArgumentException("Truncated shipping price identifier");
            }
            int length = Short.toUnsignedInt(input.getShort());
            if (length < 1 || length > MAX_ID_LENGTH
                    || input.remaining() < length + Short.BYTES) {
                throw new IllegalArgumentException("Invalid shipping price identifier length");
            }
            byte[] idBytes = new byte[length];
            input.get(idBytes);
            String id = new String(idBytes, StandardCharsets.US_ASCII);
            long price = Short.toUnsignedInt(input.getShort());
            validate(id, price);
            // A repeated ID within one chunk is rejected rather than overwriting the first.
            if (result.putIfAbsent(id, price) != null) {
                throw new IllegalArgumentException("Duplicate shipping price identifier");
            }
        }
        if (input.hasRemaining()) {
            throw new IllegalArgumentException("Trailing shipping price payload data");
        }
        return new Chunk(generation, index, chunkCount, totalEntries, result);
    }

    static int wireBytes(Map<String, Long> prices) {
        int bytes = HEADER_BYTES;
        for (String id : prices.keySet()) {
            bytes += id.length() + Integer.BYTES;
        }
        return bytes;
    }

    private static void validateHeader(long generation, int index, int chunkCount,
            int totalEntries) {
        if (generation < 1L || chunkCount < 1 || chunkCount > MAX_CHUNKS
                || index < 0 || index >= chunkCount
                || totalEntries < 1 || totalEntries > MAX_ENTRIES
                || chunkCount > totalEntries) {
            throw new IllegalArgumentException("Invalid shipping price fragment header");
        }
    }

    private static void validate(String id, Long price) {
        // An ID must be namespace:path made of lowercase letters, digits, underscore, dot and
        // hyphen, with slash also allowed in the path, so every character is single-byte ASCII.
        if (id == null || id.length() > MAX_ID_LENGTH || !ITEM_ID.matcher(id).matches()) {
            throw new IllegalArgumentException("Invalid shipping price identifier");
        }
        if (price == null || price < 1L || price > ShippingBinPrices.MAX_BASE_PRICE) {
            throw new IllegalArgumentException("Invalid shipping base price");
        }
    }
}
