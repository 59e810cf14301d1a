// Stand-in for Minecraft 1.20.1's Entity: only the members this mod calls.
package net.minecraft.world.entity;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NumericTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
    private final EntityType<?> type;
    private Level level;
    private double x, y, z;
    private float yRot, xRot;
    private UUID uuid = UUID.randomUUID();
    private CompoundTag persistentData;
    private RemovalReason removalReason;
    private Component customName;
    private boolean customNameVisible;
    private boolean invulnerable;
    private boolean shiftKeyDown;
    private final Set<String> tags = new LinkedHashSet<>();
    /** tickCount */
    public int f_19797_;
    /** invulnerableTime: ticks left during which new damage is ignored. */
    public int f_19802_;

    protected Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
    }

    /** getType */
    public EntityType<?> m_6095_() { return type; }

    /** level */
    public Level m_9236_() { return level; }

    /** Moves the entity to another level (dimension change); the levels keep their own lists. */
    protected void setLevel(Level level) { this.level = level; }

    /** getServer */
    public MinecraftServer m_20194_() { return level == null ? null : level.m_7654_(); }

    /** getUUID */
    public UUID m_20148_() { return uuid; }

    /** setUUID */
    public void m_20084_(UUID uuid) { this.uuid = uuid; }

    /** Forge: the entity's own data compound, saved under "ForgeData". */
    public CompoundTag getPersistentData() {
        if (persistentData == null) persistentData = new CompoundTag();
        return persistentData;
    }

    /** tickCount advances; subclasses add their behaviour. Called by the level each tick. */
    public void tick() {
        f_19797_++;
        if (f_19802_ > 0) f_19802_--;
    }

    /** getTags: the entity's scoreboard tags. */
    public Set<String> m_19880_() { return tags; }

    // --- position ---
    /** getX */
    public double m_20185_() { return x; }
    /** getY */
    public double m_20186_() { return y; }
    /** getZ */
    public double m_20189_() { return z; }
    /** getYRot */
    public float m_146908_() { return yRot; }
    /** getXRot */
    public float m_146909_() { return xRot; }

    /** setYRot */
    public void m_146922_(float yRot) { this.yRot = yRot; }

    /** setXRot */
    public void m_146926_(float xRot) { this.xRot = xRot; }

    /** setPos */
    public void m_6034_(double x, double y, double z) { this.x = x; this.y = y; this.z = z; }

    /** moveTo: position and rotation. */
    public void m_7678_(double x, double y, double z, float yRot, float xRot) {
        m_6034_(x, y, z);
        this.yRot = yRot;
        this.xRot = xRot;
    }

    /** teleportTo in the same level. */
    public void m_6021_(double x, double y, double z) { m_6034_(x, y, z); }

    /** position */
    public Vec3 m_20182_() { return new Vec3(x, y, z); }

    /** blockPosition */
    public BlockPos m_20183_() { return BlockPos.m_274561_(x, y, z); }

    /** getDirection: the horizontal facing from the yaw (0 = south, 90 = west). */
    public Direction m_6350_() {
        Direction[] byYaw = {Direction.SOUTH, Direction.WEST, Direction.NORTH, Direction.EAST};
        return byYaw[(int) Math.floor(yRot / 90.0 + 0.5) & 3];
    }

    /** getBoundingBox: the type's width and height around the feet. */
    public AABB m_20191_() {
        double half = type.width() / 2.0;
        return new AABB(x - half, y, z - half, x + half, y + type.height(), z + half);
    }

    /** getEyeHeight */
    public float m_20192_() { return type.height() * 0.85F; }

    /** getEyePosition */
    public Vec3 m_146892_() { return new Vec3(x, y + m_20192_(), z); }

    /** getLookAngle: unit vector of the rotation. */
    public Vec3 m_20154_() {
        double yaw = Math.toRadians(yRot), pitch = Math.toRadians(xRot);
        return new Vec3(-Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
    }

    /** pick: the first block on the look ray within distance (fluids are not hit), or a miss. */
    public HitResult m_19907_(double distance, float partialTicks, boolean fluids) {
        Vec3 eye = m_146892_(), look = m_20154_();
        return level.clip(eye, new Vec3(eye.f_82479_ + look.f_82479_ * distance,
                eye.f_82480_ + look.f_82480_ * distance, eye.f_82481_ + look.f_82481_ * distance));
    }

    /** distanceToSqr(Entity) */
    public double m_20280_(Entity other) { return m_20275_(other.x, other.y, other.z); }

    /** distanceToSqr(x, y, z) */
    public double m_20275_(double x, double y, double z) {
        double dx = this.x - x, dy = this.y - y, dz = this.z - z;
        return dx * dx + dy * dy + dz * dz;
    }

    /** distanceToSqr(Vec3) */
    public double m_20238_(Vec3 pos) { return m_20275_(pos.f_82479_, pos.f_82480_, pos.f_82481_); }

    /** isInWater (any fluid here): the fluid at the feet. */
    public boolean m_20069_() { return !level.m_6425_(m_20183_()).m_76178_(); }

    // --- state ---
    /** discard: the level drops removed entities. */
    public void m_146870_() { m_142687_(RemovalReason.DISCARDED); }

    /** remove */
    public void m_142687_(RemovalReason reason) {
        if (removalReason == null) removalReason = reason;
    }

    /** isRemoved */
    public boolean m_213877_() { return removalReason != null; }

    /** isAlive */
    public boolean m_6084_() { return !m_213877_(); }

    /** setInvulnerable */
    public void m_20331_(boolean invulnerable) { this.invulnerable = invulnerable; }

    /** isInvulnerable */
    public boolean m_20147_() { return invulnerable; }

    /** setCustomName */
    public void m_6593_(Component name) { this.customName = name; }

    /** setCustomNameVisible */
    public void m_20340_(boolean visible) { this.customNameVisible = visible; }

    /** getName: the custom name, else the type's name. */
    public Component m_7755_() { return customName != null ? customName : type.m_20676_(); }

    /** isShiftKeyDown */
    public boolean m_6144_() { return shiftKeyDown; }

    /** setShiftKeyDown */
    public void m_20260_(boolean down) { this.shiftKeyDown = down; }

    /** isSpectator */
    public boolean m_5833_() { return false; }

    /** hasPermissions */
    public boolean m_20310_(int level) { return false; }

    /** damageSources */
    public DamageSources m_269291_() { return new DamageSources(); }

    /** hurt: plain entities take no damage. */
    public boolean m_6469_(DamageSource source, float amount) { return false; }

    /** interact: what a player's right click on this entity does. */
    public InteractionResult m_6096_(Player player, InteractionHand hand) { return InteractionResult.PASS; }

    // --- NBT ---
    /** saveWithoutId */
    public CompoundTag m_20240_(CompoundTag tag) {
        CompoundTag pos = new CompoundTag();
        pos.m_128347_("X", x); pos.m_128347_("Y", y); pos.m_128347_("Z", z);
        pos.m_128347_("YRot", yRot); pos.m_128347_("XRot", xRot);
        tag.m_128365_("Pos", pos);
        tag.m_128362_("UUID", uuid);
        tag.m_128379_("Invulnerable", invulnerable);
        if (customName != null) tag.m_128359_("CustomName", Component.Serializer.m_130716_(customName).toString());
        if (customNameVisible) tag.m_128379_("CustomNameVisible", true);
        if (persistentData != null) tag.m_128365_("ForgeData", persistentData.m_6426_());
        if (!tags.isEmpty()) {
            ListTag list = new ListTag();
            for (String name : tags) list.add(StringTag.valueOf(name));
            tag.m_128365_("Tags", list);
        }
        m_7380_(tag);
        return tag;
    }

    /** saveWithoutId plus the type id under "id" (null for types that are not saved). */
    public boolean m_20223_(CompoundTag tag) {
        if (m_213877_() || EntityType.m_20613_(type) == null) return false;
        tag.m_128359_("id", EntityType.m_20613_(type).toString());
        m_20240_(tag);
        return true;
    }

    /** load */
    public void m_20258_(CompoundTag tag) {
        if (tag.m_128425_("Pos", 10)) {
            CompoundTag pos = tag.m_128469_("Pos");
            m_7678_(pos.m_128459_("X"), pos.m_128459_("Y"), pos.m_128459_("Z"), (float) pos.m_128459_("YRot"), (float) pos.m_128459_("XRot"));
        } else if (tag.m_128425_("Pos", 9)) {
            // The vanilla list form, as command NBT gives it: [x, y, z].
            ListTag pos = tag.m_128437_("Pos", 6);
            if (pos.size() == 3) m_6034_(number(pos.get(0)), number(pos.get(1)), number(pos.get(2)));
        }
        if (tag.m_128441_("UUID")) uuid = tag.m_128342_("UUID");
        invulnerable = tag.m_128471_("Invulnerable");
        customName = tag.m_128441_("CustomName") ? Component.Serializer.m_130701_(tag.m_128461_("CustomName")) : null;
        customNameVisible = tag.m_128471_("CustomNameVisible");
        if (tag.m_128441_("ForgeData")) persistentData = tag.m_128469_("ForgeData").m_6426_();
        if (tag.m_128441_("Tags")) {
            tags.clear();
            for (Tag name : tag.m_128437_("Tags", 8)) tags.add(name.getAsString());
        }
        m_7378_(tag);
    }

    private static double number(Tag tag) { return tag instanceof NumericTag n ? n.getAsDouble() : 0; }

    /** addAdditionalSaveData: the subclass's own fields. */
    protected void m_7380_(CompoundTag tag) {}

    /** readAdditionalSaveData */
    protected void m_7378_(CompoundTag tag) {}

    @Override
    public String toString() {
        return getClass().getSimpleName() + "['" + m_7755_().getString() + "'/" + uuid + ", x=" + x + ", y=" + y + ", z=" + z + "]";
    }

    public enum RemovalReason { KILLED, DISCARDED }
}
