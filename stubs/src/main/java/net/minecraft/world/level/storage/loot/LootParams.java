// Stand-in for Minecraft 1.20.1's LootParams: the level and the entries a loot roll reads.
package net.minecraft.world.level.storage.loot;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.storage.loot.parameters.LootContextParam;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSet;

public class LootParams {
    private final ServerLevel level;
    private final Map<LootContextParam<?>, Object> params;

    private LootParams(ServerLevel level, Map<LootContextParam<?>, Object> params) {
        this.level = level;
        this.params = Collections.unmodifiableMap(params);
    }

    public ServerLevel level() {
        return level;
    }

    /** The entry, or null when absent. */
    @SuppressWarnings("unchecked")
    public <T> T parameter(LootContextParam<T> param) {
        return (T) params.get(param);
    }

    public static class Builder {
        private final ServerLevel level;
        private final Map<LootContextParam<?>, Object> params = new HashMap<>();

        public Builder(ServerLevel level) {
            this.level = level;
        }

        /** withParameter */
        public <T> Builder m_287286_(LootContextParam<T> param, T value) {
            params.put(param, value);
            return this;
        }

        /** withOptionalParameter: a null value leaves the entry out. */
        public <T> Builder m_287289_(LootContextParam<T> param, T value) {
            if (value == null) params.remove(param);
            else params.put(param, value);
            return this;
        }

        /** create: every required entry must be there, and none outside the set. */
        public LootParams m_287235_(LootContextParamSet set) {
            for (LootContextParam<?> param : params.keySet()) {
                // Each check throws at the first offending parameter and names only that one,
                // unlike Minecraft, which names every extra or missing parameter in its message.
                if (!set.m_81397_().contains(param)) throw new IllegalArgumentException("Parameters not allowed in this parameter set: " + param);
            }
            for (LootContextParam<?> param : set.m_81394_()) {
                if (!params.containsKey(param)) throw new IllegalArgumentException("Missing required parameters: " + param);
            }
            return new LootParams(level, new HashMap<>(params));
        }
    }
}
