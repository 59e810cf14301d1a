// Stand-in for Forge 47's LootModifierManager: the global loot modifiers listed by every
// data/forge/loot_modifiers/global_loot_modifiers.json in the mod roots, each read from
// data/<namespace>/loot_modifiers/<path>.json with the codec registered for its "type".
package net.minecraftforge.common.loot;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.logging.LogUtils;
import com.mojang.serialization.Codec;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.fml.loading.ModRoots;
import net.minecraftforge.registries.ForgeRegistries;

import org.slf4j.Logger;

/**
 * A static holder refilled by load(), unlike Forge's manager, which is a reload listener instance
 * run with each resource reload.
 */
public final class LootModifierManager {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static volatile List<IGlobalLootModifier> modifiers = List.of();

    /** The modifiers loaded last, in list order. */
    public static List<IGlobalLootModifier> getAllLootMods() {
        return modifiers;
    }

    /** Reads the lists and the modifier files again (server start, /reload); a bad file is logged and left out. */
    public static void load() {
        Map<String, Path> files = new LinkedHashMap<>();
        Set<ResourceLocation> entries = new LinkedHashSet<>();
        for (ModRoots.Entry entry : ModRoots.files("data")) files.putIfAbsent(entry.name(), entry.path());
        // Only mod roots are scanned here, unlike Forge, which reads the lists from every data
        // pack through the server's resource manager.
        for (ModRoots.Entry entry : ModRoots.files("data/forge/loot_modifiers")) {
            if (!entry.name().equals("data/forge/loot_modifiers/global_loot_modifiers.json")) continue;
            JsonObject list = read(entry.path());
            if (list == null) continue;
            if (list.has("replace") && list.get("replace").getAsBoolean()) entries.clear();
            for (JsonElement id : list.getAsJsonArray("entries")) entries.add(new ResourceLocation(id.getAsString()));
        }
        List<IGlobalLootModifier> loaded = new ArrayList<>();
        for (ResourceLocation id : entries) {
            Path file = files.get("data/" + id.m_135827_() + "/loot_modifiers/" + id.m_135815_() + ".json");
            JsonObject json = file == null ? null : read(file);
            try {
                if (json == null) throw new IllegalStateException("no file");
                ResourceLocation type = new ResourceLocation(json.get("type").getAsString());
                Codec<? extends IGlobalLootModifier> codec = ForgeRegistries.GLOBAL_LOOT_MODIFIER_SERIALIZERS.getValue(type);
                if (codec == null) throw new IllegalStateException("unknown type " + type);
                loaded.add(codec.parse(json));
            } catch (RuntimeException e) {
                LOGGER.error("Could not read global loot modifier {}: {}", id, e.getMessage());
            }
        }
        modifiers = List.copyOf(loaded);
        LOGGER.info("Loaded {} global loot modifiers", loaded.size());
    }

    private static JsonObject read(Path path) {
        try (Reader reader = Files.newBufferedReader(path, StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        } catch (IOException | RuntimeException e) {
            LOGGER.error("Cannot read {}", path, e);
            return null;
        }
    }
}
