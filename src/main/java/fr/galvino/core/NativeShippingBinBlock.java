/*
 * Guards the native shipping bin block on the server by tying each bin to one village owner and
 * one entry in that village's buildings map. The placement, opening and breaking handlers first
 * ignore every block but this id, and reject players that are not a real ServerPlayer. Ownership
 * is kept in two places that must agree: the owner UUID stored on the ShippingBinBlockEntity, and
 * the village keyed by the owner string, whose buildings map lists the position key as
 * "shipping_bin". In placed and open, a new building entry is persisted with data.flush and
 * removed again from memory if that flush throws.
 */
package fr.galvino.core;

import java.util.ArrayList;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Cycle de vie serveur du bloc Shipping Bin natif.
 *
 * <p>Son BlockEntity natif reste le seul inventaire d'entree ; ce composant le lie au
 * proprietaire du village et l'enregistre parmi ses batiments.</p>
 */
public final class NativeShippingBinBlock {
    /**
     * Registry id of the native block; each handler compares the affected block's registry key
     * against it and ignores every other block.
     */
    public static final ResourceLocation ID =
            new ResourceLocation("shippingbin", "shipping_bin");

    private NativeShippingBinBlock() {
    }

    /** Lie immediatement un bin place a son proprietaire de village. */
    public static void placed(BlockEvent.EntityPlaceEvent event) {
        if (!ID.equals(ForgeRegistries.BLOCKS.getKey(event.getPlacedBlock().m_60734_()))) return;
        // Only a real ServerPlayer can place a bin; any other entity, fake players included, has
        // the placement cancelled without a message.
        if (!(event.getEntity() instanceof ServerPlayer player) || player instanceof FakePlayer) {
            event.setCanceled(true);
            return;
        }
        // owned and listedPos are set only after the building entry is written, so the catch block
        // removes an entry only when this call added it.
        RegistryState.Village owned = null;
        String listedPos = null;
        try {
            // Any RuntimeException from these checks lands in the catch block, and the site is
            // validated before any village data is read or written.
            Buildings.validateSite(player, event.getPos());
            VillageData data = BoubousCore.data(player);
            RegistryState.Village village = data.state.require(BoubousCore.owner(player));
            // The player's village must already list a building valued "comptoir" before a bin can
            // be registered.
            RegistryState.check(village.buildings.containsValue("comptoir"),
                    VillageText.source("text.little_village_life.server.0b1a9bdbb053"));
            // A position key may be listed by only one village, so the loop rejects a position
            // already held by any village, the player's own included.
            String pos = BoubousCore.posKey(player.m_9236_(), event.getPos());
            for (RegistryState.Village other : data.state.villages.values()) {
                RegistryState.check(!other.buildings.containsKey(pos),
                        VillageText.source("text.little_village_life.server.ebdd0e39ff73"));
            }
            // The block entity at the position must be the shipping bin type, otherwise the cast
            // on the next statement would fail.
            RegistryState.check(player.m_9236_().m_7702_(event.getPos()) instanceof tfar.shippingbin.blockentity.ShippingBinBlockEntity,
                    VillageText.source("text.little_village_life.server.8197f9a74d1f"));
            tfar.shippingbin.blockentity.ShippingBinBlockEntity<?> bin =
                    (tfar.shippingbin.blockentity.ShippingBinBlockEntity<?>) player.m_9236_().m_7702_(event.getPos());
            // The bin's owner is the village owner string parsed as a UUID, the same UUID that
            // open and beforeBreak later compare against.
            bin.setOwner(UUID.fromString(village.owner));
            village.buildings.put(pos, "shipping_bin");
            owned = village;
            listedPos = pos;
            // Persisting happens after both the bin owner and the building entry are set; if flush
            // throws, the catch removes the entry again.
            data.flush(player.f_8924_);
            BoubousCore.tell(player,
                    VillageText.source("text.little_village_life.server.360e0499e73a"));
        } catch (RuntimeException failure) {
            if (owned != null) owned.buildings.remove(listedPos);
            event.setCanceled(true);
            BoubousCore.tell(player, "§c" + failure.getMessage());
        }
    }

