/*
 * Collects the chunks of one catalog generation and yields the full map once every chunk has
 * arrived and the totals agree. A newer generation discards any partial data, and an older
 * generation is ignored. An inconsistent chunk discards the data but keeps newestGeneration, so
 * later chunks of that generation are dropped until a newer generation begins. The map is also
 * discarded after completion, so resends of a finished generation yield nothing.
 */
package fr.galvino.core;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

/** Server-to-client shipping payload reconstruction across snapshot boundaries. */
final class ShippingPriceAssembly {
    private long newestGeneration;
    private Map<Integer, ShippingPricePayload.Chunk> chunks;
    private int chunkCount;
    private Map<String, Long> pending;
    private int totalEntries;
    private int receivedChunks;
    private int receivedBytes;

    Optional<Map<String, Long>> accept(ShippingPricePayload.Chunk chunk) {
        if (chunk.generation() < newestGeneration) {
            return Optional.empty();
        }
        if (chunk.generation() > newestGeneration) {
            discard();
            newestGeneration = chunk.generation();
            chunks = new HashMap<>();
            chunkCount = chunk.chunkCount();
            pending = new LinkedHashMap<>();
            totalEntries = chunk.totalEntries();
        }
        if (pending == null) {
            return Optional.empty();
        }
        // Wire fields must agree before any generation-indexed chunk slot is touched.
        if (chunk.chunkCount() != chunkCount || chunk.totalEntries() != totalEntries
                || chunkCount < 1 || chunk.index() < 0 || chunk.index() >= chunkCount) {
            return reject();
        }
        ShippingPricePayload.Chunk previous = chunks.get(chunk.index());
        if (previous != null) {
            // An identical resend is ignored, but a different chunk at an already filled index
            // voids the generation.
            return previous.equals(chunk) ? Optional.empty() : reject();
        }
        int newBytes = receivedBytes + ShippingPricePayload.wireBytes(chunk.prices());
        // For example, with 10 total entries and 6 pending, a chunk of 5 makes 11 and voids the
        // generation. The byte total is also capped across all chunks.
        if (pending.size() + chunk.prices().size() > totalEntries
                || newBytes > ShippingPricePayload.MAX_CATALOGUE_BYTES) {
            return reject();
        }
        // The same item arriving in two chunks voids the generation.
        for (String item : chunk.prices().keySet()) {
            if (pending.containsKey(item)) {
                return reject();
            }
        }
        pending.putAll(chunk.prices());
        chunks.put(chunk.index(), chunk);
        receivedBytes = newBytes;
        receivedChunks++;
        if (receivedChunks != chunkCount) {
            return Optional.empty();
        }
        // Every chunk has arrived, but the entry count differs from what was announced.
        if (pending.size() != totalEntries) {
            return reject();
        }
        Map<String, Long> complete = Collections.unmodifiableMap(pending);
        discard();
        return Optional.of(complete);
    }

    /**
     * After reset, any chunk with a positive generation starts a fresh assembly.
     */
    void reset() {
        discard();
        newestGeneration = 0L;
    }

    private Optional<Map<String, Long>> reject() {
        discard();
        return Optional.empty();
    }

    private void discard() {
        chunks = null; pending = null; receivedBytes = 0; receivedChunks = 0; totalEntries = 0; chunkCount = 0;
    }
}
