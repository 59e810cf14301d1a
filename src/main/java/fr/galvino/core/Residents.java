/*
 * Manages the nine native residents of a player's village: listing them with invite or talk
 * buttons, creating their records and entities, housing, rehousing, recalling and gifting, and
 * routing entity clicks to dialogs. Mutating commands load the owner's village through
 * BoubousCore.data and require, validate each condition with RegistryState.check, change
 * RegistryState records, then save with VillageData.flush. Several then refresh advancements
 * through syncLife and the journal through JournalNetwork.sendSnapshot. Entities are tied to
 * records by the stored entityId UUID plus owner and role tags in persistent data. The objective
 * system:first_resident_v2 makes the first admission free, and later ones cost 75 coins.
 */
package fr.galvino.core;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import net.minecraft.advancements.Advancement;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.registries.ForgeRegistries;

/** Les neuf habitants natifs, leurs invitations et leurs dialogues. */
public final class Residents {
    /**
     * Static description of a native: id is the key into village.residents and into command
     * arguments, and name is copied into each new resident record.
     */
    public record Role(String id, String name, String greeting, String gift, VillagerProfession profession) {}
    /**
     * Immutable list whose order fixes the order of buttons in show; jardiniere and apicultrice
     * carry the same profession value.
     */
    public static final List<Role> ROLES = List.of(
            new Role("intendant","Augustine",VillageText.source("text.little_village_life.server.51cf0d4b58ea"),"minecraft:paper",VillagerProfession.f_35594_),
            new Role("charpentier","Gaspard",VillageText.source("text.little_village_life.server.12da7644790d"),"minecraft:oak_planks",VillagerProfession.f_35595_),
            new Role("jardiniere","Rosalie",VillageText.source("text.little_village_life.server.558c5a0efa48"),"minecraft:carrot",VillagerProfession.f_35590_),
            new Role("apicultrice","Ambre",VillageText.source("text.little_village_life.server.15fb00bd4342"),"minecraft:honey_bottle",VillagerProfession.f_35590_),
            new Role("prospecteur","Gustave",VillageText.source("text.little_village_life.server.b42881a00f2a"),"minecraft:iron_ingot",VillagerProfession.f_35598_),
            new Role("cartographe","Iris",VillageText.source("text.little_village_life.server.298cd6d36309"),"minecraft:map",VillagerProfession.f_35588_),
            new Role("cuisinier","Marius",VillageText.source("text.little_village_life.server.1831b16df42e"),"minecraft:bread",VillagerProfession.f_35587_),
            new Role("herboriste","Solène",VillageText.source("text.little_village_life.server.074c4841d222"),"minecraft:dandelion",VillagerProfession.f_35589_),
            new Role("pecheur","Éloi",VillageText.source("text.little_village_life.server.6f73ac6a23cb"),"minecraft:cod",VillagerProfession.f_35591_));

    /**
     * Linear scan returning the first role whose id matches exactly; an unknown id, a different
     * letter case or a null id all end in IllegalArgumentException, which several callers use as
     * their first validation step.
     */
    public static Role role(String id) { return ROLES.stream().filter(r -> r.id.equals(id)).findFirst().orElseThrow(() -> new IllegalArgumentException(VillageText.source("text.little_village_life.server.8fe33b10876a"))); }

    /**
     * Lists every role in ROLES order, one clickable line each: a talk command for residents
     * already in the village, otherwise an invitation whose command depends on whether the free
     * first admission has been used.
     */
    public static void show(ServerPlayer p) {
        RegistryState.Village v = BoubousCore.data(p).state.require(BoubousCore.owner(p));
        BoubousCore.tell(p, VillageText.source("text.little_village_life.server.30ba920cd03d") + v.name);
        for (Role r : ROLES) {
            RegistryState.Resident resident = v.residents.get(r.id);
            if (resident == null) {
                // While system:first_resident_v2 is unclaimed the button runs the free accueil
                // command; once it is claimed, the paid inviter command, so each village gets one
                // free admission.
                boolean free = !v.claimedObjectives.contains("system:first_resident_v2");
                BoubousCore.button(p, VillageText.source("text.little_village_life.server.6d97964ccf7a") + r.name + (free ? VillageText.source("text.little_village_life.server.aa54a721bd89") : VillageText.source("text.little_village_life.server.d9a001c708a8")),
                        free ? "/boubous accueil " + r.id : "/boubous habitant inviter " + r.id);
            } else BoubousCore.button(p, VillageText.source("text.little_village_life.server.2220d7156a21") + r.name, "/boubous habitant parler " + r.id);
        }
    }

