// Stand-in for Easy NPC's EasyNPC: only the members this mod calls.
package de.markusbordihn.easynpc.entity.easynpc;

import de.markusbordihn.easynpc.entity.easynpc.data.ActionEventData;
import de.markusbordihn.easynpc.entity.easynpc.data.NavigationData;
import de.markusbordihn.easynpc.entity.easynpc.data.OwnerData;
import de.markusbordihn.easynpc.entity.easynpc.data.SkinData;
import net.minecraft.world.entity.PathfinderMob;

/** An Easy NPC body of entity class E, with its data parts. */
public interface EasyNPC<E extends PathfinderMob> {
    SkinData getEasyNPCSkinData();

    OwnerData getEasyNPCOwnerData();

    ActionEventData getEasyNPCActionEventData();

    NavigationData getEasyNPCNavigationData();
}
