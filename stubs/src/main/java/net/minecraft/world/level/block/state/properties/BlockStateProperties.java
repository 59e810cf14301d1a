// Stand-in for Minecraft 1.20.1's BlockStateProperties: only the members this mod calls.
package net.minecraft.world.level.block.state.properties;

import net.minecraft.core.Direction;

public final class BlockStateProperties {
    /** POWERED */
    public static final BooleanProperty f_61448_ = BooleanProperty.create("powered");
    /** HORIZONTAL_FACING */
    public static final DirectionProperty HORIZONTAL_FACING = DirectionProperty.create("facing", Direction.Plane.HORIZONTAL);
    /** BED_PART */
    public static final EnumProperty<BedPart> BED_PART = EnumProperty.m_61587_("part", BedPart.class);
}
