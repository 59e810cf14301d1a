// Stand-in for Minecraft 1.20.1's client Main: starts the game in one process, logged in as a
// named player. Loads the mods (mods.toml, @Mod, subscribers, registries, setup), opens or creates
// <gameDir>/saves/<world>, starts the integrated server (RegisterCommandsEvent, ServerStartedEvent)
// and the client (Minecraft) in a window of the given size, on its title screen. The client ticks
// 20 times per second while each line of standard input runs (see ClientConsole): screen actions
// act on the open screen; the first other line logs the player in and the client joins as that
// player, and lines run as that player's command ("/" optional, sent by the client) or a client
// action ("!"); what the player is told is printed as "[<name>] <text>". At the end of input the
// client leaves (the player logs out), the world is saved and ServerStoppedEvent fires.
//
// Usage: Main --gameDir <folder> --username <name> [--world <name>] [--no-cheats] [--width <px>] [--height <px>]
package net.minecraft.client.main;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.Minecraft;
import net.minecraft.network.Connection;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.fml.loading.StandInLoader;

public class Main {
    public static void main(String[] args) throws Exception {
        Path gameDir = Path.of(".");
        String username = "Player";
        String world = "world";
        boolean cheats = true;
        int width = 1920;
        int height = 1080;
        for (int i = 0; i < args.length; i++) {
            switch (args[i]) {
                case "--gameDir" -> gameDir = Path.of(value(args, ++i));
                case "--username" -> username = value(args, ++i);
                case "--world" -> world = value(args, ++i);
                case "--no-cheats" -> cheats = false;
                case "--width" -> width = Integer.parseInt(value(args, ++i));
                case "--height" -> height = Integer.parseInt(value(args, ++i));
                default -> throw new IllegalArgumentException("Unknown option " + args[i]
                        + " (usage: --gameDir <folder> --username <name> [--world <name>] [--no-cheats] [--width <px>] [--height <px>])");
            }
        }
        gameDir = gameDir.toAbsolutePath().normalize();
        System.setProperty(FMLPaths.GAME_DIR_PROPERTY, gameDir.toString());

        // The mixins were booted before this class loaded, by the stubs jar's agent (MixinAgent).
        // The client's window has its size before the mods load and the title screen opens.
        Minecraft client = Minecraft.m_91087_();
        client.resize(width, height);
        StandInLoader.load(Dist.CLIENT);

        MinecraftServer server = new MinecraftServer(gameDir.toFile(), gameDir.resolve("saves").resolve(world));
        GameProfile profile = new GameProfile(offlineId(username), username);
        int permission = cheats ? 4 : 0;
        Thread serverThread = server.spin("The game could not start");

        // The client ticks on the server thread, between server ticks, 20 times per second, while a
        // reader thread runs each input line (ClientConsole); joining logs the player in.
        ClientConsole console = new ClientConsole(server, client, () -> {
            server.m_6846_().op(profile, permission);
            ServerPlayer player = new ServerPlayer(server, server.m_129783_(), profile);
            server.m_6846_().m_11261_(new Connection(true), player);
            client.join(player);
        });
        CompletableFuture<Void> tick = CompletableFuture.completedFuture(null);
        Thread input = new Thread(() -> console.read(System.in), "Client input");
        input.setDaemon(true);
        input.start();
        try {
            while (server.isRunning()) {
                tick.get();
                if (console.finished()) break;
                Thread.sleep(50);
                tick = server.submit(() -> {
                    console.tick();
                    return null;
                });
            }
            server.submit(() -> {
                console.leave();
                return null;
            }).get();
        } catch (ExecutionException e) {
            e.getCause().printStackTrace();
        }
        server.halt();
        serverThread.join();
        System.out.flush();
    }

    private static String value(String[] args, int i) {
        if (i >= args.length) throw new IllegalArgumentException("Missing value after " + args[i - 1]);
        return args[i];
    }

    /** The id an offline-mode server gives a player name. */
    public static UUID offlineId(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }
}
