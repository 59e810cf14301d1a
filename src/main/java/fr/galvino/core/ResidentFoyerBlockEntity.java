/*
 * Keeps an owner string and a role string for one block, set together through bind and written to
 * and read from a CompoundTag under the keys Owner and Role.
 */
package fr.galvino.core;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public final class ResidentFoyerBlockEntity extends BlockEntity {
    /**
     * Starts as the empty string; bind turns a null argument into the empty string.
     */
    private String owner = "";
    private String role = "";

    public ResidentFoyerBlockEntity(BlockPos pos, BlockState state) {
        super(BoubousCore.FOYER_ENTITY.get(), pos, state);
    }

    public String owner() {
        return owner;
    }

    public String role() {
        return role;
    }

    public void bind(String owner, String role) {
        this.owner = owner == null ? "" : owner;
        this.role = role == null ? "" : role;
        m_6596_();
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        tag.m_128359_("Owner", owner);
        tag.m_128359_("Role", role);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        // The keys must match those written in m_183515_, so renaming one means renaming both.
        owner = tag.m_128461_("Owner");
        role = tag.m_128461_("Role");
    }
}