    /**
     * Reserve l'ouverture au proprietaire du village et enregistre le bin s'il ne
     * l'est pas encore.
     */
    public static void open(PlayerInteractEvent.RightClickBlock event) {
        // Returns early for other blocks and for any call where m_5776_ on the level returns true,
        // so only the remaining calls reach the checks below.
        if (!ID.equals(ForgeRegistries.BLOCKS.getKey(event.getLevel().m_8055_(event.getPos()).m_60734_()))
                || event.getLevel().m_5776_()) return;
        // Refusals go through deny, which cancels the event and also sets a FAIL result.
        if (!(event.getEntity() instanceof ServerPlayer player) || player instanceof FakePlayer) {
            deny(event);
            return;
        }
        // Opening requires the bin's stored owner to equal the player's village owner UUID; a bin
        // with no owner, or a different block entity, is refused with a message.
        if (!(event.getLevel().m_7702_(event.getPos()) instanceof tfar.shippingbin.blockentity.ShippingBinBlockEntity<?> bin)
                || !UUID.fromString(BoubousCore.owner(player)).equals(bin.getOwner())) {
            BoubousCore.tell(player, VillageText.source("text.little_village_life.server.896d3a49ec1c"));
            deny(event);
            return;
        }
        VillageData data = BoubousCore.data(player);
        RegistryState.Village village = data.state.villages.get(BoubousCore.owner(player));
        // The owner check is not enough on its own: the village must still exist and still hold a
        // comptoir, or the interaction is denied.
        if (village == null || !village.buildings.containsValue("comptoir")) {
            deny(event);
            BoubousCore.tell(player, VillageText.source("text.little_village_life.server.a9378a0d809e"));
            return;
        }
        // Three cases follow on the position's building entry: missing, listed as shipping_bin, or
        // listed as something else.
        String pos = BoubousCore.posKey(player.m_9236_(), event.getPos());
        String building = village.buildings.get(pos);
        if (building == null) {
            // An unlisted bin is registered on first open, unless another village already lists
            // the position, in which case it is denied without a message.
            for (RegistryState.Village other : data.state.villages.values()) {
                if (other.buildings.containsKey(pos)) {
                    deny(event);
                    return;
                }
            }
            // Registration mirrors placed: write the entry, persist it, and on a flush failure
            // remove it, deny, and rethrow so the caller sees the error.
            village.buildings.put(pos, "shipping_bin");
            try {
                data.flush(player.f_8924_);
            } catch (RuntimeException failure) {
                village.buildings.remove(pos);
                deny(event);
                throw failure;
            }
        } else if (!"shipping_bin".equals(building)) {
            deny(event);
        }
    }

    /** Seul le proprietaire du bin peut le casser. */
    public static void beforeBreak(BlockEvent.BreakEvent event) {
        if (!ID.equals(ForgeRegistries.BLOCKS.getKey(event.getState().m_60734_()))) return;
        // Breaking is cancelled unless the breaker is a non-fake ServerPlayer whose village owner
        // UUID equals the bin's owner, so a bin with a null owner cannot be broken through this
        // event.
        if (!(event.getPlayer() instanceof ServerPlayer player) || player instanceof FakePlayer
                || !(player.m_9236_().m_7702_(event.getPos()) instanceof tfar.shippingbin.blockentity.ShippingBinBlockEntity<?> bin)
                || !UUID.fromString(BoubousCore.owner(player)).equals(bin.getOwner())) {
            event.setCanceled(true);
            // Any ServerPlayer gets the refusal message, fake players included, because this check
            // does not exclude them.
            if (event.getPlayer() instanceof ServerPlayer p) {
                BoubousCore.tell(p, VillageText.source("text.little_village_life.server.e41dda971300"));
            }
        }
    }

