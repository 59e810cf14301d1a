// Stand-in for Easy NPC's humanoid NPC entity (easy_npc:humanoid): keeps its NPC data and saves it.
package de.markusbordihn.easynpc.entity.easynpc.npc;

import java.util.UUID;

import de.markusbordihn.easynpc.data.skin.SkinDataEntry;
import de.markusbordihn.easynpc.data.skin.SkinType;
import de.markusbordihn.easynpc.entity.easynpc.EasyNPC;
import de.markusbordihn.easynpc.entity.easynpc.data.ActionEventData;
import de.markusbordihn.easynpc.entity.easynpc.data.NavigationData;
import de.markusbordihn.easynpc.entity.easynpc.data.OwnerData;
import de.markusbordihn.easynpc.entity.easynpc.data.SkinData;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;

/**
 * Saved under "Owner", "SkinData", "Home" and "ActionData" {ActionEventSet, ActionPermissionLevel};
 * the "EntityAttribute", "ObjectiveData" and "DialogData" compounds are kept as given.
 */
public class Humanoid extends PathfinderMob implements EasyNPC<Humanoid> {
    /**
     * These compounds are only copied back on save and nothing here acts on them, whereas Easy NPC
     * builds the NPC's attributes, goals and dialogs from them.
     */
    private static final String[] KEPT = {"EntityAttribute", "ObjectiveData", "DialogData"};

    private final SkinData skinData = new SkinData(new SkinDataEntry("", "", new UUID(0L, 0L), SkinType.DEFAULT, false, "", 0L));
    private final OwnerData ownerData = new OwnerData();
    /**
     * Actions are only stored and saved; no event runs them here, while Easy NPC runs them, on
     * interaction for one, at the stored permission level.
     */
    private final ActionEventData actionEventData = new ActionEventData();
    private final NavigationData navigationData = new NavigationData();
    private final CompoundTag kept = new CompoundTag();

    public Humanoid(EntityType<? extends Humanoid> type, Level level) {
        super(type, level);
    }

    @Override
    public SkinData getEasyNPCSkinData() {
        return skinData;
    }

    @Override
    public OwnerData getEasyNPCOwnerData() {
        return ownerData;
    }

    @Override
    public ActionEventData getEasyNPCActionEventData() {
        return actionEventData;
    }

    @Override
    public NavigationData getEasyNPCNavigationData() {
        return navigationData;
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        if (ownerData.getNPCOwnerUUID() != null) tag.m_128362_("Owner", ownerData.getNPCOwnerUUID());
        tag.m_128365_("SkinData", skinData.getSkinDataEntry().write(new CompoundTag()));
        BlockPos home = navigationData.getHomePosition();
        if (home != null) {
            CompoundTag pos = new CompoundTag();
            pos.m_128405_("X", home.m_123341_());
            pos.m_128405_("Y", home.m_123342_());
            pos.m_128405_("Z", home.m_123343_());
            tag.m_128365_("Home", pos);
        }
        CompoundTag action = new CompoundTag();
        action.m_128365_("ActionEventSet", actionEventData.getActionEventSet().m_6426_());
        action.m_128405_("ActionPermissionLevel", actionEventData.getActionPermissionLevel());
        tag.m_128365_("ActionData", action);
        for (String key : KEPT) if (kept.m_128441_(key)) tag.m_128365_(key, kept.m_128469_(key).m_6426_());
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        ownerData.setNPCOwnerUUID(tag.m_128441_("Owner") ? tag.m_128342_("Owner") : null);
        if (tag.m_128441_("SkinData")) skinData.setSkinDataEntry(SkinDataEntry.read(tag.m_128469_("SkinData")));
        if (tag.m_128441_("Home")) {
            CompoundTag pos = tag.m_128469_("Home");
            navigationData.setHomePosition(new BlockPos(pos.m_128451_("X"), pos.m_128451_("Y"), pos.m_128451_("Z")));
        }
        if (tag.m_128441_("ActionData")) {
            CompoundTag action = tag.m_128469_("ActionData");
            actionEventData.setActionEventSet(action.m_128469_("ActionEventSet").m_6426_());
            actionEventData.setActionPermissionLevel(action.m_128451_("ActionPermissionLevel"));
        }
        for (String key : KEPT) if (tag.m_128441_(key)) kept.m_128365_(key, tag.m_128469_(key).m_6426_());
    }
}
