/*
 * Decides which licence an item or block id needs and enforces that against the player's village
 * through Forge event handlers. required maps a block id to a licence id with ordered rules, where
 * an empty string means no licence; requiredItem adds item-only rules before falling back to it.
 * licensed checks a village's held licences and accepts either licence for
 * gaia_ii_or_manufactures. Gated blocks are recorded in machineOwners under a level-and-position
 * key when placed or attached, and the entry is removed when they are broken. canTick and interact
 * read that map, so a machine runs or opens only for its registering village while that village
 * holds the licence.
 */
package fr.galvino.core;

import java.util.Objects;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.event.entity.living.LivingEquipmentChangeEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.registries.ForgeRegistries;

public final class LicenseGuard {

    /**
     * Mod namespaces whose ids need the archives licence, unless an earlier rule in required
     * matches first.
     */
    private static final Set<String> ARCHIVES = Set.of(
        "ae2", "refinedstorage", "ae2things", "ae2insertexportcard",
        "ae2wtlib", "appbot", "appmek", "appflux", "cabletiers",
        "extrastorage", "megacells", "rebornstorage", "refinedpolymorph", "refinedstorageaddons");
    /**
     * quarryplus paths that need concessions; any other quarryplus id falls through to the later
     * rules.
     */
    private static final Set<String> QUARRY_MACHINES = Set.of(
        "quarry", "solid_fuel_quarry", "workbench", "mining_well", "mover", "book_mover",
        "pump_plus", "replacer", "exp_pump", "adv_pump", "adv_quarry", "mini_quarry",
        "filler", "placer_plus", "remote_placer", "spawner_controller", "creative_generator");

    /**
     * Key into machineOwners: the level's key, which attach compares with a village's dimension,
     * then a bar and the value from pos.m_121878_. Equal coordinates in different levels therefore
     * give distinct keys.
     */
    public static String key(Level level, BlockPos pos) {
        return level.m_46472_().m_135782_() + "|" + pos.m_121878_();
    }

    /**
     * Rules are checked top to bottom and the first match wins, so their order decides the result.
     * projectexpansion:compact_sun hits the passive rule before the general projectexpansion rule,
     * and draconicevolution:chaotic_crafting_injector matches none of the wyvern ids and returns
     * chaos. Anything unmatched returns empty.
     */
    public static String required(String id) {
        if (id.equals("little_village_life:lanterne")) return "chaos";
        // ME and RS bridges belong to the storage-network licence.
        if (id.equals("advancedperipherals:me_bridge") || id.equals("advancedperipherals:rs_bridge")) return "archives";
        // Passive EMC generators are forbidden.
        if (id.startsWith("projecte:") && (id.contains("collector") || id.contains("relay"))) return "emc_passive_interdite";
        if (id.startsWith("projectexpansion:") && (id.contains("collector") || id.contains("relay")
                || id.contains("power_flower") || id.contains("compact_sun")))
            return "emc_passive_interdite";
        if (id.startsWith("industrialforegoing:")) return "agriculture";
        if (id.startsWith("pneumaticcraft:")
            || (id.startsWith("immersiveengineering:") && !id.contains("hemp")
                && !id.contains("treated_wood") && !id.contains("wooden_decoration"))
            || id.startsWith("thermal:machine_")
            || id.startsWith("thermal:dynamo_")
            || id.equals("thermal:energy_cell")
            || id.equals("tconstruct:smeltery_controller")
            || id.equals("tconstruct:foundry_controller"))
            return "forges";
        if (id.startsWith("gendustry:")
            || (id.startsWith("productivebees:") && (id.contains("advanced_") || id.contains("centrifuge")
                || id.contains("gene_") || id.contains("breeding_chamber") || id.contains("incubator")
                || id.contains("cryo_stasis"))))
            return "gaia";
        if (id.startsWith("enderstorage:") || id.startsWith("enderchests:")
            || id.startsWith("endertanks:") || id.startsWith("fluxnetworks:")
            || id.startsWith("entangled:") || id.equals("mekanism:quantum_entangloporter"))
            return "routes";
        // split with limit 2 keeps the part before the first colon; an id without a colon is
        // compared whole.
        if (ARCHIVES.contains(id.split(":", 2)[0])) return "archives";
        if ((id.startsWith("quarryplus:") && QUARRY_MACHINES.contains(id.substring("quarryplus:".length())))
            || id.equals("mekanism:digital_miner")
            || id.equals("rftoolsbuilder:builder")) return "concessions";
        // projectexpansion ids not caught by the passive rule accept either of two licences,
        // encoded as a value that licensed and LicenseCatalog treat specially.
        if (id.startsWith("projectexpansion:")) return "gaia_ii_or_manufactures";
        if (id.startsWith("projecte:") && (id.contains("condenser") || id.contains("transmutation"))) return "matiere";
        if ((id.startsWith("mekanism:") || id.startsWith("mekanismgenerators:"))
            && (id.contains("fission") || id.contains("fusion") || id.contains("sps_") || id.contains("reactor_glass")
            || id.contains("control_rod") || id.contains("laser_focus") || id.contains("antiprotonic") || id.contains("isotopic") || id.contains("supercritical")))
            return "energie";
        if (id.equals("draconicevolution:crafting_core")
            || id.equals("draconicevolution:basic_crafting_injector")
            || id.equals("draconicevolution:wyvern_crafting_injector")) return "wyvern";
        if (id.equals("draconicevolution:chaotic_crafting_injector")) return "chaos";
        if (id.startsWith("draconicevolution:") && (id.contains("awakened_crafting") || id.contains("energy_core") || id.contains("energy_pylon"))) return "draconique";
        // Only reactor ids that did not match the draconique substrings above reach this rule.
        if (id.startsWith("draconicevolution:") && id.contains("reactor")) return "manufactures";
        return "";
    }