    /**
     * invite and welcome share the private invite below; welcome passes free=true, which that
     * method rejects once the first-resident objective is claimed.
     */
    public static void invite(ServerPlayer p, String id) { invite(p, id, false); }
    public static void welcome(ServerPlayer p, String id) { invite(p, id, true); }

    /** Crée un voisin natif dans un foyer ; la première entrée reste gratuite. */
    public static void inviteAt(ServerPlayer p, String id, BlockPos foyerPos) {
        // Role lookup runs first, so an unknown id fails before the village is read.
        Role selected = role(id); VillageData d = BoubousCore.data(p); RegistryState.Village v = d.state.require(BoubousCore.owner(p));
        // Refuses FakePlayer instances and any player for whom m_5833_ returns true.
        RegistryState.check(!(p instanceof FakePlayer) && !p.m_5833_(), VillageText.source("text.little_village_life.server.4cb466e301b0"));
        RegistryState.check(!v.residents.containsKey(id), VillageText.source("text.little_village_life.server.a8cc0e6c7ddb"));
        // Some building anywhere in the village must be registered as comptoir; the map's values
        // are scanned, not a position.
        RegistryState.check(v.buildings.containsValue("comptoir"), VillageText.source("text.little_village_life.server.4bdcad10a937"));
        Buildings.validateSite(p, foyerPos);
        RegistryState.check(foyerPos.m_203193_(p.m_20182_()) <= 64, VillageText.source("text.little_village_life.server.798cb22b65aa"));
        // The target must be registered as foyer under the key built from the player's level and
        // this position, so the same coordinates in another level do not match.
        RegistryState.check("foyer".equals(v.buildings.get(BoubousCore.posKey(p.m_9236_(), foyerPos))), VillageText.source("text.little_village_life.server.ff60b77decbd"));
        BlockPos spawn = foyerPos.m_7494_();
        RegistryState.check(p.m_284548_().m_46805_(spawn) && p.m_9236_().m_8055_(spawn).m_60795_() && p.m_9236_().m_8055_(spawn.m_7494_()).m_60795_(), VillageText.source("text.little_village_life.server.686489cf3290"));
        // Rejects a spawn whose integer coordinates equal those of any resident with housed true;
        // residents with housed false are ignored whatever their coordinates.
        for (RegistryState.Resident other : v.residents.values()) RegistryState.check(!other.housed || other.x != spawn.m_123341_() || other.y != spawn.m_123342_() || other.z != spawn.m_123343_(), VillageText.source("text.little_village_life.server.3491f825627b"));
        boolean first = !v.claimedObjectives.contains("system:first_resident_v2");
        // Paid admission needs at least 75 coins: 75 passes and leaves 0, 74 fails.
        RegistryState.check(first || v.coins >= 75, VillageText.source("text.little_village_life.server.b76fbbeff761"));

        // entityId is set before NativeResidents.create, which receives the whole record; spawn is
        // centred by +0.5 on x and z, and spawnYaw adds 180, so a player yaw of 30 gives 210,
        // facing the other way.
        RegistryState.Resident r = new RegistryState.Resident(); r.role = id; r.name = selected.name; r.entityId = UUID.randomUUID().toString(); r.dimension = v.dimension; r.affinityVersion = 1; r.x = spawn.m_123341_(); r.y = spawn.m_123342_(); r.z = spawn.m_123343_(); r.housed = true; r.spawnX = spawn.m_123341_() + .5; r.spawnY = spawn.m_123342_(); r.spawnZ = spawn.m_123343_() + .5; r.spawnYaw = p.m_146908_() + 180; r.nativePending = true;
        var npc = NativeResidents.create(p.m_284548_(), v, r); v.residents.put(id, r);
        // The charge or the free claim happens before the entity is placed, and flush saves it at
        // once, so when placement fails the record stays paid and pending.
        if (first) v.claimedObjectives.add("system:first_resident_v2"); else v.coins -= 75;
        d.flush(p.f_8924_);
        // Only when this level call on the new entity returns true is the record set to
        // nativeVersion 2, cleared of pending and saved again; otherwise it stays pending and the
        // fallback message is shown.
        if (p.m_284548_().m_7967_(npc)) {
            r.nativeVersion = 2; r.nativePending = false; d.flush(p.f_8924_); BoubousCore.tell(p, "§a" + selected.name + VillageText.source("text.little_village_life.server.15d1b4c26fab"));
        } else BoubousCore.tell(p, VillageText.source("text.little_village_life.server.5b0d59446b2f") + selected.name + VillageText.source("text.little_village_life.server.73573242e383"));
        // syncLife can now grant premier_accueil, which needs a resident with nativeVersion 2 that
        // is not pending.
        syncLife(p); JournalNetwork.sendSnapshot(p);
    }

