// Stand-in for Minecraft 1.20.1's WrappedGoal: only the members this mod calls.
package net.minecraft.world.entity.ai.goal;

/** A goal of a GoalSelector and whether it runs. */
public class WrappedGoal {
    private final Goal goal;
    private final boolean running;

    WrappedGoal(Goal goal, boolean running) {
        this.goal = goal;
        this.running = running;
    }

    /** isRunning */
    public boolean m_7620_() {
        return running;
    }

    /** getGoal */
    public Goal m_26015_() {
        return goal;
    }
}
