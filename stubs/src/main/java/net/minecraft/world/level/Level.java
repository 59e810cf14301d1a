// Stand-in for Minecraft 1.20.1's Level: only the members this mod calls.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ComparatorBlock;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.TickingBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;

/**
 * A level held in memory: blocks by position (absent means air), block entities and their
 * tickers, entities, scheduled block ticks and the two clocks. Every chunk counts as loaded.
 */
public class Level implements LevelAccessor {
    /** OVERWORLD */
    public static final ResourceKey<Level> f_46428_ =
            ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("minecraft", "overworld"));

    /** END */
    public static final ResourceKey<Level> f_46430_ =
            ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("minecraft", "the_end"));

    /** isClientSide */
    public final boolean f_46443_;
    private final ResourceKey<Level> dimension;
    private final DimensionType dimensionType;
    private final WorldBorder worldBorder = new WorldBorder();
    protected final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();
    protected final List<TickingBlockEntity> blockEntityTickers = new ArrayList<>();
    protected final List<Entity> entities = new ArrayList<>();
    protected final List<ScheduledTick> scheduledTicks = new ArrayList<>();
    private long tickOrder;
    /**
     * Forge: while set (an item's use on a block), each block change records the state it replaced
     * (the first one per position), so that the placement events can fire once the use is over.
     */
    public boolean captureBlockSnapshots;
    public final Map<BlockPos, BlockState> capturedBlockSnapshots = new LinkedHashMap<>();
    protected long gameTime;
    protected long dayTime;
    protected boolean raining;
    private final GameRules gameRules = new GameRules();

    protected record ScheduledTick(BlockPos pos, Block block, long due, long order) {
    }

    public Level(ResourceKey<Level> dimension, DimensionType dimensionType, boolean clientSide) {
        this.dimension = dimension;
        this.dimensionType = dimensionType;
        this.f_46443_ = clientSide;
    }

    /** dimension */
    public ResourceKey<Level> m_46472_() {
        return dimension;
    }

    @Override
    public DimensionType m_6042_() {
        return dimensionType;
    }

    @Override
    public boolean m_5776_() {
        return f_46443_;
    }

    @Override
    public MinecraftServer m_7654_() {
        return null;
    }

    /** getGameTime */
    public long m_46467_() {
        return gameTime;
    }

    /** getDayTime */
    public long m_46468_() {
        return dayTime;
    }

    /** getGameRules */
    public GameRules m_46469_() {
        return gameRules;
    }

    /** getDifficulty: the server's (normal on the client). */
    public net.minecraft.world.Difficulty m_46791_() {
        return m_7654_() == null ? net.minecraft.world.Difficulty.NORMAL : m_7654_().difficulty();
    }

    /** holderLookup: block states are read by registry name here, so the lookup holds nothing itself. */
    public <T> net.minecraft.core.HolderGetter<T> m_246945_(ResourceKey<? extends net.minecraft.core.Registry<? extends T>> key) {
        return new net.minecraft.core.HolderGetter<>() { };
    }

    /** isRaining */
    public boolean m_46471_() {
        return raining;
    }

    @Override
    public WorldBorder m_6857_() {
        return worldBorder;
    }

    @Override
    public int m_141937_() {
        return dimensionType.minY();
    }

    @Override
    public int m_151558_() {
        return dimensionType.minY() + dimensionType.height();
    }

    private boolean outsideBuildHeight(BlockPos pos) {
        return pos.m_123342_() < m_141937_() || pos.m_123342_() >= m_151558_();
    }

    @Override
    public boolean m_46805_(BlockPos pos) {
        return !outsideBuildHeight(pos);
    }

    /** getChunkAt: chunks are always there; this only gives a view of one. */
    public LevelChunk m_46745_(BlockPos pos) {
        return new LevelChunk(this, pos.m_123341_() >> 4, pos.m_123343_() >> 4);
    }

    // ---- blocks

    @Override
    public BlockState m_8055_(BlockPos pos) {
        BlockState state = blocks.get(pos);
        return state != null ? state : ground(pos) ? (pos.m_123342_() == GROUND_TOP ? Blocks.f_50440_ : Blocks.f_50493_).m_49966_()
                : Blocks.f_50016_.m_49966_();
    }

    /** The overworld is a flat world: grass at y 63 on dirt; blocks not set otherwise are air. */
    private static final int GROUND_TOP = 63;

    private boolean ground(BlockPos pos) {
        return dimension == f_46428_ && pos.m_123342_() <= GROUND_TOP && !outsideBuildHeight(pos);
    }

    /**
     * Stores the state, then runs the old block's onRemove, brings the block entity in line with
     * the new state (creating it for an EntityBlock) and runs the new block's onPlace; with flag 1
     * (block updates) the comparators beside are told.
     */
    @Override
    public boolean m_7731_(BlockPos pos, BlockState state, int flags) {
        if (outsideBuildHeight(pos)) return false;
        pos = pos.m_7949_();
        BlockState old = m_8055_(pos);
        if (old == state) return false;
        if (captureBlockSnapshots) capturedBlockSnapshots.putIfAbsent(pos, old);
        if (state.m_60795_() && !ground(pos)) blocks.remove(pos);
        else blocks.put(pos, state);
        old.m_60734_().m_6810_(old, this, pos, state, false);
        BlockEntity existing = blockEntities.get(pos);
        if (existing != null && !(state.m_155947_() && existing.m_58903_().m_155262_(state))) {
            m_46747_(pos);
            existing = null;
        }
        if (state.m_155947_()) {
            if (existing != null) existing.setBlockState(state);
            else {
                BlockEntity created = ((EntityBlock) state.m_60734_()).m_142194_(pos, state);
                if (created != null) setBlockEntity(created);
            }
        }
        state.m_60734_().m_6807_(state, this, pos, old, false);
        if ((flags & 1) != 0) m_46717_(pos, state.m_60734_());
        return true;
    }

    @Override
    public boolean m_7471_(BlockPos pos, boolean moving) {
        return m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
    }

    /** updateNeighbourForOutputSignal: the comparators beside pos are told its signal may have changed. */
    public void m_46717_(BlockPos pos, Block block) {
        for (Direction direction : Direction.Plane.HORIZONTAL) {
            BlockPos beside = pos.m_121945_(direction);
            BlockState state = m_8055_(beside);
            if (state.m_60734_() instanceof ComparatorBlock comparator) comparator.onNeighborChange(state, this, beside, pos);
        }
    }

    /** playSound: sounds are played nowhere. */
    public void m_5594_(Player player, BlockPos pos, SoundEvent sound, SoundSource source,
            float volume, float pitch) {
    }

    /** mayInteract: inside the world border. */
    public boolean m_7966_(Player player, BlockPos pos) {
        return worldBorder.m_61937_(pos);
    }

    /** getCurrentDifficultyAt */
    public DifficultyInstance m_6436_(BlockPos pos) {
        return new DifficultyInstance(dayTime);
    }

    @Override
    public void m_186460_(BlockPos pos, Block block, int delay) {
        BlockPos at = pos.m_7949_();
        for (ScheduledTick tick : scheduledTicks) if (tick.pos().equals(at) && tick.block() == block) return;
        scheduledTicks.add(new ScheduledTick(at, block, gameTime + Math.max(0, delay), tickOrder++));
    }

    /** The block-collision boxes of every block the box touches, in world coordinates. */
    private boolean blockCollides(AABB box) {
        int x0 = (int) Math.floor(box.f_82288_), x1 = (int) Math.floor(box.f_82291_);
        int y0 = (int) Math.floor(box.f_82289_), y1 = (int) Math.floor(box.f_82292_);
        int z0 = (int) Math.floor(box.f_82290_), z1 = (int) Math.floor(box.f_82293_);
        for (int x = x0; x <= x1; x++) for (int y = y0; y <= y1; y++) for (int z = z0; z <= z1; z++) {
            BlockPos pos = new BlockPos(x, y, z);
            BlockState state = m_8055_(pos);
            if (state.m_60795_()) continue;
            for (AABB part : state.m_60812_(this, pos).boxes()) {
                if (part.m_82386_(x, y, z).m_82381_(box)) return true;
            }
        }
        return false;
    }

    @Override
    public boolean m_45756_(Entity entity, AABB box) {
        return !blockCollides(box);
    }

    /**
     * The first block whose outline the segment from start to end enters, or a miss at the end
     * point. Used for what an entity looks at.
     */
    public BlockHitResult clip(Vec3 start, Vec3 end) {
        double dx = end.f_82479_ - start.f_82479_, dy = end.f_82480_ - start.f_82480_, dz = end.f_82481_ - start.f_82481_;
        double length = Math.sqrt(dx * dx + dy * dy + dz * dz);
        int steps = Math.max(1, (int) Math.ceil(length / 0.01));
        BlockPos previous = null;
        for (int i = 0; i <= steps; i++) {
            double t = (double) i / steps;
            Vec3 point = new Vec3(start.f_82479_ + dx * t, start.f_82480_ + dy * t, start.f_82481_ + dz * t);
            BlockPos pos = BlockPos.m_274561_(point.f_82479_, point.f_82480_, point.f_82481_);
            BlockState state = m_8055_(pos);
            if (state.m_60795_()) { previous = pos; continue; }
            VoxelShape shape = state.m_60734_().m_5940_(state, this, pos, CollisionContext.empty());
            for (AABB part : shape.boxes()) {
                if (part.m_82386_(pos.m_123341_(), pos.m_123342_(), pos.m_123343_()).contains(point)) {
                    return new BlockHitResult(point, face(previous, pos, dx, dy, dz), pos, false);
                }
            }
            previous = pos;
        }
        Vec3 dir = new Vec3(dx, dy, dz);
        return BlockHitResult.m_82426_(end, face(null, null, dir.f_82479_, dir.f_82480_, dir.f_82481_),
                BlockPos.m_274561_(end.f_82479_, end.f_82480_, end.f_82481_));
    }

    /** The face of pos the ray came through. */
    private static Direction face(BlockPos from, BlockPos pos, double dx, double dy, double dz) {
        if (from != null && pos != null) {
            for (Direction d : Direction.values()) {
                if (pos.m_121945_(d).equals(from)) return d;
            }
        }
        double ax = Math.abs(dx), ay = Math.abs(dy), az = Math.abs(dz);
        if (ay >= ax && ay >= az) return dy > 0 ? Direction.DOWN : Direction.UP;
        if (ax >= az) return dx > 0 ? Direction.WEST : Direction.EAST;
        return dz > 0 ? Direction.NORTH : Direction.SOUTH;
    }

    // ---- block entities

    @Override
    public BlockEntity m_7702_(BlockPos pos) {
        BlockEntity entity = blockEntities.get(pos);
        return entity == null || entity.m_58901_() ? null : entity;
    }

    /** Puts the block entity at its position, replacing any other, and starts its ticker. */
    public void setBlockEntity(BlockEntity entity) {
        BlockPos pos = entity.m_58899_();
        BlockEntity previous = blockEntities.put(pos, entity);
        if (previous != null && previous != entity) previous.m_7651_();
        entity.setLevel(this);
        entity.clearRemoved();
        if (entity.m_58900_().m_60734_() instanceof EntityBlock block) {
            addTicker(entity, block.m_142354_(this, entity.m_58900_(), entity.m_58903_()));
        }
        entity.onLoad();
    }

    @SuppressWarnings("unchecked")
    private <T extends BlockEntity> void addTicker(BlockEntity entity, BlockEntityTicker<T> ticker) {
        if (ticker != null) blockEntityTickers.add(new LevelChunk.BoundTickingBlockEntity<>((T) entity, ticker));
    }

    /** removeBlockEntity */
    public void m_46747_(BlockPos pos) {
        BlockEntity removed = blockEntities.remove(pos);
        if (removed != null) removed.m_7651_();
    }

    /** Every block entity in the level, in placement order. */
    public List<BlockEntity> blockEntities() {
        return List.copyOf(blockEntities.values());
    }

    // ---- entities

    /**
     * addFreshEntity: refused when an entity with the same UUID is here, or when
     * EntityJoinLevelEvent is cancelled.
     */
    public boolean m_7967_(Entity entity) {
        return addEntity(entity);
    }

    /** Adds the entity after posting EntityJoinLevelEvent; false when refused. */
    public boolean addEntity(Entity entity) {
        if (entity == null || entity.m_213877_()) return false;
        UUID id = entity.m_20148_();
        for (Entity other : entities) if (!other.m_213877_() && (other == entity || other.m_20148_().equals(id))) return false;
        if (MinecraftForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this))) return false;
        entities.add(entity);
        return true;
    }

    /** Takes the entity out of this level (when it leaves for another one). */
    public void removeEntity(Entity entity) {
        entities.remove(entity);
    }

    /** The entities present, players included. */
    public List<Entity> entities() {
        List<Entity> present = new ArrayList<>();
        for (Entity entity : entities) if (!entity.m_213877_()) present.add(entity);
        return Collections.unmodifiableList(present);
    }

    /** getEntity by UUID */
    public Entity m_8791_(UUID id) {
        for (Entity entity : entities) if (!entity.m_213877_() && entity.m_20148_().equals(id)) return entity;
        return null;
    }

    @Override
    public List<Entity> m_6249_(Entity except, AABB box, Predicate<? super Entity> filter) {
        List<Entity> found = new ArrayList<>();
        for (Entity entity : entities) {
            if (entity != except && !entity.m_213877_() && entity.m_20191_().m_82381_(box) && filter.test(entity)) {
                found.add(entity);
            }
        }
        return found;
    }

    @Override
    public <T extends Entity> List<T> m_6443_(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        for (Entity entity : entities) {
            if (type.isInstance(entity) && !entity.m_213877_() && entity.m_20191_().m_82381_(box)) {
                T typed = type.cast(entity);
                if (filter.test(typed)) found.add(typed);
            }
        }
        return found;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + dimension.m_135782_() + "]";
    }
}
