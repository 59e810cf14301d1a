package fr.galvino;

import com.mojang.authlib.GameProfile;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import net.minecraft.client.main.Main;
import net.minecraft.network.Connection;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.fml.loading.StandInLoader;

/**
 * Test helper: the stand-in host started as the launcher starts it (mods loaded once per JVM, a
 * world in a fresh folder), driven from the test thread, which is the server thread.
 */
public final class Game implements AutoCloseable {
    private static final PrintStream CONSOLE = System.out;
    private static final ByteArrayOutputStream TOLD = new ByteArrayOutputStream();

    static {
        System.setOut(new PrintStream(new java.io.OutputStream() {
            @Override public void write(int b) { CONSOLE.write(b); synchronized (TOLD) { TOLD.write(b); } }
            @Override public void write(byte[] b, int off, int len) { CONSOLE.write(b, off, len); synchronized (TOLD) { TOLD.write(b, off, len); } }
        }, true, StandardCharsets.UTF_8));
    }

    public final Path folder;
    public final MinecraftServer server;

    private Game(Path folder) {
        this.folder = folder;
        System.setProperty(FMLPaths.GAME_DIR_PROPERTY, folder.toString());
        StandInLoader.load(Dist.CLIENT);
        server = new MinecraftServer(folder.toFile(), folder.resolve("saves").resolve("world"));
        server.start();
    }

    /** A new world in a new folder. */
    public static Game start() {
        try {
            return new Game(Files.createTempDirectory("boubous-test"));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The same folder started again, as a second start of the game does. */
    public Game restart() {
        server.stopServer();
        return new Game(folder);
    }

    /** Logs a player in, as an operator unless the level says otherwise. */
    public ServerPlayer join(String name, int permission) {
        GameProfile profile = new GameProfile(Main.offlineId(name), name);
        server.m_6846_().op(profile, permission);
        ServerPlayer player = new ServerPlayer(server, server.m_129783_(), profile);
        server.m_6846_().m_11261_(new Connection(true), player);
        return player;
    }

    public ServerPlayer join(String name) {
        return join(name, 0);
    }

    /** Runs a chat command as the player and returns the lines the player was told meanwhile. */
    public List<String> command(ServerPlayer player, String line) {
        told();
        server.m_129892_().m_230957_(player.m_20203_(), line);
        String prefix = "[" + player.m_36316_().getName() + "] ";
        return told().stream().filter(l -> l.startsWith(prefix)).map(l -> l.substring(prefix.length())).toList();
    }

    /** Everything printed since the last call, line by line. */
    public static List<String> told() {
        synchronized (TOLD) {
            String text = TOLD.toString(StandardCharsets.UTF_8);
            TOLD.reset();
            return text.isEmpty() ? List.of() : Arrays.asList(text.split("\\R"));
        }
    }

    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) server.tickServer();
    }

    @Override
    public void close() {
        server.stopServer();
    }
}
