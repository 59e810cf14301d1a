// Stand-in for Minecraft 1.20.1's Advancement: only the members this mod calls.
package net.minecraft.advancements;

import java.util.Set;
import net.minecraft.resources.ResourceLocation;

/** An advancement read from data: its id and the names of the criteria that complete it. */
public class Advancement {
    private final ResourceLocation id;
    private final Set<String> criteria;

    public Advancement(ResourceLocation id, Set<String> criteria) {
        this.id = id;
        this.criteria = Set.copyOf(criteria);
    }

    /** getId */
    public ResourceLocation m_138327_() {
        return id;
    }

    public Set<String> getCriteria() {
        return criteria;
    }

    @Override
    public String toString() {
        return "Advancement{id=" + id + ", criteria=" + criteria + "}";
    }
}
