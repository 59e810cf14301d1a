// Stand-in for Easy NPC's navigation data of an NPC: only the members this mod calls.
package de.markusbordihn.easynpc.entity.easynpc.data;

import net.minecraft.core.BlockPos;

public class NavigationData {
    private BlockPos homePosition;

    public BlockPos getHomePosition() {
        return homePosition;
    }

    public void setHomePosition(BlockPos homePosition) {
        this.homePosition = homePosition;
    }
}
