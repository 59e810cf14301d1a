// Stand-in for Minecraft 1.20.1's LookControl: only the members this mod calls.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;

/** Turns the mob's head (here its whole body) toward what it was told to look at. */
public class LookControl {
    private final Mob mob;
    private Entity target;
    private float maxYaw, maxPitch;

    public LookControl(Mob mob) { this.mob = mob; }

    /** setLookAt(entity, max yaw change, max pitch change) for this tick. */
    public void m_24960_(Entity entity, float maxYaw, float maxPitch) {
        this.target = entity;
        this.maxYaw = maxYaw;
        this.maxPitch = maxPitch;
    }

    public void tick() {
        if (target == null) return;
        double dx = target.m_20185_() - mob.m_20185_(), dz = target.m_20189_() - mob.m_20189_();
        double dy = target.m_20186_() + target.m_20192_() - (mob.m_20186_() + mob.m_20192_());
        float yaw = (float) Math.toDegrees(Math.atan2(dz, dx)) - 90.0F;
        float pitch = (float) -Math.toDegrees(Math.atan2(dy, Math.sqrt(dx * dx + dz * dz)));
        mob.m_146922_(approach(mob.m_146908_(), yaw, maxYaw));
        mob.m_146926_(approach(mob.m_146909_(), pitch, maxPitch));
        target = null;
    }

    private static float approach(float from, float to, float max) {
        float delta = ((to - from) % 360 + 540) % 360 - 180;
        return from + Math.max(-max, Math.min(max, delta));
    }
}
