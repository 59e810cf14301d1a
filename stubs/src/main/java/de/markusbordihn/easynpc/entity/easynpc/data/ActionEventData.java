// Stand-in for Easy NPC's action event data of an NPC: only the members this mod calls.
package de.markusbordihn.easynpc.entity.easynpc.data;

import net.minecraft.nbt.CompoundTag;

/** The NPC's actions per event (a compound keyed by event) and the permission level they run with. */
public class ActionEventData {
    private CompoundTag actionEventSet = new CompoundTag();
    private int actionPermissionLevel;

    public CompoundTag getActionEventSet() {
        return actionEventSet;
    }

    public void setActionEventSet(CompoundTag actionEventSet) {
        this.actionEventSet = actionEventSet;
    }

    public void clearActionEventSet() {
        actionEventSet = new CompoundTag();
    }

    public int getActionPermissionLevel() {
        return actionPermissionLevel;
    }

    public void setActionPermissionLevel(int actionPermissionLevel) {
        this.actionPermissionLevel = actionPermissionLevel;
    }
}
