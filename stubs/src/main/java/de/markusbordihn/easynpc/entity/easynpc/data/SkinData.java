// Stand-in for Easy NPC's skin data of an NPC: only the members this mod calls.
package de.markusbordihn.easynpc.entity.easynpc.data;

import de.markusbordihn.easynpc.data.skin.SkinDataEntry;

public class SkinData {
    private SkinDataEntry skinDataEntry;

    public SkinData(SkinDataEntry skinDataEntry) {
        this.skinDataEntry = skinDataEntry;
    }

    public SkinDataEntry getSkinDataEntry() {
        return skinDataEntry;
    }

    public void setSkinDataEntry(SkinDataEntry skinDataEntry) {
        this.skinDataEntry = skinDataEntry;
    }
}
