package fr.galvino;

import com.mojang.authlib.GameProfile;

import fr.galvino.core.JournalNetwork;
import fr.galvino.core.ResidentFoyerNetwork;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.lang.management.ManagementFactory;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.main.Main;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.Connection;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;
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
    private final java.util.function.Function<Path, MinecraftServer> host;

    private Game(Path folder) {
        this(folder, f -> new MinecraftServer(f.toFile(), f.resolve("saves").resolve("world")));
    }

    private Game(Path folder, java.util.function.Function<Path, MinecraftServer> host) {
        this.folder = folder;
        this.host = host;
        System.setProperty(FMLPaths.GAME_DIR_PROPERTY, folder.toString());
        StandInLoader.load(Dist.CLIENT);
        server = host.apply(folder);
        server.start();
    }

    /** A dedicated server (the stand-in DedicatedServer) in folder, on world (null: server.properties' level-name, else "world"). */
    public static Game dedicated(Path folder, String world) {
        return new Game(folder, f -> new net.minecraft.server.dedicated.DedicatedServer(f.toFile(), world));
    }

    /** The client hooks the mod installed at load; each start puts them back (a test may replace one). */
    private static Object[] clientHooks;

    @SuppressWarnings("unchecked")
    private static void restoreClientHooks() {
        if (clientHooks == null) {
            clientHooks = new Object[] {JournalNetwork.clientSink, JournalNetwork.clientNpcSink, JournalNetwork.clientServiceSink,
                    JournalNetwork.clientJournalSink, ResidentFoyerNetwork.clientOpen};
            return;
        }
        JournalNetwork.clientSink = (Consumer<String>) clientHooks[0];
        JournalNetwork.clientNpcSink = (Consumer<String>) clientHooks[1];
        JournalNetwork.clientServiceSink = (Consumer<String>) clientHooks[2];
        JournalNetwork.clientJournalSink = (Runnable) clientHooks[3];
        ResidentFoyerNetwork.clientOpen = (Consumer<ResidentFoyerNetwork.Open>) clientHooks[4];
    }

    /** A new world in a new folder. */
    public static Game start() {
        try {
            Game game = new Game(Files.createTempDirectory("boubous-test"));
            restoreClientHooks();
            return game;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The same folder started again, as a second start of the game does. */
    public Game restart() {
        leaveClient();
        server.stopServer();
        return new Game(folder, host);
    }

    /** Logs a player in, as an operator unless the level says otherwise. */
    public ServerPlayer join(String name, int permission) {
        return join(name, permission, true);
    }

    /** Logs a player in over an in-process (memory) connection, or as a remote client when memory is false. */
    public ServerPlayer join(String name, int permission, boolean memory) {
        GameProfile profile = new GameProfile(Main.offlineId(name), name);
        server.m_6846_().op(profile, permission);
        ServerPlayer player = new ServerPlayer(server, server.m_129783_(), profile);
        server.m_6846_().m_11261_(new Connection(memory), player);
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

    /** A stack of the item registered under id ("minecraft:apple", "little_village_life:comptoir"). */
    public static ItemStack stack(String id, int count) {
        return new ItemStack(ForgeRegistries.ITEMS.getValue(new ResourceLocation(id)), count);
    }

    /** Puts the stack in the player's main hand and gives it back. */
    public static ItemStack hold(ServerPlayer player, ItemStack stack) {
        player.m_21008_(InteractionHand.MAIN_HAND, stack);
        return stack;
    }

    /**
     * The player right-clicks the top of the block at pos with the main hand, as the game does:
     * the block's use, then the held item's (on an air block, a held block item is placed there).
     */
    public static InteractionResult use(ServerPlayer player, BlockPos pos) {
        return player.f_8941_.m_7179_(player, player.m_9236_(), player.m_21205_(), InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.m_82512_(pos), Direction.UP, pos, false));
    }

    /** The player right-clicks with the held item in the air. */
    public static InteractionResult useItem(ServerPlayer player) {
        return player.f_8941_.m_6261_(player, player.m_9236_(), player.m_21205_(), InteractionHand.MAIN_HAND);
    }

    /** The player breaks the block at pos; false when it stays. */
    public static boolean breakBlock(ServerPlayer player, BlockPos pos) {
        return player.f_8941_.m_9280_(pos);
    }

    /** The player's saved advancement progress (JSON: advancement id to the criteria done). */
    public String advancements(ServerPlayer player) {
        try {
            return Files.readString(server.m_129843_(new net.minecraft.world.level.storage.LevelResource("advancements")).resolve(player.m_20148_() + ".json"));
        } catch (IOException e) {
            return "";
        }
    }

    public void tick(int ticks) {
        // Each tick is preceded by what was queued for the server thread, as in the server's loop.
        for (int i = 0; i < ticks; i++) {
            server.runTasks();
            server.tickServer();
        }
    }

    @Override
    public void close() {
        leaveClient();
        server.stopServer();
    }

    /** The client of the process (Minecraft), now playing as the player. */
    public Minecraft client(ServerPlayer player) {
        Minecraft client = Minecraft.m_91087_();
        client.join(player);
        return client;
    }

    /** Server and client ticks in turn, as the game runs them. */
    public void play(int ticks) {
        for (int i = 0; i < ticks; i++) {
            server.runTasks();
            server.tickServer();
            Minecraft.m_91087_().tick();
        }
    }

    /**
     * Clicks the active button of the open screen labelled text (else the only one whose label or
     * tooltip contains it: labels are cut to the button's width), then a tick.
     */
    public void click(String text) {
        List<AbstractWidget> found = widgets().stream().filter(w -> w.f_93623_ && w.m_6035_().getString().equals(text)).toList();
        if (found.isEmpty()) found = widgets().stream().filter(w -> w.f_93623_ && (w.m_6035_().getString().contains(text)
                || w.m_278622_() != null && w.m_278622_().message().getString().contains(text))).toList();
        if (found.size() != 1) throw new AssertionError("No single active button " + text + " in " + buttons());
        click(found.get(0));
    }

    /** Clicks the index-th active button labelled text (top to bottom, left to right as added), then a tick. */
    public void click(String text, int index) {
        click(widgets().stream().filter(w -> w.f_93623_ && w.m_6035_().getString().equals(text)).toList().get(index));
    }

    private void click(AbstractWidget button) {
        if (!Minecraft.m_91087_().click(button.f_93620_ + button.f_93618_ / 2, button.f_93621_ + button.f_93619_ / 2))
            throw new AssertionError("Click not taken: " + button.m_6035_().getString());
        play(1);
    }

    /** The labels of the open screen's visible buttons, "-" before a disabled one. */
    public static List<String> buttons() {
        return widgets().stream().filter(w -> w.f_93624_).map(w -> (w.f_93623_ ? "" : "-") + w.m_6035_().getString()).toList();
    }

    private static List<AbstractWidget> widgets() {
        Screen screen = Minecraft.m_91087_().f_91080_;
        return screen == null ? List.of() : screen.m_6702_().stream().filter(c -> c instanceof AbstractWidget).map(c -> (AbstractWidget) c).toList();
    }

    private void leaveClient() {
        Minecraft client = Minecraft.m_91087_();
        if (client.m_91403_() == null || client.m_91403_().serverPlayer().f_8924_ != server) return;
        client.m_91399_();
        client.m_91152_(null);
    }

    /** Starts a launcher of the stand-in host (its Main) in dir, with JVM options, input and arguments; what it printed. */
    public static String launch(Path dir, String main, String jvm, String input, String... args) throws Exception {
        List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(), jvm));
        ManagementFactory.getRuntimeMXBean().getInputArguments().stream().filter(a -> a.startsWith("-javaagent:")).forEach(command::add);
        command.addAll(List.of("-cp", System.getProperty("java.class.path"), main));
        command.addAll(List.of(args));
        Files.createDirectories(dir);
        Process process = new ProcessBuilder(command).directory(dir.toFile()).redirectErrorStream(true).start();
        process.getOutputStream().write(input.getBytes(StandardCharsets.UTF_8));
        process.getOutputStream().close();
        String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (!process.waitFor(60, TimeUnit.SECONDS)) throw new AssertionError(out);
        return out;
    }
}
