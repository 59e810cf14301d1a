// Stand-in for Minecraft 1.20.1's MinecraftServer: a world folder with its levels (the overworld,
// the nether, the end and every dimension found under data/*/dimension/*.json in the mod roots),
// the player list, commands, advancements, global loot modifiers, recipes, saved data, the levels'
// blocks, block entities and entities (saved in the world folder, read back at start), and the
// tick loop (20 per second).
package net.minecraft.server;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import com.mojang.logging.LogUtils;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.packs.resources.ClasspathResourceManager;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.players.GameProfileCache;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.loot.LootModifierManager;
import net.minecraftforge.event.OnDatapackSyncEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.fml.loading.ModRoots;
import net.minecraftforge.server.ServerLifecycleHooks;

import org.slf4j.Logger;

public class MinecraftServer {
    private static final Logger LOGGER = LogUtils.getLogger();
    /** Ticks between automatic saves (five minutes). */
    private static final int AUTOSAVE_INTERVAL = 6000;

    private final File serverDirectory;
    private final Path worldFolder;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList;
    private final GameProfileCache profileCache;
    private final RecipeManager recipeManager = new RecipeManager();
    private final ResourceManager resourceManager = new ClasspathResourceManager("data");
    private final RegistryAccess.Frozen registryAccess = new RegistryAccess.Frozen() { };
    private final LinkedBlockingQueue<Runnable> tasks = new LinkedBlockingQueue<>();
    private ServerAdvancementManager advancements;
    private net.minecraft.world.Difficulty difficulty = net.minecraft.world.Difficulty.NORMAL;
    private final net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager structureManager =
            new net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager(resourceManager);
    private Commands commands;
    private long seed;
    private int tickCount;
    private volatile boolean running;
    private volatile Thread serverThread;

    /** serverDirectory is the game (or server) folder; worldFolder the world's save folder. */
    public MinecraftServer(File serverDirectory, Path worldFolder) {
        this.serverDirectory = serverDirectory;
        this.worldFolder = worldFolder.toAbsolutePath().normalize();
        this.playerList = new PlayerList(this);
        this.profileCache = new GameProfileCache(serverDirectory.toPath().resolve("usercache.json"));
    }

    // ---- start and stop

