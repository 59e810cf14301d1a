// Stand-in for Minecraft 1.20.1's EntityType: only the members this mod calls.
package net.minecraft.world.entity;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.animal.horse.Llama;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

/** A kind of entity: its factory and size. Vanilla kinds register under minecraft: when this class loads. */
public class EntityType<T extends Entity> {
    /** LLAMA */
    public static final EntityType<Llama> f_20466_ = vanilla("llama", Llama::new, 0.9F, 1.87F);
    /** VILLAGER */
    public static final EntityType<Villager> f_20492_ = vanilla("villager", Villager::new, 0.6F, 1.95F);
    /** WITCH */
    public static final EntityType<Monster> f_20495_ = vanilla("witch", Monster::new, 0.6F, 1.95F);
    /** WITHER_SKELETON */
    public static final EntityType<Monster> f_20497_ = vanilla("wither_skeleton", Monster::new, 0.7F, 2.4F);
    /** ZOMBIE */
    public static final EntityType<Monster> f_20501_ = vanilla("zombie", Monster::new, 0.6F, 1.95F);
    /** SKELETON */
    public static final EntityType<Monster> f_20524_ = vanilla("skeleton", Monster::new, 0.6F, 1.99F);
    /** CAVE_SPIDER */
    public static final EntityType<Monster> f_20554_ = vanilla("cave_spider", Monster::new, 0.7F, 0.5F);
    /** PLAYER: players are made by the server, never by the factory. */
    public static final EntityType<Player> f_20532_ = vanilla("player", null, 0.6F, 1.8F);
    /** ITEM */
    public static final EntityType<ItemEntity> f_20461_ = vanilla("item", ItemEntity::new, 0.25F, 0.25F);

    private final EntityFactory<T> factory;
    private final float width, height;

    public EntityType(EntityFactory<T> factory, float width, float height) {
        this.factory = factory;
        this.width = width;
        this.height = height;
    }

    private static <T extends Entity> EntityType<T> vanilla(String name, EntityFactory<T> factory, float width, float height) {
        EntityType<T> type = new EntityType<>(factory, width, height);
        ForgeRegistries.ENTITY_TYPES.register(new ResourceLocation("minecraft", name), type);
        return type;
    }

    /** create: a new entity of this kind in the level, not yet added to it (null if not creatable). */
    public T m_20615_(Level level) {
        return factory == null ? null : factory.create(this, level);
    }

    /** getKey: the registry id of the type, or null. */
    public static ResourceLocation m_20613_(EntityType<?> type) {
        return ForgeRegistries.ENTITY_TYPES.getKey(type);
    }

    /** getDescriptionId: entity.namespace.path */
    public String m_20675_() {
        ResourceLocation key = m_20613_(this);
        return key == null ? "entity.unregistered" : "entity." + key.m_135827_() + "." + key.m_135815_();
    }

    /** getDescription */
    public Component m_20676_() { return Component.m_237115_(m_20675_()); }

    public float width() { return width; }

    public float height() { return height; }

    @Override
    public String toString() { return m_20675_(); }

    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }
}
