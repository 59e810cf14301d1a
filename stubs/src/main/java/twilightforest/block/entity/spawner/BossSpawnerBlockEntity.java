// Stand-in for Twilight Forest's BossSpawnerBlockEntity: once a player comes near, it spawns its boss and turns to air.
package twilightforest.block.entity.spawner;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.event.ForgeEventFactory;
import twilightforest.TwilightForestMod;

public class BossSpawnerBlockEntity extends BlockEntity {
    public static final double RANGE = 16.0;
    private final EntityType<? extends Mob> boss;

    public BossSpawnerBlockEntity(BlockPos pos, BlockState state, EntityType<? extends Mob> boss) {
        // This stub always passes the Naga spawner's block entity type, whatever boss it is given,
        // while Twilight Forest's own spawner takes the block entity type from each boss's
        // spawner.
        super(TwilightForestMod.NAGA_SPAWNER_ENTITY.get(), pos, state);
        this.boss = boss;
    }

    public static void tick(Level level, BlockPos pos, BlockState state, BossSpawnerBlockEntity spawner) {
        if (level instanceof ServerLevel server && server.m_6907_().stream().anyMatch(player -> player.m_20275_(
                pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5) <= RANGE * RANGE) && spawner.spawnMyBoss(server)) {
            server.m_7471_(pos, false);
        }
    }

    /** Spawns the boss on top of the spawner, finalized as a SPAWNER spawn. */
    protected boolean spawnMyBoss(ServerLevel level) {
        Mob mob = boss.m_20615_(level);
        BlockPos pos = m_58899_();
        mob.m_7678_(pos.m_123341_() + 0.5, pos.m_123342_() + 1, pos.m_123343_() + 0.5, 0.0F, 0.0F);
        ForgeEventFactory.onFinalizeSpawn(mob, level, level.m_6436_(pos), MobSpawnType.SPAWNER, null, null);
        return level.m_7967_(mob);
    }
}
