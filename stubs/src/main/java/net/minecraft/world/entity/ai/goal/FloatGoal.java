// Stand-in for Minecraft 1.20.1's FloatGoal: only the members this mod calls.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

import net.minecraft.world.entity.Mob;

/** Keeps the mob's head above a fluid: while its feet are in one it rises a little each tick. */
public class FloatGoal extends Goal {
    private final Mob mob;

    public FloatGoal(Mob mob) {
        this.mob = mob;
        m_7021_(EnumSet.of(Flag.JUMP));
    }

    @Override public boolean m_8036_() { return mob.m_20069_(); }

    @Override public boolean m_183429_() { return true; }

    @Override public void m_8037_() {
        mob.m_6034_(mob.m_20185_(), mob.m_20186_() + 0.04, mob.m_20189_());
    }
}
