// Stand-in for Minecraft 1.20.1's LootContext: the parameters of one loot roll and its random source.
package net.minecraft.world.level.storage.loot;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.storage.loot.parameters.LootContextParam;

public class LootContext {
    private final LootParams params;
    private final RandomSource random;

    private LootContext(LootParams params, RandomSource random) {
        this.params = params;
        this.random = random;
    }

    /** getParamOrNull */
    public <T> T m_78953_(LootContextParam<T> param) {
        return params.parameter(param);
    }

    /** getLevel */
    public ServerLevel m_78952_() {
        return params.level();
    }

    /** getRandom */
    public RandomSource m_230907_() {
        return random;
    }

    public static class Builder {
        private final LootParams params;

        public Builder(LootParams params) {
            this.params = params;
        }

        /** create: the roll's random source is named by the sequence (a loot table id); here a fresh one. */
        public LootContext m_287259_(ResourceLocation sequence) {
            return new LootContext(params, RandomSource.m_216327_());
        }
    }
}
