// Stand-in for Minecraft 1.20.1's BlockState: only the members this mod calls.
package net.minecraft.world.level.block.state;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.StringJoiner;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/** A block with one value for each of its properties. One instance per combination. */
public class BlockState {
    private final Block owner;
    private final Map<Property<?>, Comparable<?>> values;

    public BlockState(Block owner, Map<Property<?>, Comparable<?>> values) {
        this.owner = owner;
        this.values = values;
    }

    /** getBlock */
    public Block m_60734_() {
        return owner;
    }

    /** is(Block) */
    public boolean m_60713_(Block block) {
        return owner == block;
    }

    /** is(TagKey) */
    public boolean m_204336_(TagKey<Block> tag) {
        return owner.isIn(tag);
    }

    /** isAir */
    public boolean m_60795_() {
        return owner.isAir();
    }

    /** use: the block's use at that hit. */
    public net.minecraft.world.InteractionResult m_60664_(net.minecraft.world.level.Level level, net.minecraft.world.entity.player.Player player,
            net.minecraft.world.InteractionHand hand, net.minecraft.world.phys.BlockHitResult hit) {
        return owner.m_6227_(this, level, hit.m_82425_(), player, hand, hit);
    }

    /** hasBlockEntity */
    public boolean m_155947_() {
        return owner instanceof EntityBlock;
    }

    /** getProperties */
    public java.util.Collection<Property<?>> m_61147_() {
        return java.util.Collections.unmodifiableSet(values.keySet());
    }

    /** hasProperty */
    public boolean m_61138_(Property<?> property) {
        return values.containsKey(property);
    }

    /** getValue: throws when the block has no such property. */
    public <T extends Comparable<T>> T m_61143_(Property<T> property) {
        Comparable<?> value = values.get(property);
        if (value == null) throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + owner);
        return property.getValueClass().cast(value);
    }

    /** setValue: the state of the same block with that value changed. */
    public <T extends Comparable<T>, V extends T> BlockState m_61124_(Property<T> property, V value) {
        if (!values.containsKey(property)) {
            throw new IllegalArgumentException("Cannot set property " + property + " as it does not exist in " + owner);
        }
        if (!property.getPossibleValues().contains(value)) {
            throw new IllegalArgumentException("Cannot set property " + property + " to " + value + " on " + owner);
        }
        Map<Property<?>, Comparable<?>> changed = new LinkedHashMap<>(values);
        changed.put(property, value);
        return owner.m_49965_().lookup(changed);
    }

    /** getCollisionShape */
    public VoxelShape m_60812_(BlockGetter level, BlockPos pos) {
        return owner.getCollisionShape(this, level, pos, CollisionContext.empty());
    }

    /** isFaceSturdy: the collision shape covers that whole face of the block. */
    public boolean m_60783_(BlockGetter level, BlockPos pos, Direction face) {
        // Each collision box is tested on its own here, so a face that two boxes only cover
        // together is not sturdy in this stub. Minecraft instead tests the face of the whole
        // support shape, which by default is the collision shape, so such a face counts as sturdy
        // there.
        for (AABB box : m_60812_(level, pos).boxes()) {
            boolean covers = switch (face.getAxis()) {
                case X -> box.f_82289_ <= 0 && box.f_82292_ >= 1 && box.f_82290_ <= 0 && box.f_82293_ >= 1
                        && (face == Direction.EAST ? box.f_82291_ >= 1 : box.f_82288_ <= 0);
                case Y -> box.f_82288_ <= 0 && box.f_82291_ >= 1 && box.f_82290_ <= 0 && box.f_82293_ >= 1
                        && (face == Direction.UP ? box.f_82292_ >= 1 : box.f_82289_ <= 0);
                case Z -> box.f_82288_ <= 0 && box.f_82291_ >= 1 && box.f_82289_ <= 0 && box.f_82292_ >= 1
                        && (face == Direction.SOUTH ? box.f_82293_ >= 1 : box.f_82290_ <= 0);
            };
            if (covers) return true;
        }
        return false;
    }

    /** getFluidState */
    public FluidState m_60819_() {
        return owner.getFluidState(this);
    }

    @Override
    public String toString() {
        if (values.isEmpty()) return "Block{" + owner.id() + "}";
        StringJoiner joiner = new StringJoiner(",", "Block{" + owner.id() + "}[", "]");
        values.forEach((property, value) -> joiner.add(property.getName() + "=" + name(property, value)));
        return joiner.toString();
    }

    @SuppressWarnings("unchecked")
    private static <T extends Comparable<T>> String name(Property<T> property, Comparable<?> value) {
        return property.getName((T) value);
    }
}
