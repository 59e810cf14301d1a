// Stand-in for Minecraft 1.20.1's DimensionDataStorage: only the members this mod calls.
package net.minecraft.world.level.storage;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.world.level.saveddata.SavedData;

/** Saved data of one dimension, kept as <folder>/<name>.dat and cached by name once read. */
public class DimensionDataStorage {
    private final File folder;
    private final Map<String, SavedData> cache = new LinkedHashMap<>();

    public DimensionDataStorage(File folder) {
        this.folder = folder;
    }

    private File file(String name) {
        return new File(folder, name + ".dat");
    }

    /**
     * computeIfAbsent: the cached data, else the file read through load (its "data" compound),
     * else create. A file that cannot be read or loaded is reported and counts as absent.
     */
    @SuppressWarnings("unchecked")
    public <T extends SavedData> T m_164861_(Function<CompoundTag, T> load, Supplier<T> create, String name) {
        SavedData cached = cache.get(name);
        if (cached != null) return (T) cached;
        T data = null;
        File file = file(name);
        if (file.exists()) {
            try {
                data = load.apply(NbtIo.m_128937_(file).m_128469_("data"));
            } catch (Exception error) {
                System.err.println("Error loading saved data: " + name + ": " + error);
            }
        }
        if (data == null) data = create.get();
        cache.put(name, data);
        return data;
    }

    /** Writes every cached data that is dirty. */
    public void save() {
        folder.mkdirs();
        cache.forEach((name, data) -> data.m_77757_(file(name)));
    }
}