    /** Réinstalle dans un foyer un habitant sans logement, en gardant son entité présente. */
    public static void rehouseAt(ServerPlayer p, String id, BlockPos foyerPos) {
        VillageData d = BoubousCore.data(p); RegistryState.Village v = d.state.require(BoubousCore.owner(p));
        RegistryState.Resident resident = v.residents.get(id);
        // Only an existing resident with housed false can be rehoused here.
        RegistryState.check(resident != null && !resident.housed, VillageText.source("text.little_village_life.server.f5fcb059fbe1"));
        RegistryState.check("foyer".equals(v.buildings.get(BoubousCore.posKey(p.m_9236_(), foyerPos))), VillageText.source("text.little_village_life.server.ff60b77decbd"));
        // The block entity at the foyer must be a ResidentFoyerBlockEntity whose owner and role
        // both match, so a foyer tied to one role cannot take another resident.
        RegistryState.check(p.m_9236_().m_7702_(foyerPos) instanceof ResidentFoyerBlockEntity home && BoubousCore.owner(p).equals(home.owner()) && id.equals(home.role()), VillageText.source("text.little_village_life.server.6db7448db437"));
        Buildings.validateSite(p, foyerPos);
        BlockPos standing = foyerPos.m_7494_();
        RegistryState.check(p.m_9236_().m_8055_(standing).m_60795_() && p.m_9236_().m_8055_(standing.m_7494_()).m_60795_(), VillageText.source("text.little_village_life.server.686489cf3290"));
        // present must find the entity, which also requires the player to be in the resident's
        // stored dimension.
        Entity npc = present(p, id); RegistryState.check(npc != null, VillageText.source("text.little_village_life.server.ff868631b72f"));
        // Same collision rule as inviteAt, except the resident itself is skipped by identity.
        for (RegistryState.Resident other : v.residents.values()) RegistryState.check(other == resident || !other.housed || other.x != standing.m_123341_() || other.y != standing.m_123342_() || other.z != standing.m_123343_(), VillageText.source("text.little_village_life.server.3491f825627b"));
        // setHome comes before m_6021_ places the entity at the centre of the standing block, and
        // the record is written after both, with housed set and spawn moved to the same spot.
        NativeResidents.setHome(npc, standing); npc.m_6021_(standing.m_123341_() + .5, standing.m_123342_(), standing.m_123343_() + .5);
        resident.housed = true; resident.dimension = v.dimension; resident.x = standing.m_123341_(); resident.y = standing.m_123342_(); resident.z = standing.m_123343_(); resident.spawnX = standing.m_123341_() + .5; resident.spawnY = standing.m_123342_(); resident.spawnZ = standing.m_123343_() + .5; d.flush(p.f_8924_); syncLife(p); JournalNetwork.sendSnapshot(p);
        BoubousCore.tell(p, VillageText.source("text.little_village_life.server.fb8cfd06b17a") + resident.name + VillageText.source("text.little_village_life.server.5e426a1a848f"));
    }

