// Stand-in for Minecraft 1.20.1's server Main: starts a dedicated server in the working folder.
// Loads the mods for the dedicated server (mods.toml, @Mod, subscribers, registries, setup), opens
// or creates the world (--world <name>, else server.properties' level-name, else "world"), starts
// the server (RegisterCommandsEvent, ServerStartedEvent) and ticks it 20 times per second while
// each line of standard input runs as a console command at operator level 4 ("/" optional). What
// the console is told is printed as "[Server] <text>", what a player is told as "[<name>] <text>".
// /stop or the end of input stops the server: the players leave, the world is saved and
// ServerStoppedEvent fires.
//
// Usage (in the server folder): Main [--world <name>] [--nogui]
package net.minecraft.server;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import net.minecraft.server.dedicated.DedicatedServer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.fml.loading.StandInLoader;

public class Main {
    public static void main(String[] args) throws Exception {
        String world = null;
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("--nogui")) continue;
            if (args[i].equals("--world") && i + 1 < args.length) world = args[++i];
            else throw new IllegalArgumentException("Unknown option " + args[i] + " (usage: [--world <name>] [--nogui])");
        }
        System.setProperty(FMLPaths.GAME_DIR_PROPERTY, Path.of("").toAbsolutePath().toString());

        // The mixins were booted before this class loaded, by the stubs jar's agent (MixinAgent).
        StandInLoader.load(Dist.DEDICATED_SERVER);

        DedicatedServer server = new DedicatedServer(new File("."), world);
        Thread serverThread = server.spin("The server could not start");
        System.out.println("Done: the server runs in " + Path.of("").toAbsolutePath() + "; type a command (/stop to end)");
        System.out.flush();

        Thread input = new Thread(() -> {
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line; server.isRunning() && (line = reader.readLine()) != null; ) {
                    String command = line.strip();
                    if (!command.isEmpty()) server.execute(() -> server.m_129892_().m_230957_(server.m_129893_(), command));
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            server.execute(server::halt);
        }, "Server console handler");
        input.setDaemon(true);
        input.start();
        serverThread.join();
        System.out.flush();
    }
}
