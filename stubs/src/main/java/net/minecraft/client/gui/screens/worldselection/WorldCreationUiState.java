// Stand-in for Minecraft 1.20.1's WorldCreationUiState: only the members this mod calls.
package net.minecraft.client.gui.screens.worldselection;

import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.world.level.levelgen.WorldDimensions;
import net.minecraft.world.level.levelgen.presets.WorldPreset;

/** The choices on the world creation screen. */
public class WorldCreationUiState {
    public enum SelectedGameMode { SURVIVAL, HARDCORE, CREATIVE, DEBUG }

    /** A world type the player can pick. */
    public record WorldTypeEntry(Holder<WorldPreset> preset) {
    }

    private WorldCreationContext settings = new WorldCreationContext(new RegistryAccess.Frozen() { }, new WorldDimensions(null));
    private String name = "New World";

    /** setName */
    public void m_267649_(String name) {
        this.name = name;
    }

    /** setGameMode */
    public void m_267616_(SelectedGameMode mode) {
    }

    /** setAllowCheats */
    public void m_267601_(boolean allow) {
    }

    /** setGenerateStructures */
    public void m_267770_(boolean generate) {
    }

    /** setBonusChest */
    public void m_267666_(boolean bonus) {
    }

    /** getSettings */
    public WorldCreationContext m_267573_() {
        return settings;
    }

    /** setWorldType */
    public void m_267576_(WorldTypeEntry type) {
    }

    /** updateDimensions */
    public void m_267717_(WorldCreationContext.DimensionsUpdater updater) {
        settings = new WorldCreationContext(settings.access(), updater.apply(settings.access(), settings.dimensions()));
    }

    /** getTargetFolder: the world's name with the characters a folder cannot hold replaced. */
    public String m_275837_() {
        return name.strip().replaceAll("[./\"\\\\<>|?*:]", "_");
    }
}