    /** Convertit les anciennes caisses d'expedition en bins natifs et relie leur proprietaire. */
    public static int migrateLegacy(ServerPlayer player) {
        // Returns how many building entries actually changed; a player without a village migrates
        // nothing and gets 0.
        VillageData data = BoubousCore.data(player);
        RegistryState.Village village = data.state.villages.get(BoubousCore.owner(player));
        if (village == null) return 0;
        int migrated = 0;
        // Iterates over a copy of the entries so the loop can write back to village.buildings with
        // put.
        for (Map.Entry<String, String> entry : new ArrayList<>(village.buildings.entrySet())) {
            // Only entries valued caisse_expedition or shipping_bin are handled; shipping_bin
            // entries still get their block and owner checked.
            if (!"caisse_expedition".equals(entry.getValue()) && !"shipping_bin".equals(entry.getValue())) continue;
            // Keys are parsed as a level id, a pipe, then x,y,z: "minecraft:overworld|10,64,-3"
            // gives level id minecraft:overworld and BlockPos (10, 64, -3); malformed keys are
            // skipped, and a non-numeric coordinate throws and is logged.
            String[] keyParts = entry.getKey().split("\\|", 2);
            if (keyParts.length != 2) continue;
            String[] coordinates = keyParts[1].split(",", 3);
            if (coordinates.length != 3) continue;
            try {
                ServerLevel level = player.f_8924_.m_129880_(ResourceKey.m_135785_(
                        Registries.f_256858_, new ResourceLocation(keyParts[0])));
                // A null level skips the entry and leaves it unchanged.
                if (level == null) continue;
                BlockPos pos = new BlockPos(Integer.parseInt(coordinates[0]),
                        Integer.parseInt(coordinates[1]), Integer.parseInt(coordinates[2]));
                level.m_46745_(pos);
                ResourceLocation block = ForgeRegistries.BLOCKS.getKey(level.m_8055_(pos).m_60734_());
                boolean changed = false;
                // A block with the ShippingBinBlock id is replaced in place by the native block,
                // which must then provide a ShippingBinBlockEntity; either failure throws and is
                // logged for this entry only.
                if (ShippingBinBlock.ID.equals(block)) {
                    Block nativeBlock = ForgeRegistries.BLOCKS.getValue(ID);
                    if (nativeBlock == null || !level.m_7731_(pos, nativeBlock.m_49966_(), 3)) {
                        throw new IllegalStateException(VillageText.source("text.little_village_life.server.e389bd37d9af") + pos);
                    }
                    if (!(level.m_7702_(pos) instanceof tfar.shippingbin.blockentity.ShippingBinBlockEntity<?> bin)) {
                        throw new IllegalStateException(VillageText.source("text.little_village_life.server.2f423a9f0e0b") + pos);
                    }
                    bin.setOwner(UUID.fromString(village.owner));
                    changed = true;
                } else if (!ID.equals(block)) {
                    // Any block other than these two bin ids leaves the entry untouched.
                    continue;
                }
                // Both replaced and already-native bins reach this shared owner check.
                if (!(level.m_7702_(pos) instanceof tfar.shippingbin.blockentity.ShippingBinBlockEntity<?> bin)) {
                    throw new IllegalStateException(VillageText.source("text.little_village_life.server.3d0bc4e9cadc") + pos);
                }
                UUID expected = UUID.fromString(village.owner);
                // A bin with no owner is claimed for the village; one owned by a different UUID
                // stops this entry with an error.
                if (bin.getOwner() == null) {
                    bin.setOwner(expected);
                    changed = true;
                } else if (!expected.equals(bin.getOwner())) {
                    throw new IllegalStateException(VillageText.source("text.little_village_life.server.2af019e7f96b") + pos);
                }
                // A caisse_expedition entry is renamed to shipping_bin, the value that open and
                // the market look for.
                if (!"shipping_bin".equals(entry.getValue())) {
                    village.buildings.put(entry.getKey(), "shipping_bin");
                    changed = true;
                }
                // Only entries that changed are flushed and counted; for example, a
                // caisse_expedition entry over a native bin already owned by the village changes
                // only its value, and still counts as one.
                if (changed) {
                    data.flush(player.f_8924_);
                    migrated++;
                    BoubousCore.tell(player, VillageText.source("text.little_village_life.server.d6c69ee1c5d3"));
                }
            } catch (RuntimeException failure) {
                // A failure on one entry is logged with its key, and the loop moves on to the next
                // entry.
                BoubousCore.LOG.error("Migration de Shipping Bin suspendue pour {}", entry.getKey(), failure);
            }
        }
        return migrated;
    }

    /**
     * Used for every refusal in open, pairing the cancellation with a FAIL interaction result.
     */
    private static void deny(PlayerInteractEvent.RightClickBlock event) {
        event.setCancellationResult(InteractionResult.FAIL);
        event.setCanceled(true);
    }
}
