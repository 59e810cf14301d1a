// Stand-in for Minecraft 1.20.1's StructureTemplate: only the members this mod calls.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import net.minecraft.core.Vec3i;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;

/** A structure as its .nbt file holds it: size, palette, blocks (state index, pos, nbt) and entities. */
public class StructureTemplate {
    private Vec3i size = new Vec3i(0, 0, 0);
    private ListTag sizeTag = new ListTag();
    private ListTag palette = new ListTag();
    private ListTag blocks = new ListTag();
    private ListTag entities = new ListTag();

    /** Reads the template from its file's tag. */
    public void load(CompoundTag tag) {
        ListTag dimensions = tag.m_128437_("size", 3);
        sizeTag = dimensions.m_6426_();
        size = dimensions.size() == 3 ? new Vec3i(dimensions.m_128763_(0), dimensions.m_128763_(1), dimensions.m_128763_(2)) : new Vec3i(0, 0, 0);
        palette = tag.m_128437_("palette", 10).m_6426_();
        blocks = tag.m_128437_("blocks", 10).m_6426_();
        entities = tag.m_128437_("entities", 10).m_6426_();
    }

    /** getSize */
    public Vec3i m_163801_() {
        return size;
    }

    /** save: writes size, palette, blocks and entities into tag. */
    public CompoundTag m_74618_(CompoundTag tag) {
        tag.m_128365_("size", sizeTag.m_6426_());
        tag.m_128365_("palette", palette.m_6426_());
        tag.m_128365_("blocks", blocks.m_6426_());
        tag.m_128365_("entities", entities.m_6426_());
        return tag;
    }
}