    /**
     * Admits a role beside the player instead of in a foyer; free comes from the caller rather
     * than from the objective, and the record is not marked housed.
     */
    private static void invite(ServerPlayer p, String id, boolean free) {
        Role role = role(id); VillageData d = BoubousCore.data(p); RegistryState.Village v = d.state.require(BoubousCore.owner(p));
        RegistryState.check(!(p instanceof FakePlayer) && !p.m_5833_(), VillageText.source("text.little_village_life.server.2af27ece4dcf"));
        RegistryState.check(!v.residents.containsKey(id), VillageText.source("text.little_village_life.server.a8cc0e6c7ddb"));
        RegistryState.check(v.buildings.containsValue("comptoir"), VillageText.source("text.little_village_life.server.4bdcad10a937"));
        // Blocks a second free welcome: free=true with the objective already claimed fails.
        RegistryState.check(!free || !v.claimedObjectives.contains("system:first_resident_v2"), VillageText.source("text.little_village_life.server.d3fc99cdf065"));
        RegistryState.check(free || v.coins >= 75, VillageText.source("text.little_village_life.server.b76fbbeff761"));
        // The spot is the player's block offset by 2 along the direction from m_6350_; it and the
        // block above must pass the same state test as in inviteAt.
        BlockPos pos = p.m_20183_().m_5484_(p.m_6350_(), 2); Buildings.validateSite(p, pos);
        RegistryState.check(p.m_9236_().m_8055_(pos).m_60795_() && p.m_9236_().m_8055_(pos.m_7494_()).m_60795_(), VillageText.source("text.little_village_life.server.5b98048aa9da"));

        RegistryState.Resident r = new RegistryState.Resident(); r.role = id; r.name = role.name; r.entityId = UUID.randomUUID().toString(); r.dimension = v.dimension; r.affinityVersion = 1; r.x = pos.m_123341_(); r.y = pos.m_123342_(); r.z = pos.m_123343_();
        r.spawnX = pos.m_123341_() + .5; r.spawnY = pos.m_123342_(); r.spawnZ = pos.m_123343_() + .5; r.spawnYaw = p.m_146908_() + 180; r.nativePending = true;
        var npc = NativeResidents.create(p.m_284548_(), v, r); v.residents.put(id, r);
        // Same order as inviteAt: claim or charge, flush, then try to place the entity.
        if (free) v.claimedObjectives.add("system:first_resident_v2"); else v.coins -= 75;
        d.flush(p.f_8924_);
        if (p.m_284548_().m_7967_(npc)) { r.nativeVersion = 2; r.nativePending = false; d.flush(p.f_8924_); BoubousCore.tell(p, "§a" + role.name + VillageText.source("text.little_village_life.server.c190f2125b9b")); }
        else BoubousCore.tell(p, VillageText.source("text.little_village_life.server.326bbf2c9568"));
        syncLife(p); JournalNetwork.sendSnapshot(p);
    }

    /**
     * Finds the live entity of a resident in the player's own village, returning null rather than
     * throwing when any link is missing.
     */
    public static Entity present(ServerPlayer p, String id) {
        RegistryState.Village v = BoubousCore.data(p).state.require(BoubousCore.owner(p)); RegistryState.Resident r = v.residents.get(id);
        // The record's dimension string must equal the player's current level id, so a resident in
        // another dimension reads as absent.
        if (r == null || r.entityId == null || !Objects.equals(r.dimension, p.m_9236_().m_46472_().m_135782_().toString())) return null;
        Entity entity = p.m_284548_().m_8791_(UUID.fromString(r.entityId));
        // The entity must be native, pass m_6084_, and carry owner and role tags equal to the
        // player's owner key and the requested id; an entity with the right UUID but other tags is
        // rejected.
        return entity != null && NativeResidents.isNative(entity) && entity.m_6084_()
                && BoubousCore.owner(p).equals(entity.getPersistentData().m_128461_("little_village_life_owner")) && id.equals(entity.getPersistentData().m_128461_("little_village_life_role")) ? entity : null;
    }

