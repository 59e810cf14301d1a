/*
 * Keeps a queue of serialized equipment entries under KEY inside a player's PlayerPersisted
 * compound, and carries that queue across when player data is replaced. enqueue appends one entry,
 * afterDelivery works out what remains of an entry after a partial hand-out, and store writes the
 * edited list back.
 */
package fr.galvino.core;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;

final class PendingEquipmentStorage {
    static final String KEY = "little_village_life_pending_equipment";

    static ListTag pending(CompoundTag forgeData) {
        return forgeData.m_128469_("PlayerPersisted").m_128437_(KEY, 10);
    }

    static void enqueue(CompoundTag forgeData, CompoundTag serializedForLater) {
        // A Count of zero or less is refused, so every queued entry has a Count of at least 1.
        if (serializedForLater.m_128451_("Count") <= 0) throw new IllegalArgumentException("Empty equipment escrow");
        ListTag pending = pending(forgeData);
        pending.add(serializedForLater.m_6426_());
        store(forgeData, pending);
    }

    /**
     * Takes the whole list and handles the empty case on its own path, so callers pass the list
     * after editing it.
     */
    static void store(CompoundTag forgeData, ListTag pending) {
        CompoundTag persisted = forgeData.m_128469_("PlayerPersisted");
        if (pending.isEmpty()) persisted.m_128473_(KEY); else persisted.m_128365_(KEY, pending);
        forgeData.m_128365_("PlayerPersisted", persisted);
    }

    /** Returns the remainder, or null once everything is delivered. */
    static CompoundTag afterDelivery(CompoundTag serializedForLater, int delivered) {
        int escrowed = serializedForLater.m_128451_("Count");
        // delivered must lie between 1 and the escrowed Count. For Count 5, delivering 5 returns
        // null, delivering 2 returns an entry with Count 3, and delivering 0 or 6 throws.
        if (delivered <= 0 || delivered > escrowed) throw new IllegalArgumentException("Invalid equipment delivery");
        if (delivered == escrowed) return null;
        CompoundTag remaining = serializedForLater.m_6426_();
        remaining.m_128344_("Count", (byte) (escrowed - delivered));
        return remaining;
    }

    static void copyForClone(CompoundTag original, CompoundTag replacement) {
        // Works from the replacement's PlayerPersisted compound and sets only its KEY entry from
        // the original queue, with an empty original queue handled on its own path.
        CompoundTag persisted = replacement.m_128469_("PlayerPersisted").m_6426_();
        ListTag originalPending = pending(original);
        if (originalPending.isEmpty()) persisted.m_128473_(KEY);
        else persisted.m_128365_(KEY, originalPending.m_6426_());
        replacement.m_128365_("PlayerPersisted", persisted);
    }

    private PendingEquipmentStorage() {}
}
