// Stand-in for Minecraft 1.20.1's DedicatedServer: a server with no player of its own in its folder,
// set up by the folder's server.properties (level-name, difficulty), started by
// net.minecraft.server.Main.
package net.minecraft.server.dedicated;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.Difficulty;

public class DedicatedServer extends MinecraftServer {
    /**
     * serverDirectory is the server's folder (the working folder, "." when started by Main); the
     * world is the folder named by world, else by level-name in server.properties, else "world".
     */
    public DedicatedServer(File serverDirectory, String world) {
        this(serverDirectory, properties(serverDirectory), world);
    }

    private DedicatedServer(File serverDirectory, Properties properties, String world) {
        super(serverDirectory, serverDirectory.toPath().resolve(world != null ? world : properties.getProperty("level-name", "world")));
        Difficulty difficulty = Difficulty.m_19031_(properties.getProperty("difficulty", "easy"));
        if (difficulty != null) setDifficulty(difficulty);
    }

    private static Properties properties(File serverDirectory) {
        Properties properties = new Properties();
        Path file = serverDirectory.toPath().resolve("server.properties");
        if (Files.isRegularFile(file)) {
            try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
                properties.load(reader);
            } catch (IOException e) {
                throw new UncheckedIOException("Cannot read " + file, e);
            }
        }
        return properties;
    }
}