    /**
     * Event hook for entity clicks; entities without the little_village_life_owner tag are left to
     * normal handling.
     */
    public static void interact(PlayerInteractEvent.EntityInteract e) {
        // Only the main-hand event of a server player is handled, so a single click is not
        // processed once per hand.
        if (!(e.getEntity() instanceof ServerPlayer p) || e.getHand() != InteractionHand.MAIN_HAND) return;
        CompoundTag nbt = e.getTarget().getPersistentData(); if (!nbt.m_128441_("little_village_life_owner")) return;
        // Any tagged entity has its event cancelled with SUCCESS before ownership is checked, so
        // even another player's resident skips its default interaction.
        e.setCanceled(true); e.setCancellationResult(InteractionResult.SUCCESS);
        if (!BoubousCore.owner(p).equals(nbt.m_128461_("little_village_life_owner"))) { BoubousCore.tell(p, VillageText.source("text.little_village_life.server.c8fd5b805f00")); return; }
        // talk validates the role tag through role, so a tag naming no known role shows the
        // exception message instead of escaping the event.
        try { talk(p, nbt.m_128461_("little_village_life_role")); } catch (IllegalArgumentException ex) { BoubousCore.tell(p, ex.getMessage()); }
    }

    /**
     * Brings a resident near the player by moving an existing native, migrating a plain Villager,
     * or recreating the entity.
     */
    public static void recall(ServerPlayer p, String id) {
        Role role = role(id); VillageData d = BoubousCore.data(p); RegistryState.Village v = d.state.require(BoubousCore.owner(p));
        RegistryState.Resident r = v.residents.get(id); RegistryState.check(r != null, VillageText.source("text.little_village_life.server.54c156e4d776"));
        BlockPos pos = p.m_20183_().m_5484_(p.m_6350_(), 2); Buildings.validateSite(p, pos);
        RegistryState.check(p.m_9236_().m_8055_(pos).m_60795_() && p.m_9236_().m_8055_(pos.m_7494_()).m_60795_(), VillageText.source("text.little_village_life.server.5b98048aa9da"));
        // The stored entityId is parsed and looked up in the player's current level only.
        Entity found = p.m_284548_().m_8791_(UUID.fromString(r.entityId));
        // An existing native is just moved; nothing is saved because the record is unchanged.
        if (found != null && NativeResidents.isNative(found)) {
            found.m_6021_(pos.m_123341_() + .5, pos.m_123342_(), pos.m_123343_() + .5);
            BoubousCore.tell(p, role.name + VillageText.source("text.little_village_life.server.bde1e6ba8deb")); return;
        }
        // A pending record is refused before anything is replaced, so a creation already under way
        // is not doubled.
        RegistryState.check(!r.nativePending, VillageText.source("text.little_village_life.server.233d58987f88"));
        // A non-native Villager is handed to prepareMigration with the server and record; no
        // entity is created here.
        if (found instanceof Villager) {
            NativeResidents.prepareMigration(p.f_8924_, r, found);
            BoubousCore.tell(p, VillageText.source("text.little_village_life.server.5e96ce1086ce")); return;
        }
        String previous = r.entityId; r.entityId = UUID.randomUUID().toString();
        r.spawnX = pos.m_123341_() + .5; r.spawnY = pos.m_123342_(); r.spawnZ = pos.m_123343_() + .5; r.spawnYaw = p.m_146908_() + 180; r.nativePending = true;
        // If create throws a RuntimeException, entityId and nativePending are restored and the
        // exception rethrown; the new spawn fields stay as written.
        try { NativeResidents.create(p.m_284548_(), v, r); } catch (RuntimeException ex) { r.entityId = previous; r.nativePending = false; throw ex; }
        // The pending record is saved, then NativeResidents.tick runs with the server; this method
        // itself adds no entity to the level.
        d.flush(p.f_8924_); NativeResidents.tick(p.f_8924_);
        BoubousCore.tell(p, role.name + VillageText.source("text.little_village_life.server.4b2b3ab51a09"));
    }

    public static void talk(ServerPlayer p, String id) { open(p, id, false); }

    /** Ouvre une conversation avec l’habitant, sur place ou à distance. */
    public static void open(ServerPlayer p, String id, boolean remote) {
        // Called only for its check: an unknown id throws before any dialog opens.
        role(id);
        ResidentDialogs.open(p, id, remote);
    }

    /**
     * Delegates directly, without a role check here.
     */
    public static void call(ServerPlayer p, String id) { ResidentDialogs.dial(p, id); }

