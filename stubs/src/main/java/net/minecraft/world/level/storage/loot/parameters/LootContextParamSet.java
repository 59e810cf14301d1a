// Stand-in for Minecraft 1.20.1's LootContextParamSet: the entries a kind of loot context needs and allows.
package net.minecraft.world.level.storage.loot.parameters;

import java.util.HashSet;
import java.util.Set;

public class LootContextParamSet {
    private final Set<LootContextParam<?>> required;
    private final Set<LootContextParam<?>> allowed;

    public LootContextParamSet(Set<LootContextParam<?>> required, Set<LootContextParam<?>> optional) {
        this.required = Set.copyOf(required);
        Set<LootContextParam<?>> all = new HashSet<>(required);
        all.addAll(optional);
        this.allowed = Set.copyOf(all);
    }

    /** getRequired */
    public Set<LootContextParam<?>> m_81394_() {
        return required;
    }

    /** getAllowed */
    public Set<LootContextParam<?>> m_81397_() {
        return allowed;
    }
}
