// Stand-in for Forge 47's ForgeEventFactory: only the members this mod calls.
package net.minecraftforge.event;

import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.util.BlockSnapshot;
import net.minecraftforge.event.entity.living.MobSpawnEvent;
import net.minecraftforge.event.level.BlockEvent;

public class ForgeEventFactory {
    /** Posts an EntityPlaceEvent for the block now at the snapshot's position; true when a listener cancelled it. */
    public static boolean onBlockPlace(Entity entity, BlockSnapshot blockSnapshot, Direction direction) {
        return MinecraftForge.EVENT_BUS.post(new BlockEvent.EntityPlaceEvent(blockSnapshot.getLevel(),
                blockSnapshot.getPos(), blockSnapshot.getLevel().m_8055_(blockSnapshot.getPos()), entity));
    }

    /**
     * What spawning code calls instead of the mob's finalizeSpawn: posts FinalizeSpawn, then runs the
     * mob's finalizeSpawn unless a listener cancelled it (the group data is then returned unchanged).
     */
    public static SpawnGroupData onFinalizeSpawn(Mob mob, ServerLevelAccessor level, DifficultyInstance difficulty,
            MobSpawnType spawnType, SpawnGroupData spawnData, CompoundTag spawnTag) {
        if (MinecraftForge.EVENT_BUS.post(new MobSpawnEvent.FinalizeSpawn(mob, level, spawnType))) return spawnData;
        return mob.m_6518_(level, difficulty, spawnType, spawnData, spawnTag);
    }
}
