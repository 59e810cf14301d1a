/*
 * Gives shipment-tagged llamas and villagers a convoy AI driven by the shipment registry.
 * configure runs once per mob: it resets its goals and installs a FloatGoal and a ConvoyGoal. Each
 * tick the goal re-reads the shipment and resolves the companion from a stored UUID string. It
 * then picks a target: the llama follows its merchant, and the merchant heads for the buyer
 * village or for a point 24 blocks along the route. New move orders are throttled by a 10-tick
 * countdown, capped by CaravanMovement.step and snapped by ground to a dry standing block.
 */
package fr.galvino.core;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.animal.horse.Llama;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.level.pathfinder.BlockPathTypes;
import net.minecraft.world.level.pathfinder.WalkNodeEvaluator;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.VoxelShape;

/** IA légère : chaque caravanier finit son chemin terrestre, jamais de surface aquatique. */
final class CaravanNavigation {
    /**
     * Weak keys let unloaded mobs be collected, and membership marks mobs whose goals were already
     * replaced.
     */
    private static final Set<Mob> configured =
        Collections.newSetFromMap(new WeakHashMap<>());

    static void configure(Entity entity) {
        if ((!(entity instanceof Llama) && !(entity instanceof Villager))
                || entity.m_9236_().m_5776_()
                || !entity.getPersistentData().m_128441_("little_village_life_shipment"))
            return;
        Mob mob = (Mob) entity;
        if (!configured.add(mob)) return; // ne jamais empiler les Goal à chaque tick
        // Repart d'une IA vide avant d'ajouter les objectifs du convoi.
        mob.m_147272_();
        mob.m_21573_().m_26573_();
        // The FloatGoal gets the smaller priority number, so it takes precedence over the convoy
        // goal.
        mob.f_21345_.m_25352_(0, new FloatGoal(mob));
        mob.f_21345_.m_25352_(1, new ConvoyGoal(mob,
            entity.getPersistentData().m_128461_("little_village_life_shipment")));
    }

    /** Lama derrière son marchand ; marchand suivant une cible réelle ou fictive. */
    private static final class ConvoyGoal extends Goal {
        private final Mob mob;
        private final String shipment;
        /**
         * Countdown of ticks before the next move order. Zero makes the next tick issue one
         * immediately.
         */
        private int repath;
        /**
         * Hysteresis state for merchants, fed back into waitForCompanion each tick.
         */
        private boolean waiting;

        ConvoyGoal(Mob mob, String shipment) {
            this.mob = mob;
            this.shipment = shipment;
            // Claiming MOVE and LOOK keeps other goals from steering or turning the mob while the
            // convoy runs.
            m_7021_(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
        }
        private RegistryState.Shipment shipment() {
            // Re-read from the registry on every call, so this is null once the shipment is gone.
            return VillageData.get(mob.m_20194_()).state.shipments.get(shipment);
        }
        @Override public boolean m_8036_() {
            RegistryState.Shipment s = shipment();
            // Un trajet non physique n'est suivi que pendant 600 unités d'horloge après le départ.
            return s != null && s.status == RegistryState.Status.IN_TRANSIT
                && (s.physicalRoute || VillageData.get(mob.m_20194_()).state.clock - s.depart < 600);
        }
        @Override public boolean m_8045_() { return m_8036_(); }
        @Override public boolean m_183429_() { return true; }
        @Override public void m_8041_() {
            mob.m_21573_().m_26573_();
            repath = 0;
            // Resetting to zero means the first tick after reactivation decrements to -1 and
            // repaths at once.
            waiting = false;
        }
        @Override public void m_8037_() {
            RegistryState state = VillageData.get(mob.m_20194_()).state;
            RegistryState.Shipment s = state.shipments.get(shipment);
            if (s == null) return;
            ServerLevel world = (ServerLevel) mob.m_9236_();
            Entity companion = CaravanNavigation.entity(world,
                mob instanceof Llama ? s.courierEntityId : s.visualEntityId);
            if (companion == null || !companion.m_6084_()) { mob.m_21573_().m_26573_(); return; }
            // Horizontal separation only, so height differences never trigger waiting or stopping.
            double distance = Math.hypot(mob.m_20185_() - companion.m_20185_(),
                mob.m_20189_() - companion.m_20189_());
            mob.m_21563_().m_24960_(companion, 20, 20);
            double tx, tz;
            if (mob instanceof Llama) {
                // Le lama suit son marchand et s'arrête à courte distance.
                if (distance <= CaravanMovement.FOLLOW_DISTANCE) {
                    mob.m_21573_().m_26573_(); repath = 0; return;
                }
                tx = companion.m_20185_(); tz = companion.m_20189_();
            } else {
                // Le marchand attend son lama s'il s'est trop éloigné.
                waiting = CaravanMovement.waitForCompanion(waiting, distance);
                if (waiting) { mob.m_21573_().m_26573_(); repath = 0; return; }
                RegistryState.Village from = state.villages.get(s.seller);
                RegistryState.Village to = state.villages.get(s.buyer);
                // A missing village leaves any current path untouched rather than stopping it.
                if (from == null || to == null) return;
                if (s.physicalRoute) {
                    // Le marchand s'arrête près du centre du village acheteur.
                    tx = to.x + .5; tz = to.z + .5;
                    if (Math.hypot(mob.m_20185_() - tx, mob.m_20189_() - tz)
                            <= CaravanMovement.RESUME_DISTANCE) {
                        mob.m_21573_().m_26573_(); repath = 0; return;
                    }
                } else {
                    double dx = to.x - from.x, dz = to.z - from.z;
                    // Math.max avoids dividing by zero when both villages share a position.
                    // Example: seller (0,0), buyer (100,0) gives target (24.5, 0.5).
                    double length = Math.max(1, Math.hypot(dx, dz));
                    tx = from.x + dx / length * 24 + .5;
                    tz = from.z + dz / length * 24 + .5;
                }
            }
            // Only repath every 10 ticks, unless the m_26571_ check on the current path passes
            // first.
            if (--repath > 0 && !mob.m_21573_().m_26571_()) return;
            repath = 10;
            CaravanMovement.Point next = CaravanMovement.step(mob.m_20185_(), mob.m_20189_(), tx, tz);
            // On exige une position debout réelle près du pas suivant.
            BlockPos safe = CaravanNavigation.ground(world, mob,
                BlockPos.m_274561_(next.x(), mob.m_20186_(), next.z()));
            // repath stays at 10, so the search is retried after the countdown.
            if (safe == null) { mob.m_21573_().m_26573_(); return; }
            // Le lama avance plus vite pour rattraper son marchand.
            mob.m_21573_().m_26519_(safe.m_123341_() + .5, safe.m_123342_(),
                safe.m_123343_() + .5, mob instanceof Llama ? 2.1 : .7);
        }
    }

