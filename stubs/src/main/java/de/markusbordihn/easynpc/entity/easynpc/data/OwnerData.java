// Stand-in for Easy NPC's owner data of an NPC: only the members this mod calls.
package de.markusbordihn.easynpc.entity.easynpc.data;

import java.util.UUID;

public class OwnerData {
    private UUID owner;

    public UUID getNPCOwnerUUID() {
        return owner;
    }

    public void setNPCOwnerUUID(UUID owner) {
        this.owner = owner;
    }
}
