package fr.galvino.core;

import java.util.Objects;

/**
 * The player and village a depot or bin menu was opened for. The menu stays usable only by that
 * player, for that same village, while the village's buildings still stand.
 */
public final class VillageInventorySession {
    private final String playerId;
    private final String ownerId;

    public VillageInventorySession(String playerId, String ownerId) {
        this.playerId = playerId;
        this.ownerId = ownerId;
    }

    public boolean permits(String playerId, String ownerId, boolean buildingsStillThere) {
        return buildingsStillThere && Objects.equals(this.playerId, playerId) && Objects.equals(this.ownerId, ownerId);
    }
}