    /** Licence required to use an item; falls back to the block rule. */
    public static String requiredItem(String id) {
        // The ProjectE tome is never usable under any licence.
        if (id.equals("projecte:tome")) return "savoir_illimite_interdit";
        // Item rules run before the block rules. For example, projecte:dm_pickaxe needs matiere
        // here, while required alone returns empty for it.
        if (id.startsWith("projecte:") && (id.contains("transmutation") || id.contains("dm_")
                || id.contains("rm_") || id.contains("gem_"))) return "matiere";
        if (id.startsWith("draconicevolution:chaotic_")) return "chaos";
        if (id.startsWith("draconicevolution:draconic_")) return "draconique";
        if (id.startsWith("draconicevolution:wyvern_")) return "wyvern";
        return required(id);
    }

    /**
     * Objects.toString turns a missing registry key into the text null, which matches no rule and
     * so needs no licence. An item needing no licence passes even when the player's owner key has
     * no village.
     */
    public static boolean usable(ServerPlayer p, ItemStack stack) {
        String need = requiredItem(Objects.toString(ForgeRegistries.ITEMS.getKey(stack.m_41720_())));
        return licensed(BoubousCore.data(p).state.villages.get(BoubousCore.owner(p)), need);
    }

    /**
     * Cancels the right-click use of an item the player's village may not use and sends a message;
     * players that are not ServerPlayer are not checked.
     */
    public static void useItem(PlayerInteractEvent.RightClickItem e) {
        if (e.getEntity() instanceof ServerPlayer p && !usable(p, e.getItemStack())) {
            e.setCanceled(true);
            BoubousCore.tell(p, VillageText.source("text.little_village_life.server.ab61fa9ee1ac"));
        }
    }

    /**
     * Cancels the attack when the stack from p.m_21205_ is not usable by the player's village.
     */
    public static void attack(AttackEntityEvent e) {
        if (e.getEntity() instanceof ServerPlayer p && !usable(p, p.m_21205_())) {
            e.setCanceled(true);
            BoubousCore.tell(p, VillageText.source("text.little_village_life.server.1e48c3079d87"));
        }
    }

    /**
     * Acts only when the changed slot is an armour slot holding an unusable item. After removal it
     * asks EquipmentReturns to give back what it can, then tells the player.
     */
    public static void equipment(LivingEquipmentChangeEvent e) {
        if (e.getEntity() instanceof ServerPlayer p && unequipUnlicensedArmor(p, e.getSlot())) {
            EquipmentReturns.returnAvailable(p, false);
            equipmentNotice(p);
        }
    }

    /**
     * Checks every slot at once. |= does not short-circuit, so all slots are visited even after
     * one changes. On a change it updates the inventory and the player's menu, and the second menu
     * only when it is a different object, so no menu is notified twice.
     */
    public static void enforceEquipment(ServerPlayer p) {
        boolean changed = false;
        for (EquipmentSlot slot : EquipmentSlot.values()) changed |= unequipUnlicensedArmor(p, slot);
        if (changed) {
            EquipmentReturns.returnAvailable(p, false);
            p.m_150109_().m_6596_();
            p.f_36095_.m_38946_();
            if (p.f_36096_ != p.f_36095_) p.f_36096_.m_38946_();
            equipmentNotice(p);
        }
    }