    /**
     * Opens (or creates) the world folder and its levels, reads the advancements and the global
     * loot modifiers, builds the command tree (firing RegisterCommandsEvent) and posts
     * ServerStartedEvent. The calling thread becomes the server thread.
     */
    public void start() {
        serverThread = Thread.currentThread();
        ServerLifecycleHooks.setCurrentServer(this);
        try {
            Files.createDirectories(worldFolder);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        CompoundTag data = readLevelData();
        seed = data.m_128441_("RandomSeed") ? data.m_128454_("RandomSeed") : new Random().nextLong();
        createLevels();
        for (ServerLevel level : levels.values()) {
            level.setGameTime(data.m_128454_("Time"));
            level.m_8615_(data.m_128454_("DayTime"));
            level.loadContent();
        }
        advancements = new ServerAdvancementManager();
        LootModifierManager.load();
        commands = new Commands();
        running = true;
        LOGGER.info("Server started in {}", worldFolder);
        MinecraftForge.EVENT_BUS.post(new ServerStartedEvent(this));
    }

    /**
     * reloadResources (/reload): reads the data again (advancements, global loot modifiers; the
     * recipes are the ones given) and sends it to every player (OnDatapackSyncEvent, no player).
     */
    public void reloadResources() {
        advancements = new ServerAdvancementManager();
        LootModifierManager.load();
        MinecraftForge.EVENT_BUS.post(new OnDatapackSyncEvent(playerList, null));
    }

    /** Logs the players out, saves everything and posts ServerStoppedEvent. */
    public void stopServer() {
        running = false;
        playerList.saveAll();
        playerList.removeAll();
        m_195514_(false, true, true);
        MinecraftForge.EVENT_BUS.post(new ServerStoppedEvent(this));
        if (ServerLifecycleHooks.getCurrentServer() == this) ServerLifecycleHooks.setCurrentServer(null);
        LOGGER.info("Server stopped");
    }

    /** Asks the tick loop (runServer) to end. */
    public void halt() {
        running = false;
        tasks.add(() -> { });
    }

    public boolean isRunning() {
        return running;
    }

    private void createLevels() {
        addLevel(new ResourceLocation("minecraft", "overworld"), DimensionType.OVERWORLD);
        addLevel(new ResourceLocation("minecraft", "the_nether"), new DimensionType(false, 0, 256));
        addLevel(new ResourceLocation("minecraft", "the_end"), new DimensionType(false, 0, 256));
        for (ModRoots.Entry entry : ModRoots.files("data")) {
            String[] parts = entry.name().split("/", 4);
            if (parts.length < 4 || !parts[2].equals("dimension") || !parts[3].endsWith(".json")) continue;
            ResourceLocation id = new ResourceLocation(parts[1], parts[3].substring(0, parts[3].length() - 5));
            JsonObject json = readJson(entry.path());
            addLevel(id, dimensionType(json == null ? null : json.get("type")));
        }
    }

    private void addLevel(ResourceLocation id, DimensionType type) {
        ResourceKey<Level> key = ResourceKey.m_135785_(Registries.f_256858_, id);
        if (levels.containsKey(key)) return;
        Path folder = id.equals(new ResourceLocation("minecraft", "overworld")) ? worldFolder
                : worldFolder.resolve("dimensions").resolve(id.m_135827_()).resolve(id.m_135815_());
        levels.put(key, new ServerLevel(this, key, type, seed, folder.resolve("data").toFile()));
    }

    /** The dimension type named (or given inline) by a dimension file's "type". */
    private static DimensionType dimensionType(JsonElement type) {
        JsonObject json = null;
        if (type != null && type.isJsonObject()) {
            json = type.getAsJsonObject();
        } else if (type != null && type.isJsonPrimitive()) {
            ResourceLocation id = new ResourceLocation(type.getAsString());
            if (id.equals(new ResourceLocation("minecraft", "overworld"))) return DimensionType.OVERWORLD;
            for (ModRoots.Entry entry : ModRoots.files("data/" + id.m_135827_() + "/dimension_type")) {
                if (entry.name().equals("data/" + id.m_135827_() + "/dimension_type/" + id.m_135815_() + ".json")) {
                    json = readJson(entry.path());
                }
            }
        }
        if (json == null) return DimensionType.OVERWORLD;
        return new DimensionType(!json.has("has_skylight") || json.get("has_skylight").getAsBoolean(),
                json.has("min_y") ? json.get("min_y").getAsInt() : -64,
                json.has("height") ? json.get("height").getAsInt() : 384);
    }

    private static JsonObject readJson(Path path) {
        try (Reader reader = Files.newBufferedReader(path, StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        } catch (IOException | RuntimeException e) {
            LOGGER.error("Cannot read {}", path, e);
            return null;
        }
    }

    private CompoundTag readLevelData() {
        File file = worldFolder.resolve("level.dat").toFile();
        if (!file.exists()) return new CompoundTag();
        try {
            return NbtIo.m_128937_(file).m_128469_("Data");
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot read " + file, e);
        }
    }

    private void writeLevelData() {
        CompoundTag data = new CompoundTag();
        data.m_128356_("RandomSeed", seed);
        data.m_128356_("Time", m_129783_().m_46467_());
        data.m_128356_("DayTime", m_129783_().m_46468_());
        CompoundTag root = new CompoundTag();
        root.m_128365_("Data", data);
        try {
            Path temp = Files.createTempFile(worldFolder, "level", ".dat");
            NbtIo.m_128944_(root, temp.toFile());
            Files.move(temp, worldFolder.resolve("level.dat"), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    // ---- ticking and tasks

    /**
     * Starts the server on a new "Server thread" that then runs the tick loop and stops the server
     * when the loop ends; returns that thread once the server has started, else throws
     * IllegalStateException(failure) with the cause.
     */
    public Thread spin(String failure) throws InterruptedException {
        CompletableFuture<Void> started = new CompletableFuture<>();
        Thread thread = new Thread(() -> {
            try {
                start();
                started.complete(null);
                runServer();
            } catch (Throwable e) {
                started.completeExceptionally(e);
                throw e;
            } finally {
                if (m_129892_() != null) stopServer();
            }
        }, "Server thread");
        thread.start();
        try {
            started.get();
        } catch (ExecutionException e) {
            thread.join();
            throw new IllegalStateException(failure, e.getCause());
        }
        return thread;
    }

    /** Runs the tick loop on the calling thread, 20 ticks per second, with queued tasks between ticks, until halt(). */
    public void runServer() {
        serverThread = Thread.currentThread();
        long next = System.nanoTime();
        while (running) {
            long wait = next - System.nanoTime();
            if (wait > 0) {
                try {
                    Runnable task = tasks.poll(wait, TimeUnit.NANOSECONDS);
                    if (task != null) runTask(task);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
                continue;
            }
            runPendingTasks();
            tickServer();
            next += 50_000_000L;
        }
        runPendingTasks();
    }

    /** One server tick: ServerTickEvent START, every level's tick, ServerTickEvent END, autosave. */
    public void tickServer() {
        tickCount++;
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, this));
        for (ServerLevel level : new ArrayList<>(levels.values())) level.tick();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, this));
        if (tickCount % AUTOSAVE_INTERVAL == 0) m_195514_(true, false, false);
    }

    /** Queues a task for the server thread. */
    public void execute(Runnable task) {
        tasks.add(task);
    }

    /** Queues a task and gives its result once it has run on the server thread. */
    public <T> CompletableFuture<T> submit(java.util.function.Supplier<T> task) {
        CompletableFuture<T> future = new CompletableFuture<>();
        execute(() -> {
            try {
                future.complete(task.get());
            } catch (Throwable e) {
                future.completeExceptionally(e);
            }
        });
        return future;
    }

    /** Runs the tasks queued for the server thread now, on the calling thread. */
    public void runTasks() {
        runPendingTasks();
    }

    private void runPendingTasks() {
        Runnable task;
        while ((task = tasks.poll()) != null) runTask(task);
    }

    private void runTask(Runnable task) {
        try {
            task.run();
        } catch (RuntimeException e) {
            LOGGER.error("Error executing task on the server thread", e);
        }
    }

    /** isSameThread */
    public boolean m_18695_() {
        return Thread.currentThread() == serverThread;
    }

    /** getTickCount */
    public int m_129921_() {
        return tickCount;
    }

    // ---- saving

    /** saveEverything: players, every level's blocks, block entities, entities and saved data, and level.dat. */
    public boolean m_195514_(boolean suppressLog, boolean flush, boolean force) {
        playerList.saveAll();
        for (ServerLevel level : levels.values()) {
            level.saveContent();
            level.m_8895_().save();
        }
        writeLevelData();
        if (!suppressLog) LOGGER.info("Saved the game");
        return true;
    }

    // ---- accessors

    /** getServerDirectory */
    public File m_6237_() {
        return serverDirectory;
    }

    /** getWorldPath */
    public Path m_129843_(LevelResource resource) {
        return worldFolder.resolve(resource.m_78187_()).normalize();
    }

    /** overworld */
    public ServerLevel m_129783_() {
        return levels.get(Level.f_46428_);
    }

    /** getAllLevels */
    public Iterable<ServerLevel> m_129785_() {
        return levels.values();
    }

    /** getLevel */
    public ServerLevel m_129880_(ResourceKey<Level> key) {
        return levels.get(key);
    }

    /** getPlayerList */
    public PlayerList m_6846_() {
        return playerList;
    }

    /** getCommands */
    public Commands m_129892_() {
        return commands;
    }

    /** createCommandSourceStack: the server console, at operator level 4. */
    public CommandSourceStack m_129893_() {
        return new CommandSourceStack(this, 4);
    }

    /** getAdvancements */
    public ServerAdvancementManager m_129889_() {
        return advancements;
    }

    /** getProfileCache */
    public GameProfileCache m_129927_() {
        return profileCache;
    }

    /** getRecipeManager */
    public RecipeManager m_129894_() {
        return recipeManager;
    }

    /** registryAccess */
    public RegistryAccess.Frozen m_206579_() {
        return registryAccess;
    }

    /** getResourceManager: the data of the mod roots. */
    public ResourceManager m_177941_() {
        return resourceManager;
    }

    /** The difficulty of every level. */
    public net.minecraft.world.Difficulty difficulty() {
        return difficulty;
    }

    public void setDifficulty(net.minecraft.world.Difficulty difficulty) {
        this.difficulty = difficulty;
    }

    /** The structure templates of the server's resources. */
    public net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager structureManager() {
        return structureManager;
    }

    /** The permission level a player of this profile gets. */
    public int getProfilePermissions(GameProfile profile) {
        return playerList.getPermissionLevel(profile);
    }
}
