/*
 * Keeps each registered resident embodied as one EasyNPC whose UUID equals resident.entityId and
 * whose persistent tags name its owner and role. join screens tagged entities entering a level:
 * copies with an unknown owner, role or UUID are cancelled, villager bodies are snapshotted for
 * migration and cancelled, and EasyNPC bodies get their skin repaired. tick walks every resident,
 * removes villager bodies after prepareMigration, refreshes matching EasyNPC bodies, and spawns
 * pending residents through create. prepareMigration must run before a villager disappears,
 * because create reads the position and equipment it saves.
 */
package fr.galvino.core;

import de.markusbordihn.easynpc.data.skin.SkinDataEntry;
import de.markusbordihn.easynpc.data.skin.SkinType;
import de.markusbordihn.easynpc.entity.easynpc.EasyNPC;

import java.nio.charset.StandardCharsets;
import java.util.Objects;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.TagParser;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Village residents as EasyNPC entities, identified by UUID and the
 * little_village_life_owner / little_village_life_role persistent tags.
 * Handles creation, skin repair and migration from vanilla villagers.
 */
public final class NativeResidents {
    /**
     * Any EasyNPC counts, whatever its tags.
     */
    public static boolean isNative(Entity entity) {
        return entity instanceof EasyNPC<?>;
    }

    /** Custom skin entry derived from the resident's role. */
    static SkinDataEntry skin(String role) {
        String id = ResidentSkinPolicy.name(role);
        // The UUID is name-based on the UTF-8 skin id, so a role always maps to the same entry and
        // validSkin can compare it field by field.
        return new SkinDataEntry(id, "", java.util.UUID.nameUUIDFromBytes(id.getBytes(StandardCharsets.UTF_8)), SkinType.CUSTOM, false, "", 0L);
    }

    static boolean validSkin(SkinDataEntry current, String role) {
        if (current == null) return false;
        SkinDataEntry expected = skin(role);
        // True only for an entry matching skin(role) in name and UUID, of CUSTOM type, with layers
        // enabled and empty url and content; null is false.
        return expected.name().equals(current.name()) && expected.uuid().equals(current.uuid()) && current.type() == SkinType.CUSTOM
                && !current.disableLayers() && "".equals(current.url()) && "".equals(current.content());
    }

    private static void repairSkin(EasyNPC<?> easy, String role) {
        // Writes only when the current entry differs, so a correct skin is left untouched.
        if (!validSkin(easy.getEasyNPCSkinData().getSkinDataEntry(), role)) easy.getEasyNPCSkinData().setSkinDataEntry(skin(role));
    }

