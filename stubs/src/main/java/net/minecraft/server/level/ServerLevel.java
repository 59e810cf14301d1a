// Stand-in for Minecraft 1.20.1's ServerLevel: only the members this mod calls.
package net.minecraft.server.level;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.TickingBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraftforge.registries.ForgeRegistries;

/** A server-side level of a MinecraftServer; the server calls tick() once per game tick. */
public class ServerLevel extends Level implements ServerLevelAccessor {
    private final MinecraftServer server;
    private final long seed;
    private final DimensionDataStorage dataStorage;
    private final Path folder;
    private final RandomSource random;
    private BlockPos spawnPos = new BlockPos(0, 64, 0);
    protected final it.unimi.dsi.fastutil.longs.LongSet forcedChunks = new it.unimi.dsi.fastutil.longs.LongLinkedOpenHashSet();

    /** dataFolder holds this dimension's saved data files (name.dat). */
    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, DimensionType type, long seed, File dataFolder) {
        super(dimension, type, false);
        this.server = server;
        this.seed = seed;
        this.dataStorage = new DimensionDataStorage(dataFolder);
        this.folder = dataFolder.toPath().getParent();
        this.random = RandomSource.m_216335_(seed);
    }

    @Override
    public MinecraftServer m_7654_() {
        return server;
    }

    @Override
    public ServerLevel m_6018_() {
        return this;
    }

    /** getForcedChunks: the chunk positions (ChunkPos.toLong) kept loaded. */
    public it.unimi.dsi.fastutil.longs.LongSet m_8902_() {
        return it.unimi.dsi.fastutil.longs.LongSets.unmodifiable(forcedChunks);
    }

    /** setChunkForced: every chunk is loaded here, so this only records the flag; true when it changed. */
    public boolean m_8602_(int x, int z, boolean forced) {
        long key = net.minecraft.world.level.ChunkPos.m_45589_(x, z);
        return forced ? forcedChunks.add(key) : forcedChunks.remove(key);
    }

    /** getChunk */
    public net.minecraft.world.level.chunk.LevelChunk m_6325_(int x, int z) {
        return new net.minecraft.world.level.chunk.LevelChunk(this, x, z);
    }

    /** getStructureManager: the server's structure templates. */
    public net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager m_215082_() {
        return server.structureManager();
    }

    /** getAllEntities */
    public Iterable<Entity> m_8583_() {
        return entities();
    }

    /** getSeed */
    public long m_7328_() {
        return seed;
    }

    /** getDataStorage */
    public DimensionDataStorage m_8895_() {
        return dataStorage;
    }

    /** Sets the game time (the server restores it from level.dat). */
    public void setGameTime(long time) {
        gameTime = time;
    }

    /** getSharedSpawnPos: the world spawn. */
    public BlockPos m_220360_() {
        return spawnPos;
    }

    /** setDayTime */
    public void m_8615_(long time) {
        dayTime = time;
    }

    /** setWeatherParameters: rain (or thunder) for rainTime ticks, else clear weather for clearTime. */
    public void m_8606_(int clearTime, int rainTime, boolean raining, boolean thundering) {
        this.raining = raining || thundering;
    }

    /** The players in this level. */
    public List<ServerPlayer> m_6907_() {
        List<ServerPlayer> players = new ArrayList<>();
        for (Entity entity : entities()) if (entity instanceof ServerPlayer player) players.add(player);
        return players;
    }

    // ---- saving: <level folder>/region/blocks.dat and <level folder>/entities/entities.dat (gzip NBT)

    /**
     * Writes the blocks (palette of states with their properties), block entities, forced chunks
     * and scheduled block ticks, then the entities other than players.
     */
    public void saveContent() {
        CompoundTag region = new CompoundTag();
        ListTag palette = new ListTag(), placed = new ListTag(), tiles = new ListTag(), forced = new ListTag(), ticks = new ListTag();
        Map<BlockState, Integer> index = new HashMap<>();
        blocks.forEach((pos, state) -> {
            CompoundTag block = new CompoundTag();
            block.m_128356_("pos", pos.m_121878_());
            block.m_128405_("state", index.computeIfAbsent(state, s -> {
                palette.add(NbtUtils.m_129202_(s));
                return palette.size() - 1;
            }));
            placed.add(block);
        });
        for (BlockEntity entity : blockEntities()) {
            if (ForgeRegistries.BLOCK_ENTITY_TYPES.getKey(entity.m_58903_()) != null) tiles.add(entity.m_187480_());
        }
        for (long key : forcedChunks) {
            CompoundTag chunk = new CompoundTag();
            chunk.m_128356_("pos", key);
            forced.add(chunk);
        }
        for (ScheduledTick tick : scheduledTicks) {
            CompoundTag scheduled = new CompoundTag();
            scheduled.m_128356_("pos", tick.pos().m_121878_());
            scheduled.m_128359_("block", ForgeRegistries.BLOCKS.getKey(tick.block()).toString());
            scheduled.m_128356_("due", tick.due());
            ticks.add(scheduled);
        }
        region.m_128365_("palette", palette);
        region.m_128365_("blocks", placed);
        region.m_128365_("block_entities", tiles);
        region.m_128365_("forced", forced);
        region.m_128365_("ticks", ticks);
        write(region, "region/blocks.dat");
        ListTag saved = new ListTag();
        for (Entity entity : entities()) {
            CompoundTag tag = new CompoundTag();
            if (!(entity instanceof Player) && entity.m_20223_(tag)) saved.add(tag);
        }
        CompoundTag entities = new CompoundTag();
        entities.m_128365_("entities", saved);
        write(entities, "entities/entities.dat");
    }

    /** Reads back what saveContent wrote (after the clocks are restored); block entities and entities load as the game loads them. */
    public void loadContent() {
        CompoundTag region = read("region/blocks.dat");
        ListTag palette = region.m_128437_("palette", 10), placed = region.m_128437_("blocks", 10);
        List<BlockState> states = new ArrayList<>();
        for (int i = 0; i < palette.size(); i++) states.add(NbtUtils.m_247651_(m_246945_(Registries.f_256747_), palette.m_128728_(i)));
        for (int i = 0; i < placed.size(); i++) {
            BlockState state = states.get(placed.m_128728_(i).m_128451_("state"));
            blocks.put(BlockPos.of(placed.m_128728_(i).m_128454_("pos")), state);
        }
        Map<BlockPos, CompoundTag> tiles = new HashMap<>();
        for (Tag tag : region.m_128437_("block_entities", 10)) {
            CompoundTag tile = (CompoundTag) tag;
            tiles.put(new BlockPos(tile.m_128451_("x"), tile.m_128451_("y"), tile.m_128451_("z")), tile);
        }
        blocks.forEach((pos, state) -> {
            if (!state.m_155947_()) return;
            CompoundTag tile = tiles.get(pos);
            BlockEntity entity = tile != null ? BlockEntity.loadStatic(pos, state, tile) : ((EntityBlock) state.m_60734_()).m_142194_(pos, state);
            if (entity != null) setBlockEntity(entity);
        });
        for (Tag tag : region.m_128437_("forced", 10)) forcedChunks.add(((CompoundTag) tag).m_128454_("pos"));
        for (Tag tag : region.m_128437_("ticks", 10)) {
            CompoundTag tick = (CompoundTag) tag;
            Block block = ForgeRegistries.BLOCKS.getValue(new ResourceLocation(tick.m_128461_("block")));
            if (block != null) m_186460_(BlockPos.of(tick.m_128454_("pos")), block, (int) (tick.m_128454_("due") - gameTime));
        }
        for (Tag tag : read("entities/entities.dat").m_128437_("entities", 10)) {
            CompoundTag saved = (CompoundTag) tag;
            ResourceLocation id = new ResourceLocation(saved.m_128461_("id"));
            if (!ForgeRegistries.ENTITY_TYPES.containsKey(id)) continue;
            Entity entity = ForgeRegistries.ENTITY_TYPES.getValue(id).m_20615_(this);
            if (entity == null) continue;
            entity.m_20258_(saved);
            addEntity(entity);
        }
    }

    private void write(CompoundTag tag, String name) {
        Path file = folder.resolve(name);
        try {
            Files.createDirectories(file.getParent());
            Path temp = Files.createTempFile(file.getParent(), "save", ".dat");
            NbtIo.m_128944_(tag, temp.toFile());
            Files.move(temp, file, StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot save " + file, e);
        }
    }

    private CompoundTag read(String name) {
        File file = folder.resolve(name).toFile();
        if (!file.exists()) return new CompoundTag();
        try {
            return NbtIo.m_128937_(file);
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot read " + file, e);
        }
    }

    /** One game tick: the clocks, due block ticks, entities, then block entity tickers. */
    public void tick() {
        gameTime++;
        dayTime++;
        runScheduledTicks();
        for (Entity entity : new ArrayList<>(entities)) {
            if (entity.m_213877_()) entities.remove(entity);
            else entity.tick();
        }
        entities.removeIf(Entity::m_213877_);
        for (TickingBlockEntity ticker : new ArrayList<>(blockEntityTickers)) {
            if (ticker.isRemoved()) blockEntityTickers.remove(ticker);
            else ticker.m_142224_();
        }
    }

    private void runScheduledTicks() {
        List<ScheduledTick> due = new ArrayList<>();
        for (ScheduledTick tick : scheduledTicks) if (tick.due() <= gameTime) due.add(tick);
        if (due.isEmpty()) return;
        scheduledTicks.removeAll(due);
        due.sort(Comparator.comparingLong(ScheduledTick::due).thenComparingLong(ScheduledTick::order));
        for (ScheduledTick tick : due) {
            BlockState state = m_8055_(tick.pos());
            if (state.m_60713_(tick.block())) tick.block().m_213897_(state, this, tick.pos(), random);
        }
    }
}
