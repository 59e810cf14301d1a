// Stand-in for Minecraft 1.20.1's PathNavigation: only the members this mod calls.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Mob;

/**
 * Walks its mob in a straight line toward the target, 0.25 blocks times the speed modifier each
 * tick, turning it to face the way it goes. There is no path search.
 */
public class PathNavigation {
    public static final double BLOCKS_PER_TICK = 0.25;
    private final Mob mob;
    private double targetX, targetY, targetZ, speed;
    private boolean moving;

    public PathNavigation(Mob mob) { this.mob = mob; }

    /** moveTo(x, y, z, speed): true when a walk toward the point has started. */
    public boolean m_26519_(double x, double y, double z, double speed) {
        targetX = x; targetY = y; targetZ = z;
        this.speed = speed;
        moving = speed > 0;
        return moving;
    }

    /** stop */
    public void m_26573_() { moving = false; }

    /** getPath: the walk under way (to its target), or null. */
    public net.minecraft.world.level.pathfinder.Path m_26570_() {
        return moving ? new net.minecraft.world.level.pathfinder.Path() : null;
    }

    /** isDone */
    public boolean m_26571_() { return !moving; }

    /** Moves the mob one step; arriving at the target ends the walk. */
    public void tick() {
        if (!moving) return;
        double dx = targetX - mob.m_20185_(), dy = targetY - mob.m_20186_(), dz = targetZ - mob.m_20189_();
        double distance = Math.sqrt(dx * dx + dy * dy + dz * dz);
        double step = BLOCKS_PER_TICK * speed;
        if (distance <= step) {
            mob.m_6034_(targetX, targetY, targetZ);
            moving = false;
        } else {
            double f = step / distance;
            mob.m_6034_(mob.m_20185_() + dx * f, mob.m_20186_() + dy * f, mob.m_20189_() + dz * f);
        }
        if (dx != 0 || dz != 0) mob.m_146922_((float) Math.toDegrees(Math.atan2(dz, dx)) - 90.0F);
    }
}
