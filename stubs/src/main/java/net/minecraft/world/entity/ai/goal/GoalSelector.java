// Stand-in for Minecraft 1.20.1's GoalSelector: only the members this mod calls.
package net.minecraft.world.entity.ai.goal;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

/**
 * Runs a mob's goals by priority (lower first). A goal starts when it can be used and none of its
 * flags is held by a running goal of equal or better priority; a running goal stops when it can
 * no longer continue or a better goal needs one of its flags.
 */
public class GoalSelector {
    private final List<Entry> entries = new ArrayList<>();

    /** addGoal */
    public void m_25352_(int priority, Goal goal) {
        int at = 0;
        while (at < entries.size() && entries.get(at).priority <= priority) at++;
        entries.add(at, new Entry(priority, goal));
    }

    /** Stops and drops every goal. */
    public void removeAllGoals() {
        for (Entry entry : entries) if (entry.running) entry.goal.m_8041_();
        entries.clear();
    }

    /**
     * With full set, goals are stopped and started, then every running goal ticks; otherwise only
     * running goals that need every tick do.
     */
    public void tick(boolean full) {
        if (full) {
            for (Entry entry : entries)
                if (entry.running && !entry.goal.m_8045_()) { entry.running = false; entry.goal.m_8041_(); }
            EnumSet<Goal.Flag> held = EnumSet.noneOf(Goal.Flag.class);
            for (Entry entry : new ArrayList<>(entries)) {
                EnumSet<Goal.Flag> flags = entry.goal.m_7684_();
                boolean blocked = flags.stream().anyMatch(held::contains);
                if (entry.running && blocked) { entry.running = false; entry.goal.m_8041_(); }
                else if (!entry.running && !blocked && entry.goal.m_8036_()) { entry.running = true; entry.goal.m_8056_(); }
                if (entry.running) held.addAll(flags);
            }
        }
        for (Entry entry : new ArrayList<>(entries))
            if (entry.running && (full || entry.goal.m_183429_())) entry.goal.m_8037_();
    }

    /** getAvailableGoals: every goal as it stands now, by priority. */
    public java.util.Set<WrappedGoal> m_148105_() {
        java.util.Set<WrappedGoal> goals = new java.util.LinkedHashSet<>();
        for (Entry entry : entries) goals.add(new WrappedGoal(entry.goal, entry.running));
        return goals;
    }

    private static final class Entry {
        final int priority;
        final Goal goal;
        boolean running;

        Entry(int priority, Goal goal) {
            this.priority = priority;
            this.goal = goal;
        }
    }
}