    /**
     * Skips slots that are not of armour type and stacks that are empty or usable; otherwise hands
     * the slot to EquipmentReturns.removeArmor and returns true.
     */
    private static boolean unequipUnlicensedArmor(ServerPlayer p, EquipmentSlot slot) {
        if (slot.m_20743_() != EquipmentSlot.Type.ARMOR) return false;
        ItemStack equipped = p.m_6844_(slot);
        if (equipped.m_41619_() || usable(p, equipped)) return false;
        EquipmentReturns.removeArmor(p, slot);
        return true;
    }

    /**
     * One message when EquipmentReturns still holds pending items for the player, another
     * otherwise.
     */
    private static void equipmentNotice(ServerPlayer p) {
        if (EquipmentReturns.hasPending(p)) {
            p.m_213846_(Component.m_237115_("text.little_village_life.coop.notice.equipment_pending"));
        } else {
            BoubousCore.tell(p, VillageText.source("text.little_village_life.server.fccfeccd7869"));
        }
    }

    /**
     * An empty requirement passes for anyone, even with no village; otherwise a null village
     * fails. gaia_ii_or_manufactures passes with either of those licences, and every other value
     * needs an exact entry in village.licenses.
     */
    public static boolean licensed(RegistryState.Village village, String required) {
        return required.isEmpty() || village != null && (required.equals("gaia_ii_or_manufactures")
                ? village.licenses.contains("gaia_ii") || village.licenses.contains("manufactures")
                : village.licenses.contains(required));
    }
    /** A gated machine ticks only while the village that registered it holds the required licence. */
    public static boolean canTick(BlockEntity entity) {
        Level level = entity.m_58904_();
        // With no level, or a level with f_46443_ set, the check is skipped and the entity ticks.
        if (level == null || level.f_46443_) return true;
        String id = Objects.toString(ForgeRegistries.BLOCKS.getKey(entity.m_58900_().m_60734_()));
        String licence = required(id);
        if (licence.isEmpty()) return true;
        RegistryState state = VillageData.get(level.m_7654_()).state;
        // A gated machine with no machineOwners entry, or whose owner no longer holds the licence,
        // does not tick.
        String owner = state.machineOwners.get(key(level, entity.m_58899_()));
        return owner != null && licensed(state.villages.get(owner), licence);
    }

    /**
     * Cancels placing a gated block by anything that is not a ServerPlayer, including FakePlayer,
     * and by players whose village lacks the licence. Otherwise it records the placer's owner key
     * for the position and then calls d.m_77762_.
     */
    public static void place(BlockEvent.EntityPlaceEvent e) {
        String required = required(Objects.toString(ForgeRegistries.BLOCKS.getKey(e.getPlacedBlock().m_60734_())));
        if (required.isEmpty()) return;
        if (!(e.getEntity() instanceof ServerPlayer p) || p instanceof FakePlayer) {
            e.setCanceled(true);
            return;
        }
        VillageData d = BoubousCore.data(p);
        RegistryState.Village v = d.state.villages.get(BoubousCore.owner(p));
        if (!licensed(v, required)) {
            e.setCanceled(true);
            BoubousCore.tell(p, VillageText.source("text.little_village_life.server.5af408a2b461")
                    + VillageText.licenseLabel(required) + ".");
            return;
        }
        d.state.machineOwners.put(key(p.m_9236_(), e.getPos()), BoubousCore.owner(p));
        d.m_77762_();
    }

    /** Interaction with an already placed gated block requires the licence and the village that registered it. */
    public static void interact(PlayerInteractEvent.RightClickBlock e) {
        // Refuses an unusable held item first, as useItem does. A gated block then needs both the
        // licence and a registered owner equal to the player's owner key, so an unregistered gated
        // block is refused too.
        if (!(e.getEntity() instanceof ServerPlayer p)) return;
        if (!usable(p, e.getItemStack())) {
            e.setCanceled(true);
            BoubousCore.tell(p, VillageText.source("text.little_village_life.server.ab61fa9ee1ac"));
            return;
        }
        String needed = required(Objects.toString(ForgeRegistries.BLOCKS.getKey(p.m_9236_().m_8055_(e.getPos()).m_60734_())));
        if (needed.isEmpty()) return;
        RegistryState s = BoubousCore.data(p).state;
        String assigned = s.machineOwners.get(key(p.m_9236_(), e.getPos()));
        if (!licensed(s.villages.get(BoubousCore.owner(p)), needed) || assigned == null || !assigned.equals(BoubousCore.owner(p))) {
            e.setCanceled(true);
            BoubousCore.tell(p, VillageText.source("text.little_village_life.server.1a683d9eabe0"));
        }
    }

