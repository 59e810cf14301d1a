// Stand-in for Minecraft 1.20.1's FlatLevelGeneratorSettings: only the members this mod calls.
package net.minecraft.world.level.levelgen.flat;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.HolderGetter;
import net.minecraft.world.level.block.Blocks;

/** The layers of a flat world, bottom first. */
public class FlatLevelGeneratorSettings {
    private final List<FlatLayerInfo> layers = new ArrayList<>();

    /** getDefault: bedrock, two dirt, grass. */
    public static FlatLevelGeneratorSettings m_254980_(HolderGetter<?> biomes, HolderGetter<?> structureSets, HolderGetter<?> placedFeatures) {
        FlatLevelGeneratorSettings settings = new FlatLevelGeneratorSettings();
        settings.layers.add(new FlatLayerInfo(1, Blocks.f_50752_));
        settings.layers.add(new FlatLayerInfo(2, Blocks.f_50493_));
        settings.layers.add(new FlatLayerInfo(1, Blocks.f_50440_));
        settings.m_70403_();
        return settings;
    }

    /** getLayersInfo: editable. */
    public List<FlatLayerInfo> m_70401_() {
        return layers;
    }

    /** updateLayers: nothing is derived from the layers here. */
    public void m_70403_() {
    }
}