    /**
     * Shows the resident's reaction to the held item without changing state, then offers a button
     * running the cadeau command, whose method repeats every check.
     */
    public static void previewGift(ServerPlayer p, String id) {
        Role role = role(id);
        RegistryState.Resident resident = BoubousCore.data(p).state.require(BoubousCore.owner(p)).residents.get(id);
        RegistryState.check(resident != null, VillageText.source("text.little_village_life.server.54c156e4d776"));
        Entity npc = present(p, id);
        RegistryState.check(npc != null && npc.m_20280_(p) <= 36, VillageText.source("text.little_village_life.server.2baa1aeef820"));
        // The day number floors the time value by 24000: 50000 gives 2, 47999 gives 1.
        long day = Math.floorDiv(p.f_8924_.m_129783_().m_46468_(), 24_000L);
        RegistryState.check(VillageAffinity.canGift(resident, day), VillageText.source("text.little_village_life.server.3e2b958dd862"));
        ItemStack held = p.m_21205_(); RegistryState.check(!held.m_41619_(), VillageText.source("text.little_village_life.server.c182266afc47"));
        // Registry key of the held item as text; Objects.toString gives "null" when the key is
        // null.
        String itemId = Objects.toString(ForgeRegistries.ITEMS.getKey(held.m_41720_()));
        VillageAffinity.Taste taste = VillageAffinity.taste(id, itemId);
        // Positive points get an explicit plus sign, others print as they are: 3 shows +3, -2
        // shows -2, 0 shows 0.
        BoubousCore.tell(p, role.name + " " + taste.reaction + " " + held.m_41786_().getString() + " (" + (taste.points > 0 ? "+" : "") + taste.points + VillageText.source("text.little_village_life.server.1db12ca4f58d"));
        BoubousCore.button(p, VillageText.source("text.little_village_life.server.65819611eb31"), "/boubous habitant cadeau " + id);
    }

    /**
     * Same checks as previewGift, then applies the gift through VillageAffinity.gift and consumes
     * the item.
     */
    public static void gift(ServerPlayer p, String id) {
        Role role = role(id); VillageData d = BoubousCore.data(p); RegistryState.Village v = d.state.require(BoubousCore.owner(p));
        RegistryState.Resident resident = v.residents.get(id); RegistryState.check(resident != null, VillageText.source("text.little_village_life.server.54c156e4d776"));
        Entity npc = present(p, id); RegistryState.check(npc != null && npc.m_20280_(p) <= 36, VillageText.source("text.little_village_life.server.2baa1aeef820"));
        long day = Math.floorDiv(p.f_8924_.m_129783_().m_46468_(), 24_000L); RegistryState.check(VillageAffinity.canGift(resident, day), VillageText.source("text.little_village_life.server.3e2b958dd862"));
        ItemStack held = p.m_21205_(); RegistryState.check(!held.m_41619_(), VillageText.source("text.little_village_life.server.c182266afc47"));
        String itemId = Objects.toString(ForgeRegistries.ITEMS.getKey(held.m_41720_()));
        VillageAffinity.Taste taste = VillageAffinity.taste(id, itemId); VillageAffinity.GiftResult result = VillageAffinity.gift(resident, day, taste);
        // One item is taken from the held stack, so 5 becomes 4, and the inventory is flagged
        // changed; claimFiveHearts runs before flush so a milestone it claims is saved with the
        // gift.
        held.m_41774_(1); p.m_150109_().m_6596_(); boolean milestone = VillageAffinity.claimFiveHearts(v, resident);
        d.flush(p.f_8924_); syncLife(p); JournalNetwork.sendSnapshot(p);
        // Green for positive points, yellow otherwise; the text ends with the affinity after the
        // gift, out of 500.
        BoubousCore.tell(p, (result.taste().points > 0 ? "§a" : "§e") + role.name + " " + result.taste().reaction + VillageText.source("text.little_village_life.server.d1c41909e319") + (result.taste().points > 0 ? "+" : "") + result.taste().points + VillageText.source("text.little_village_life.server.3aa7e7eb9118") + result.after() + "/500.");
        if (milestone) BoubousCore.tell(p, VillageText.source("text.little_village_life.server.bed714465064") + role.name + VillageText.source("text.little_village_life.server.b9dfd810b9ed"));
        // The local dialog reopens after every completed gift.
        open(p, id, false);
    }

