// Stand-in for Minecraft 1.20.1's Registries: only the members this mod calls.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.levelgen.presets.WorldPreset;
import net.minecraft.world.level.material.Fluid;

public final class Registries {
    /** BLOCK */
    public static final ResourceKey<Registry<Block>> f_256747_ = key("block");
    /** DIMENSION */
    public static final ResourceKey<Registry<Level>> f_256858_ = key("dimension");
    public static final ResourceKey<Registry<Fluid>> FLUID = key("fluid");
    /** CREATIVE_MODE_TAB */
    public static final ResourceKey<Registry<CreativeModeTab>> f_279569_ = key("creative_mode_tab");

    /** WORLD_PRESET */
    public static final ResourceKey<Registry<WorldPreset>> f_256729_ = key("worldgen/world_preset");
    /** BIOME, STRUCTURE_SET, PLACED_FEATURE: registries only named here (no world generation). */
    public static final ResourceKey<Registry<Object>> f_256952_ = key("worldgen/biome");
    /**
     * Typed as registries of Object here, whereas Minecraft's biome, structure set and placed
     * feature keys carry Biome, StructureSet and PlacedFeature as element types.
     */
    public static final ResourceKey<Registry<Object>> f_256998_ = key("worldgen/structure_set");
    public static final ResourceKey<Registry<Object>> f_256988_ = key("worldgen/placed_feature");

    private static <T> ResourceKey<Registry<T>> key(String name) {
        return ResourceKey.createRegistryKey(new ResourceLocation("minecraft", name));
    }
}