    private static Entity entity(ServerLevel world, String id) {
        // Null, blank or malformed ids all yield null instead of throwing.
        if (id == null || id.isBlank()) return null;
        try { return world.m_8791_(UUID.fromString(id)); }
        catch (IllegalArgumentException invalid) { return null; }
    }

    /** Cherche autour d'un point une position debout au sec ; l'eau est refusée. */
    static BlockPos ground(ServerLevel world, Mob mob, BlockPos preferred) {
        // Vertical offsets ordered nearest first, alternating down and up.
        int[] dy = {0, -1, 1, -2, 2, -3, 3, -4};
        // Searches rings of Chebyshev radius 0 to 2, all heights per ring, for at most 200
        // candidates.
        for (int r = 0; r <= 2; r++) for (int y : dy) for (int x = -r; x <= r; x++)
            for (int z = -r; z <= r; z++) {
                // Keeps only the ring's border so inner cells are not rechecked.
                if (Math.max(Math.abs(x), Math.abs(z)) != r) continue;
                BlockPos pos = preferred.m_7918_(x, y, z);
                if (!world.m_46805_(pos) || !world.m_6425_(pos).m_76178_()
                        || !world.m_6425_(pos.m_7494_()).m_76178_()) continue;
                VoxelShape support = world.m_8055_(pos.m_7495_()).m_60812_(world, pos.m_7495_());
                // The block below must have a non-empty collision shape whose top lies above 0 and
                // at most 1.
                if (support.m_83281_() || support.m_83297_(Direction.Axis.Y) <= 0
                        || support.m_83297_(Direction.Axis.Y) > 1) continue;
                BlockPathTypes type = WalkNodeEvaluator.m_77604_(world, pos.m_122032_());
                if (type != BlockPathTypes.WALKABLE && type != BlockPathTypes.DOOR_OPEN
                        && type != BlockPathTypes.RAIL) continue;
                double collisionY = WalkNodeEvaluator.m_77611_(world, pos);
                // Shifts the mob's box so it is centred on the block at the computed standing
                // height.
                AABB placed = mob.m_20191_().m_82386_(pos.m_123341_() + .5 - mob.m_20185_(),
                    collisionY - mob.m_20186_(), pos.m_123343_() + .5 - mob.m_20189_());
                // Vérifie la boîte de collision du mob déplacée sur cette position.
                if (world.m_45756_(mob, placed)) return pos;
            }
        // Null when no candidate passes every check.
        return null;
    }
}
