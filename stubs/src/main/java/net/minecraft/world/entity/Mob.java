// Stand-in for Minecraft 1.20.1's Mob: only the members this mod calls.
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.DifficultyInstance;

/** A living entity with goals, a navigation that walks it and its own equipment. */
public abstract class Mob extends LivingEntity {
    /** goalSelector */
    public final GoalSelector f_21345_ = new GoalSelector();
    /** targetSelector */
    public final GoalSelector f_21346_ = new GoalSelector();
    private final PathNavigation navigation = new PathNavigation(this);
    private final LookControl lookControl = new LookControl(this);
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private boolean persistenceRequired;
    private boolean canPickUpLoot;

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        if (level != null && !level.m_5776_()) m_8099_();
    }

    /** registerGoals: subclasses add their goals here. */
    protected void m_8099_() {}

    /** getNavigation */
    public PathNavigation m_21573_() { return navigation; }

    /** getLookControl */
    public LookControl m_21563_() { return lookControl; }

    /** removeFreeWill: drops every goal and stops walking. */
    public void m_147272_() {
        f_21345_.removeAllGoals();
        f_21346_.removeAllGoals();
        navigation.m_26573_();
    }

    /** setPersistenceRequired */
    public void m_21530_() { persistenceRequired = true; }

    /** setCanPickUpLoot */
    public void m_21553_(boolean canPickUpLoot) { this.canPickUpLoot = canPickUpLoot; }

    /** finalizeSpawn: nothing to randomise here; subclasses may set up their spawn state. */
    public SpawnGroupData m_6518_(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType reason,
            SpawnGroupData groupData, CompoundTag tag) {
        return groupData;
    }

    @Override
    public ItemStack m_6844_(EquipmentSlot slot) { return equipment.getOrDefault(slot, ItemStack.f_41583_); }

    @Override
    public void m_8061_(EquipmentSlot slot, ItemStack stack) { equipment.put(slot, stack); }

    /** Goals choose and act every other tick (those that need it every tick), then the mob walks. */
    @Override
    public void tick() {
        super.tick();
        if (m_9236_().m_5776_() || m_213877_()) return;
        boolean full = f_19797_ % 2 == 0;
        f_21346_.tick(full);
        f_21345_.tick(full);
        navigation.tick();
        lookControl.tick();
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128379_("PersistenceRequired", persistenceRequired);
        tag.m_128379_("CanPickUpLoot", canPickUpLoot);
        CompoundTag gear = new CompoundTag();
        equipment.forEach((slot, stack) -> { if (!stack.m_41619_()) gear.m_128365_(slot.m_20751_(), stack.m_41739_(new CompoundTag())); });
        tag.m_128365_("Equipment", gear);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        persistenceRequired = tag.m_128471_("PersistenceRequired");
        canPickUpLoot = tag.m_128471_("CanPickUpLoot");
        CompoundTag gear = tag.m_128469_("Equipment");
        equipment.clear();
        for (EquipmentSlot slot : EquipmentSlot.values())
            if (gear.m_128441_(slot.m_20751_())) equipment.put(slot, ItemStack.m_41712_(gear.m_128469_(slot.m_20751_())));
    }
}