    /**
     * Makes a bed the player is looking at the resident's home.
     */
    public static void house(ServerPlayer p, String id) {
        VillageData d = BoubousCore.data(p); RegistryState.Village v = d.state.require(BoubousCore.owner(p));
        RegistryState.Resident resident = v.residents.get(id); RegistryState.check(resident != null, VillageText.source("text.little_village_life.server.571de7ae5efa"));
        // The pick uses 6 as its distance; anything other than a block hit fails.
        var hit = p.m_19907_(6, 0, false); RegistryState.check(hit instanceof BlockHitResult, VillageText.source("text.little_village_life.server.771dc017bbec"));
        BlockPos pos = ((BlockHitResult) hit).m_82425_(); RegistryState.check(p.m_9236_().m_8055_(pos).m_204336_(BlockTags.f_13038_), VillageText.source("text.little_village_life.server.bb60ed9e565e"));
        // Un lit visé par le pied est ramené à sa tête.
        var bedState = p.m_9236_().m_8055_(pos); if (bedState.m_61138_(BedBlock.f_49440_) && bedState.m_61143_(BedBlock.f_49440_) == BedPart.FOOT) pos = pos.m_121945_(bedState.m_61143_(BedBlock.f_54117_));
        // Site validation, the collision check and the stored coordinates all use the adjusted
        // position, so either half of a bed gives the same home.
        Buildings.validateSite(p, pos);
        for (RegistryState.Resident other : v.residents.values()) RegistryState.check(other == resident || !other.housed || other.x != pos.m_123341_() || other.y != pos.m_123342_() || other.z != pos.m_123343_(), VillageText.source("text.little_village_life.server.93f02eb308ea"));
        Entity entity = present(p, id); RegistryState.check(entity != null, VillageText.source("text.little_village_life.server.ba6394809fe5"));
        // Only housed, dimension and x, y, z are written; spawn fields keep their earlier values
        // and no journal snapshot is sent.
        NativeResidents.setHome(entity, pos); resident.housed = true; resident.dimension = v.dimension; resident.x = pos.m_123341_(); resident.y = pos.m_123342_(); resident.z = pos.m_123343_();
        d.flush(p.f_8924_); syncLife(p); BoubousCore.tell(p, VillageText.source("text.little_village_life.server.3176b53330e2") + resident.name + VillageText.source("text.little_village_life.server.2df472ba9601"));
    }

    /**
     * Recomputes the life advancements the village has earned and grants each one's registre
     * criterion; returns quietly when the player owns no village, unlike the methods that call
     * require.
     */
    public static void syncLife(ServerPlayer p) {
        RegistryState.Village v = BoubousCore.data(p).state.villages.get(BoubousCore.owner(p)); if (v == null) return;
        // fondation is always earned; the rest follow flags and counters, so a village with
        // salesSettled 1 and no gifts earns fondation and premiere_vente.
        Set<String> earned = new LinkedHashSet<>(); earned.add("fondation");
        if (v.claimedObjectives.contains("system:starter_v2")) earned.add("kit_depart");
        if (v.residents.values().stream().anyMatch(r -> r.nativeVersion == 2 && !r.nativePending)) earned.add("premier_accueil");
        if (v.residents.values().stream().anyMatch(r -> r.housed)) earned.add("premier_logement");
        // A lastGiftDay of 0 or more counts as a gift given; only negative values count as none.
        if (v.residents.values().stream().anyMatch(r -> r.lastGiftDay >= 0)) earned.add("premier_cadeau");
        if (v.salesSettled > 0) earned.add("premiere_vente");
        if (v.harvestFestivals > 0) earned.add("fete_recoltes");
        // Each key maps to advancement little_village_life:vie/key, and a key with no loaded
        // advancement is skipped.
        for (String key : earned) { Advancement a = p.f_8924_.m_129889_().m_136041_(new ResourceLocation("little_village_life", "vie/" + key)); if (a != null) p.m_8960_().m_135988_(a, "registre"); }
    }
}
