// Stand-in for Minecraft 1.20.1's LootContextParamSets: only the sets used here.
package net.minecraft.world.level.storage.loot.parameters;

import java.util.Set;

public final class LootContextParamSets {
    /** BLOCK: a broken block's loot. */
    public static final LootContextParamSet f_81421_ = new LootContextParamSet(
            Set.of(LootContextParams.f_81461_, LootContextParams.f_81460_, LootContextParams.f_81463_),
            Set.of(LootContextParams.f_81455_, LootContextParams.f_81462_));
}
