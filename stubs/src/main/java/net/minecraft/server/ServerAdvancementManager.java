// Stand-in for Minecraft 1.20.1's ServerAdvancementManager: the advancements read from
// data/<namespace>/advancements/**.json in the mod roots (id <namespace>:<path>, criteria names).
package net.minecraft.server;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.logging.LogUtils;

import net.minecraft.advancements.Advancement;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.fml.loading.ModRoots;

import org.slf4j.Logger;

public class ServerAdvancementManager {
    private static final Logger LOGGER = LogUtils.getLogger();

    private final Map<ResourceLocation, Advancement> advancements = new LinkedHashMap<>();

    public ServerAdvancementManager() {
        for (ModRoots.Entry entry : ModRoots.files("data")) {
            String[] parts = entry.name().split("/", 4);
            if (parts.length < 4 || !parts[2].equals("advancements") || !parts[3].endsWith(".json")) continue;
            ResourceLocation id = new ResourceLocation(parts[1], parts[3].substring(0, parts[3].length() - 5));
            try (Reader reader = Files.newBufferedReader(entry.path(), StandardCharsets.UTF_8)) {
                JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                JsonObject criteria = json.has("criteria") ? json.getAsJsonObject("criteria") : new JsonObject();
                advancements.put(id, new Advancement(id, criteria.keySet()));
            } catch (IOException | RuntimeException e) {
                LOGGER.error("Parsing error loading advancement {}", id, e);
            }
        }
    }

    /** getAdvancement */
    public Advancement m_136041_(ResourceLocation id) {
        return advancements.get(id);
    }

    /** getAllAdvancements */
    public Collection<Advancement> m_136028_() {
        return Collections.unmodifiableCollection(advancements.values());
    }
}
