// Stand-in for Forge 47's ModList: the mods the stand-in loader found (mods.toml files on the classpath).
package net.minecraftforge.fml;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ModList {
    private static final ModList INSTANCE = new ModList();

    private final List<ModInfo> mods = new ArrayList<>();

    public static ModList get() {
        return INSTANCE;
    }

    public boolean isLoaded(String modId) {
        return mods.stream().anyMatch(m -> m.getModId().equals(modId));
    }

    public List<ModInfo> getMods() {
        return Collections.unmodifiableList(mods);
    }

    /** Called by the loader for each mod it finds. */
    public synchronized void add(ModInfo info) {
        if (!isLoaded(info.getModId())) mods.add(info);
    }

    /** A mod's entry from mods.toml. */
    public static final class ModInfo {
        private final String modId;
        private final String displayName;
        private final String version;

        public ModInfo(String modId, String displayName, String version) {
            this.modId = modId;
            this.displayName = displayName;
            this.version = version;
        }

        public String getModId() {
            return modId;
        }

        public String getDisplayName() {
            return displayName;
        }

        public String getVersion() {
            return version;
        }

        @Override
        public String toString() {
            return modId + "@" + version;
        }
    }
}
