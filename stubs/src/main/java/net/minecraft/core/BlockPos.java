// Stand-in for Minecraft 1.20.1's BlockPos: only the members this mod calls.
package net.minecraft.core;

import java.util.ArrayList;
import java.util.List;

public class BlockPos extends Vec3i {
    /** ZERO */
    public static final BlockPos f_121853_ = new BlockPos(0, 0, 0);

    public BlockPos(int x, int y, int z) {
        super(x, y, z);
    }

    public BlockPos(Vec3i pos) {
        this(pos.m_123341_(), pos.m_123342_(), pos.m_123343_());
    }

    /** containing: the block holding the point. */
    public static BlockPos m_274561_(double x, double y, double z) {
        return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    /** containing: the block holding the point. */
    public static BlockPos m_274446_(net.minecraft.world.phys.Vec3 point) {
        return m_274561_(point.f_82479_, point.f_82480_, point.f_82481_);
    }

    /** above by a distance */
    public BlockPos m_6630_(int distance) {
        return m_7918_(0, distance, 0);
    }

    /** offset */
    public BlockPos m_7918_(int dx, int dy, int dz) {
        return dx == 0 && dy == 0 && dz == 0 ? this : new BlockPos(m_123341_() + dx, m_123342_() + dy, m_123343_() + dz);
    }

    /** relative */
    public BlockPos m_121945_(Direction direction) {
        return m_5484_(direction, 1);
    }

    /** relative by a distance */
    public BlockPos m_5484_(Direction direction, int distance) {
        return m_7918_(direction.getStepX() * distance, direction.getStepY() * distance, direction.getStepZ() * distance);
    }

    /** above */
    public BlockPos m_7494_() {
        return m_121945_(Direction.UP);
    }

    /** below */
    public BlockPos m_7495_() {
        return m_121945_(Direction.DOWN);
    }

    /** north */
    public BlockPos m_122012_() {
        return m_121945_(Direction.NORTH);
    }

    /** south */
    public BlockPos m_122019_() {
        return m_121945_(Direction.SOUTH);
    }

    /** west */
    public BlockPos m_122024_() {
        return m_121945_(Direction.WEST);
    }

    /** east */
    public BlockPos m_122029_() {
        return m_121945_(Direction.EAST);
    }

    /** west(distance) */
    public BlockPos m_122025_(int distance) {
        return m_7918_(-distance, 0, 0);
    }

    /** east(distance) */
    public BlockPos m_122030_(int distance) {
        return m_7918_(distance, 0, 0);
    }

    /** immutable */
    public BlockPos m_7949_() {
        return this;
    }

    /** mutable: a mutable copy. */
    public MutableBlockPos m_122032_() {
        return new MutableBlockPos(m_123341_(), m_123342_(), m_123343_());
    }

    /** asLong: x in 26 bits, z in 26 bits, y in 12 bits. */
    public long m_121878_() {
        return ((long) m_123341_() & 0x3FFFFFFL) << 38 | ((long) m_123343_() & 0x3FFFFFFL) << 12 | (long) m_123342_() & 0xFFFL;
    }

    /** The position packed by asLong. */
    public static BlockPos of(long packed) {
        return new BlockPos((int) (packed >> 38), (int) (packed << 52 >> 52), (int) (packed << 26 >> 38));
    }

    /** betweenClosed: every position in the box, x fastest, then y, then z. */
    public static Iterable<BlockPos> m_121940_(BlockPos from, BlockPos to) {
        int minX = Math.min(from.m_123341_(), to.m_123341_()), maxX = Math.max(from.m_123341_(), to.m_123341_());
        int minY = Math.min(from.m_123342_(), to.m_123342_()), maxY = Math.max(from.m_123342_(), to.m_123342_());
        int minZ = Math.min(from.m_123343_(), to.m_123343_()), maxZ = Math.max(from.m_123343_(), to.m_123343_());
        // The whole box is built into a list at once, unlike Minecraft, which makes the positions
        // lazily as they are iterated.
        List<BlockPos> out = new ArrayList<>();
        // Each position is a new BlockPos, unlike Minecraft, which hands back one MutableBlockPos
        // that is reused at every step.
        for (int z = minZ; z <= maxZ; z++) for (int y = minY; y <= maxY; y++) for (int x = minX; x <= maxX; x++) out.add(new BlockPos(x, y, z));
        return out;
    }

    public static class MutableBlockPos extends BlockPos {
        public MutableBlockPos(int x, int y, int z) {
            super(x, y, z);
        }

        @Override
        public BlockPos m_7918_(int dx, int dy, int dz) {
            return new BlockPos(m_123341_() + dx, m_123342_() + dy, m_123343_() + dz);
        }

        @Override
        public BlockPos m_7949_() {
            return new BlockPos(this);
        }
    }
}