    /** Builds an EasyNPC body for the resident at its saved spawn position. */
    public static PathfinderMob create(ServerLevel level, RegistryState.Village village, RegistryState.Resident resident) {
        EntityType<?> nativeType = ForgeRegistries.ENTITY_TYPES.getValue(new ResourceLocation("easy_npc", "humanoid"));
        RegistryState.check(nativeType != null, VillageText.source("text.little_village_life.server.a70d30c40e60"));
        Entity built = nativeType.m_20615_(level);
        // These checks stop creation when easy_npc:humanoid is unregistered or builds something
        // that is not both a PathfinderMob and an EasyNPC.
        RegistryState.check(built instanceof PathfinderMob && built instanceof EasyNPC<?>,
                VillageText.source("text.little_village_life.server.bcaa51ab4adf"));
        PathfinderMob npc = (PathfinderMob) built;
        EasyNPC<?> easy = (EasyNPC<?>) built;
        npc.m_7678_(resident.spawnX, resident.spawnY, resident.spawnZ, resident.spawnYaw, 0);
        npc.m_6518_(level, level.m_6436_(npc.m_20183_()), MobSpawnType.EVENT, null, null);
        // The body reuses the registered entityId, which join and tick compare against to
        // recognise it.
        npc.m_20084_(UUID.fromString(resident.entityId));
        CompoundTag nbt = new CompoundTag();
        // The compound filled here is edited and then handed back through m_20258_, replacing the
        // EntityAttribute, ObjectiveData, DialogData and ActionData sections.
        npc.m_20240_(nbt);
        CompoundTag attr = new CompoundTag();
        for (String k : new String[]{"IsInvulnerable", "CanFloat", "CanOpenDoor", "CanCloseDoor"}) attr.m_128379_(k, true);
        for (String k : new String[]{"IsAttackableByMonsters", "IsAttackableByPlayers", "CanBeHitByProjectile", "CanBeLeashed", "CanUseNetherPortal", "PushEntities", "IsPushable"}) attr.m_128379_(k, false);
        nbt.m_128365_("EntityAttribute", attr);
        CompoundTag objective = new CompoundTag();
        ListTag set = new ListTag();
        String[] goals = {"FLOAT", "MOVE_BACK_TO_HOME", "RANDOM_STROLL_AROUND_HOME", "OPEN_DOOR", "CLOSE_DOOR", "LOOK_AT_PLAYER", "LOOK_AT_RESET"};
        // goals and prio are parallel arrays read by the same index, e.g. MOVE_BACK_TO_HOME with
        // priority 2; prio must be at least as long as goals.
        int[] prio = {0, 2, 3, 6, 7, 8, 9};
        for (int i = 0; i < goals.length; i++) { CompoundTag goal = new CompoundTag(); goal.m_128359_("Type", goals[i]); goal.m_128405_("Prio", prio[i]); goal.m_128347_("SpeedModifier", 0.6); set.add(goal); }
        objective.m_128365_("ObjectiveDataSet", set);
        nbt.m_128365_("ObjectiveData", objective);
        CompoundTag dialog = new CompoundTag();
        dialog.m_128359_("Type", "NONE");
        dialog.m_128365_("DialogDataSet", new ListTag());
        nbt.m_128365_("DialogData", dialog);
        CompoundTag action = new CompoundTag();
        action.m_128365_("ActionEventSet", new CompoundTag());
        action.m_128405_("ActionPermissionLevel", 0);
        nbt.m_128365_("ActionData", action);
        npc.m_20258_(nbt);
        // Owner, skin and action data are set again directly after the load.
        easy.getEasyNPCOwnerData().setNPCOwnerUUID(UUID.fromString(village.owner));
        easy.getEasyNPCSkinData().setSkinDataEntry(skin(resident.role));
        easy.getEasyNPCActionEventData().clearActionEventSet();
        easy.getEasyNPCActionEventData().setActionPermissionLevel(0);
        // An unhoused resident's home is the spawn position just applied.
        setHome(npc, resident.housed ? new BlockPos(resident.x, resident.y, resident.z) : npc.m_20183_());
        npc.m_6593_(Component.m_237113_(resident.name + " · " + village.name));
        npc.m_20340_(false);
        npc.m_21530_();
        npc.m_20331_(true);
        npc.m_21553_(false);
        // join and tick read these persistent tags to match the body; the value 2 below mirrors
        // the nativeVersion that tick writes.
        npc.getPersistentData().m_128359_("little_village_life_owner", village.owner);
        npc.getPersistentData().m_128359_("little_village_life_role", resident.role);
        npc.getPersistentData().m_128405_("little_village_life_native_resident", 2);

        // A malformed equipment string becomes an IllegalArgumentException, which tick catches as
        // a RuntimeException, so the resident stays pending and is retried on a later tick.
        if (resident.migrationEquipment != null && !resident.migrationEquipment.isBlank()) try {
            CompoundTag arriving = TagParser.m_129359_(resident.migrationEquipment);
            for (EquipmentSlot slot : EquipmentSlot.values()) if (arriving.m_128441_(slot.m_20751_())) npc.m_8061_(slot, ItemStack.m_41712_(arriving.m_128469_(slot.m_20751_())));
        }
        catch (Exception error) { throw new IllegalArgumentException(VillageText.source("text.little_village_life.server.9e489432e646"), error); }
        return npc;
    }

    /** Sets the EasyNPC home position; other entities are ignored. */
    public static void setHome(Entity entity, BlockPos pos) {
        if (entity instanceof EasyNPC<?> npc) npc.getEasyNPCNavigationData().setHomePosition(pos);
    }

    /**
     * Called from join and tick on a villager body; create later reads the spawnX/Y/Z, spawnYaw
     * and migrationEquipment saved here.
     */
    public static void prepareMigration(MinecraftServer server, RegistryState.Resident resident, Entity villager) {
        // Persist position and equipment once, in the village data, before the entity is removed.
        if (resident.nativePending) return;
        resident.spawnX = villager.m_20185_(); resident.spawnY = villager.m_20186_(); resident.spawnZ = villager.m_20189_(); resident.spawnYaw = villager.m_146908_();
        // Equipment is stored as SNBT, one compound per non-empty slot.
        CompoundTag gear = new CompoundTag();
        // With no non-empty slot, the stored text is an empty compound.
        if (villager instanceof LivingEntity living) for (EquipmentSlot slot : EquipmentSlot.values()) if (!living.m_6844_(slot).m_41619_()) gear.m_128365_(slot.m_20751_(), living.m_6844_(slot).m_41739_(new CompoundTag()));
        resident.migrationEquipment = gear.toString();
        // nativePending makes tick spawn the replacement once the spawn position is loaded.
        resident.nativePending = true;
        VillageData.get(server).flush(server);
    }

