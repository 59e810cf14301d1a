/*
 * Gates Immersive Engineering multiblock formation, then claims the resulting machine blocks for
 * the forming player's owner. forming checks the forges licence, the structure size, the area and
 * existing machine owners, snapshots every block state in a box around the click, and queues a
 * Pending job; any failure cancels the event. tick drains the shared pending list on later server
 * ticks, compares each snapshot with the current blocks, and records the owner for changed
 * licensed IE blocks.
 */
package fr.galvino.core;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Checks Immersive Engineering multiblock formation against the forges licence and machine ownership,
 * then records the owner of the changed IE blocks on a later server tick.
 * The IE event is reached through reflection only.
 */
public final class MultiblockOwnership {
    /**
     * before holds the block states captured at formation; tick is the server tick count at
     * queueing.
     */
    private record Pending(ServerLevel level, String owner, int tick, Map<BlockPos, BlockState> before) {}
    private static final List<Pending> pending = new ArrayList<>();

    public static void forming(PlayerEvent event) {
        if (!event.getClass().getName().equals("blusunrize.immersiveengineering.api.multiblocks.MultiblockHandler$MultiblockFormEvent")
                || !(event.getEntity() instanceof ServerPlayer player)) return;
        try {
            RegistryState state = BoubousCore.data(player).state;
            RegistryState.check(LicenseGuard.licensed(state.villages.get(BoubousCore.owner(player)), "forges"),
                    VillageText.source("text.little_village_life.server.07317c44b39a"));
            Object multiblock = event.getClass().getMethod("getMultiblock").invoke(event);
            Class<?> api = Class.forName("blusunrize.immersiveengineering.api.multiblocks.MultiblockHandler$IMultiblock");
            Vec3i size = (Vec3i) api.getMethod("getSize", Level.class).invoke(multiblock, player.m_9236_());
            // The largest dimension is used as a half-width, so the box exceeds the structure:
            // size 3×4×5 gives radius 5 and an 11-block cube, at most 33 wide at radius 16.
            int radius = Math.max(size.m_123341_(), Math.max(size.m_123342_(), size.m_123343_()));
            RegistryState.check(radius > 0 && radius <= 16, VillageText.source("text.little_village_life.server.9e1077ffb94a"));
            BlockPos center = (BlockPos) event.getClass().getMethod("getClickedBlock").invoke(event);
            BlockPos min = center.m_7918_(-radius, -radius, -radius), max = center.m_7918_(radius, radius, radius);
            ColonyAdapter.validateArea(player, min, max);
            Map<BlockPos, BlockState> before = new HashMap<>();
            for (BlockPos mutable : BlockPos.m_121940_(min, max)) {
                // The iterator reuses one mutable position, so each one is copied before being
                // kept as a map key.
                BlockPos pos = mutable.m_7949_();
                RegistryState.check(player.m_9236_().m_46805_(pos), VillageText.source("text.little_village_life.server.aea31c1dac4c"));
                String existing = state.machineOwners.get(LicenseGuard.key(player.m_9236_(), pos));
                // Every position must be loaded and either unowned or owned by the same owner; one
                // failure aborts the whole formation.
                RegistryState.check(existing == null || existing.equals(BoubousCore.owner(player)), VillageText.source("text.little_village_life.server.da998818b1fc"));
                before.put(pos, player.m_9236_().m_8055_(pos));
            }
            // Queued with the current tick so that tick handles it only later, after the formation
            // has changed the blocks.
            pending.add(new Pending(player.m_284548_(), BoubousCore.owner(player), player.f_8924_.m_129921_(), before));
        } catch (Exception error) {
            event.setCanceled(true);
            // IllegalArgumentException messages are shown to the player as is; any other error
            // gets a generic text and is also logged.
            BoubousCore.tell(player, "§c" + (error instanceof IllegalArgumentException ? error.getMessage() : VillageText.source("text.little_village_life.server.63779716b658")));
            if (!(error instanceof IllegalArgumentException)) BoubousCore.LOG.error("Cannot verify IE multiblock formation", error);
        }
    }

    public static void tick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || pending.isEmpty()) return;
        Iterator<Pending> iterator = pending.iterator();
        while (iterator.hasNext()) {
            Pending job = iterator.next();
            // A job queued on this same tick waits; it runs at the first END phase with a higher
            // tick count.
            if (job.tick >= event.getServer().m_129921_()) continue;
            // Removed before any other check, so each job is tried only once even if its licence
            // is gone or its level belongs to another server.
            iterator.remove();
            if (job.level.m_7654_() != event.getServer()) continue;
            VillageData data = VillageData.get(event.getServer());
            RegistryState.Village village = data.state.villages.get(job.owner);
            // The licence is checked again because it may have changed since queueing.
            if (!LicenseGuard.licensed(village, "forges")) continue;
            boolean changed = false;
            for (Map.Entry<BlockPos, BlockState> entry : job.before.entrySet()) {
                BlockPos pos = entry.getKey();
                if (!job.level.m_46805_(pos)) continue;
                BlockState current = job.level.m_8055_(pos);
                String id = Objects.toString(ForgeRegistries.BLOCKS.getKey(current.m_60734_()));
                // Only positions whose state changed to an immersiveengineering block with a
                // non-empty LicenseGuard.required result are claimed.
                if (current.equals(entry.getValue()) || !id.startsWith("immersiveengineering:") || LicenseGuard.required(id).isEmpty()) continue;
                String key = LicenseGuard.key(job.level, pos), existing = data.state.machineOwners.get(key);
                // An existing owner is never replaced by a different one.
                if (existing != null && !existing.equals(job.owner)) continue;
                data.state.machineOwners.put(key, job.owner); changed = true;
            }
            if (changed) data.m_77762_();
        }
    }
}
