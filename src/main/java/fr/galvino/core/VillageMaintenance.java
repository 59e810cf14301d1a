/*
 * Runs a periodic pass over every registered village and screens tagged entities as they join a
 * level. For each village it refreshes colony and objective data, then resolves the village's
 * dimension. It drops recorded counters and lanterns whose block is gone, and updates each
 * resident entity found, unhousing it when its bed is missing. The registry is flagged for saving
 * at the end of every pass, since all changes are made in place on the loaded state.
 */
package fr.galvino.core;

import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;

public final class VillageMaintenance {
    public static void tick(MinecraftServer server) {
        VillageData d = VillageData.get(server);
        for (RegistryState.Village v : d.state.villages.values()) {
            ColonyAdapter.refresh(server, v);
            Objectives.refresh(v);
            // The level is looked up from the stored dimension id; when it is absent, building and
            // resident checks are skipped, but both refreshes have already run.
            ServerLevel level = server.m_129880_(ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation(v.dimension)));
            if (level == null) continue;
            Iterator<Map.Entry<String, String>> entries = v.buildings.entrySet().iterator();
            while (entries.hasNext()) {
                Map.Entry<String, String> entry = entries.next();
                // Because of precedence, an entry is skipped when its value is neither type, or
                // its key lacks the "dimension|" prefix. For example,
                // "minecraft:overworld|10,64,-3" leaves "10,64,-3" after the prefix.
                if (!entry.getValue().equals("comptoir") && !entry.getValue().equals("lanterne") || !entry.getKey().startsWith(v.dimension + "|")) continue;
                String[] xyz = entry.getKey().substring(v.dimension.length() + 1).split(",");
                try {
                    // Keys without exactly three parts, or with non-numeric parts, are skipped and
                    // stay in the map.
                    if (xyz.length != 3) continue;
                    BlockPos pos = new BlockPos(Integer.parseInt(xyz[0]), Integer.parseInt(xyz[1]), Integer.parseInt(xyz[2]));
                    // Removal goes through the iterator, since removing from the map during
                    // iteration would break it. The expected block depends on whether the entry is
                    // a counter or a lantern.
                    if (level.m_46805_(pos) && !level.m_8055_(pos).m_60713_(entry.getValue().equals("comptoir") ? BoubousCore.COMPTOIR.get() : BoubousCore.LANTERNE.get())) entries.remove();
                } catch (NumberFormatException ignored) {}
            }
            // Only residents whose entity is currently in this level as a `Mob` are touched; the
            // others are left as recorded.
            for (RegistryState.Resident resident : v.residents.values()) {
                Entity found = level.m_8791_(UUID.fromString(resident.entityId));
                if (found instanceof Mob npc) {
                    npc.m_21530_();
                    npc.m_20331_(true);
                    if (resident.housed) {
                        BlockPos bed = new BlockPos(resident.x, resident.y, resident.z);
                        // When the stored bed position no longer holds a block of that tag, nor
                        // stands on the resident's own foyer, the resident becomes unhoused and its
                        // home moves to where it stands.
                        if (level.m_46805_(bed) && !level.m_8055_(bed).m_204336_(BlockTags.f_13038_)
                                && !(level.m_7702_(bed.m_7495_()) instanceof ResidentFoyerBlockEntity foyer
                                        && resident.role.equals(foyer.role()) && v.owner.equals(foyer.owner()))) {
                            resident.housed = false;
                            // The new home is the resident's current block position.
                            NativeResidents.setHome(npc, npc.m_20183_());
                        }
                    }
                }
            }
        }
        d.m_77762_();
    }

    /**
     * Runs only on the server side and only for entities carrying the owner tag; the village and
     * resident are looked up from the owner and role tags, and a missing village counts as a
     * missing resident.
     */
    public static void residentJoin(EntityJoinLevelEvent e) {
        if (!e.getLevel().m_5776_() && e.getEntity().getPersistentData().m_128441_("little_village_life_owner")) {
            CompoundTag tag = e.getEntity().getPersistentData();
            RegistryState.Village v = VillageData.get(e.getLevel().m_7654_()).state.villages.get(tag.m_128461_("little_village_life_owner"));
            RegistryState.Resident resident = v == null ? null : v.residents.get(tag.m_128461_("little_village_life_role"));
            // Refuse l'entrée d'une entité qui n'est pas le résident enregistré pour ce rôle.
            if (resident == null || !resident.entityId.equals(e.getEntity().m_20148_().toString())) e.setCanceled(true);
        }
    }
}