    public static void join(EntityJoinLevelEvent event) {
        // Only entities carrying the owner tag are examined.
        if (event.getLevel().m_5776_() || !event.getEntity().getPersistentData().m_128441_("little_village_life_owner")) return;
        Entity entity = event.getEntity();
        CompoundTag nbt = entity.getPersistentData();
        MinecraftServer server = event.getLevel().m_7654_();
        RegistryState.Village village = VillageData.get(server).state.villages.get(nbt.m_128461_("little_village_life_owner"));
        // An unknown village or role leaves resident null, which also cancels the join below.
        RegistryState.Resident resident = village == null ? null : village.residents.get(nbt.m_128461_("little_village_life_role"));
        // Reject copies whose UUID does not match the registered resident.
        if (resident == null || !Objects.equals(resident.entityId, entity.m_20148_().toString())) {
            event.setCanceled(true);
            return;
        }
        // A villager body is snapshotted for migration but never allowed to join; tick spawns the
        // EasyNPC in its place.
        if (entity instanceof Villager) {
            prepareMigration(server, resident, entity);
            event.setCanceled(true);
        } else if (entity instanceof EasyNPC<?> npc) repairSkin(npc, resident.role);
    }

    /**
     * Converts remaining villager bodies, repairs registered EasyNPC bodies and spawns pending
     * residents whose spawn chunk is loaded.
     */
    public static void tick(MinecraftServer server) {
        VillageData d = VillageData.get(server);
        boolean changed = false;
        // Every resident of every village is visited on each call; flush runs at most once, at the
        // end.
        for (RegistryState.Village village : d.state.villages.values()) for (RegistryState.Resident resident : village.residents.values()) {
            if (resident.entityId == null) continue;
            // resident.dimension names the level; residents whose level is absent are skipped.
            ServerLevel level = server.m_129880_(ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation(resident.dimension)));
            if (level == null) continue;
            Entity existing = level.m_8791_(UUID.fromString(resident.entityId));
            if (existing instanceof Villager) {
                prepareMigration(server, resident, existing);
                existing.m_146870_(); // one-way villager to EasyNPC conversion.
                continue;
            }
            if (existing instanceof EasyNPC<?> restored) {
                CompoundTag restoredTags = existing.getPersistentData();
                // A body with this UUID but other owner or role tags is left alone, and no
                // replacement is spawned for it.
                if (!village.owner.equals(restoredTags.m_128461_("little_village_life_owner")) || !resident.role.equals(restoredTags.m_128461_("little_village_life_role"))) continue;
                repairSkin(restored, resident.role);
                if (resident.housed) setHome(existing, new BlockPos(resident.x, resident.y, resident.z));
                // Bodies still marked pending or from another native version are brought to
                // version 2, and their migration snapshot is cleared.
                if (resident.nativePending || resident.nativeVersion != 2) {
                    resident.nativePending = false;
                    resident.nativeVersion = 2;
                    resident.migrationEquipment = "";
                    changed = true;
                }
                existing.m_20340_(false); existing.m_20331_(true); if (existing instanceof Mob mob) mob.m_21530_();
                continue;
            }
            // Reached only when no entity with the UUID exists in that level; spawning waits until
            // the spawn position is loaded.
            if (resident.nativePending && level.m_46805_(BlockPos.m_274561_(resident.spawnX, resident.spawnY, resident.spawnZ))) {
                try {
                    PathfinderMob spawned = create(level, village, resident);
                    // The pending state is cleared only if the level accepts the entity; otherwise
                    // the same resident is tried again on a later tick.
                    if (level.m_7967_(spawned)) {
                        resident.nativeVersion = 2;
                        resident.nativePending = false;
                        resident.migrationEquipment = "";
                        changed = true;
                    }
                } catch (RuntimeException createError) { BoubousCore.LOG.error("Conversion de l'habitant {} suspendue", resident.entityId, createError); }
            }
        }
        if (changed) d.flush(server);
    }
}
