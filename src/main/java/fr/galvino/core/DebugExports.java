/*
 * Collects the registry keys of all items, blocks and entity types, plus the ids of the entries
 * the server returns under the "advancements" key, into one pretty-printed JSON object. It writes
 * that object to boubous-debug/registries.json under the game directory and returns the file's
 * absolute path.
 */
package fr.galvino.core;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.server.MinecraftServer;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.registries.ForgeRegistries;

public final class DebugExports {
    public static String write(MinecraftServer server) throws IOException {
        JsonObject root = new JsonObject();
        Gson gson = new GsonBuilder().setPrettyPrinting().create();
        // Each list is sorted as strings, so the output order is the same between runs for the
        // same content.
        root.add("items", gson.toJsonTree(ForgeRegistries.ITEMS.getKeys().stream().map(Object::toString).sorted().toList()));
        root.add("blocks", gson.toJsonTree(ForgeRegistries.BLOCKS.getKeys().stream().map(Object::toString).sorted().toList()));
        root.add("entities", gson.toJsonTree(ForgeRegistries.ENTITY_TYPES.getKeys().stream().map(Object::toString).sorted().toList()));
        root.add("advancements", gson.toJsonTree(server.m_129889_().m_136028_().stream()
                .map(advancement -> advancement.m_138327_().toString()).sorted().toList()));
        // The file is overwritten on every call. createDirectories does not fail when the folder
        // already exists.
        Path path = FMLPaths.GAMEDIR.get().resolve("boubous-debug/registries.json");
        Files.createDirectories(path.getParent());
        Files.writeString(path, gson.toJson(root));
        return path.toAbsolutePath().toString();
    }
}
