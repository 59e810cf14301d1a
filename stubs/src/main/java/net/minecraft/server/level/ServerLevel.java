// Stand-in for Minecraft 1.20.1's ServerLevel: only the members this mod calls.
package net.minecraft.server.level;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.entity.TickingBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.storage.DimensionDataStorage;

/** A server-side level of a MinecraftServer; the server calls tick() once per game tick. */
public class ServerLevel extends Level implements ServerLevelAccessor {
    private final MinecraftServer server;
    private final long seed;
    private final DimensionDataStorage dataStorage;
    private final RandomSource random;
    private BlockPos spawnPos = new BlockPos(0, 64, 0);

    /** dataFolder holds this dimension's saved data files (name.dat). */
    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, DimensionType type, long seed, File dataFolder) {
        super(dimension, type, false);
        this.server = server;
        this.seed = seed;
        this.dataStorage = new DimensionDataStorage(dataFolder);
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

    public void setDefaultSpawnPos(BlockPos pos) {
        spawnPos = pos.m_7949_();
    }

    /** setDayTime */
    public void m_8615_(long time) {
        dayTime = time;
    }

    /** The players in this level. */
    public List<ServerPlayer> m_6907_() {
        List<ServerPlayer> players = new ArrayList<>();
        for (Entity entity : entities()) if (entity instanceof ServerPlayer player) players.add(player);
        return players;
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