    /**
     * Registers the gated block found by p.m_19907_ at range 8.0 to the player's village. Each
     * RegistryState.check carries the message for its failing condition, in this order: a block
     * was hit, it needs a licence, the village exists and holds it, the block is unregistered or
     * already ours, then the distance rules. Attaching our own block again just rewrites the
     * entry.
     */
    public static void attach(ServerPlayer p) {
        HitResult hit = p.m_19907_(8.0, 0.0F, false);
        RegistryState.check(hit instanceof BlockHitResult, VillageText.source("text.little_village_life.server.ce297a2cd6e2"));
        BlockPos pos = ((BlockHitResult) hit).m_82425_();
        String id = Objects.toString(ForgeRegistries.BLOCKS.getKey(p.m_9236_().m_8055_(pos).m_60734_()));
        String needed = required(id);
        RegistryState.check(!needed.isEmpty(), VillageText.source("text.little_village_life.server.c01cdf1452d8"));
        VillageData d = BoubousCore.data(p);
        RegistryState.Village v = d.state.require(BoubousCore.owner(p));
        RegistryState.check(licensed(v, needed), VillageText.source("text.little_village_life.server.c6c1477857da") + VillageText.licenseLabel(needed));
        String existing = d.state.machineOwners.get(key(p.m_9236_(), pos));
        RegistryState.check(existing == null || existing.equals(BoubousCore.owner(p)), VillageText.source("text.little_village_life.server.76ca57db0b82"));
        // The machine must be in the village's dimension within 256 blocks of it, and more than 96 blocks from any other village.
        RegistryState.check(v.dimension.equals(p.m_9236_().m_46472_().m_135782_().toString())
            && Math.hypot(pos.m_123341_() - v.x, pos.m_123343_() - v.z) <= 256,
            VillageText.source("text.little_village_life.server.c72edb091db0"));
        // Distance uses x and z only. Example: with another village at 0,0 in the same dimension,
        // a machine at x 100, z 0 is 100 blocks away and passes, while one at x 90 fails. The
        // player's own village and villages in other dimensions are skipped.
        for (RegistryState.Village other : d.state.villages.values()) if (!other.owner.equals(BoubousCore.owner(p)) && other.dimension.equals(v.dimension)) {
            RegistryState.check(Math.hypot(pos.m_123341_() - other.x, pos.m_123343_() - other.z) > 96,
                VillageText.source("text.little_village_life.server.486235361a73"));
        }
        d.state.machineOwners.put(key(p.m_9236_(), pos), BoubousCore.owner(p));
        d.m_77762_();
        BoubousCore.tell(p, VillageText.source("text.little_village_life.server.18ae1953e896") + v.name + VillageText.source("text.little_village_life.server.55ac5901b678"));
    }

    /**
     * Refuses the break when the stack from p.m_21205_ is not usable. An allowed break of an
     * unregistered position changes nothing, because remove returns null and d.m_77762_ is not
     * called.
     */
    public static void broken(BlockEvent.BreakEvent e) {
        if (!(e.getPlayer() instanceof ServerPlayer p)) return;
        if (!usable(p, p.m_21205_())) {
            e.setCanceled(true);
            BoubousCore.tell(p, VillageText.source("text.little_village_life.server.171809c5f757"));
            return;
        }
        VillageData d = BoubousCore.data(p);
        String k = key(p.m_9236_(), e.getPos());
        String assigned = d.state.machineOwners.get(k);
        // Only the owning village or an operator may break a registered machine; breaking it clears the registration.
        if (assigned != null && !assigned.equals(BoubousCore.owner(p)) && !p.m_20310_(2)) {
            e.setCanceled(true);
            BoubousCore.tell(p, VillageText.source("text.little_village_life.server.ce1988a4298d"));
        } else if (d.state.machineOwners.remove(k) != null) {
            d.m_77762_();
        }
    }
}
