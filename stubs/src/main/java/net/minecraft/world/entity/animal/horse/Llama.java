// Stand-in for Minecraft 1.20.1's Llama: only the members this mod calls.
package net.minecraft.world.entity.animal.horse;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;

/** A llama that may be tamed and carry a chest. */
public class Llama extends PathfinderMob {
    private boolean chest;
    private boolean tamed;

    public Llama(EntityType<? extends Llama> type, Level level) {
        super(type, level);
    }

    /** setChest */
    public void m_30504_(boolean chest) { this.chest = chest; }

    /** setTamed */
    public void m_30651_(boolean tamed) { this.tamed = tamed; }

    @Override
    protected void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128379_("ChestedHorse", chest);
        tag.m_128379_("Tame", tamed);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        chest = tag.m_128471_("ChestedHorse");
        tamed = tag.m_128471_("Tame");
    }
}
