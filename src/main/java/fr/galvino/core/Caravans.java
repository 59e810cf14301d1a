/*
 * Shows trade shipments between villages as a caravan, made of a pack llama and a villager
 * courier, and follows their progress. accept starts a shipment and spawns the caravan at the
 * seller. tick then walks every shipment each time it is called and handles it by status. On
 * physical routes the entities really walk, and their positions decide arrival or a stall. Other
 * routes only show the caravan for a short time after departure. Spawned entities are tagged with
 * the shipment id in persistent data, and the shipment stores their UUIDs. interact blocks player
 * use of tagged entities, while reload refuses tagged entities whose UUID is not the stored one.
 * recover lets a party respawn a stalled caravan.
 */
package fr.galvino.core;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.horse.Llama;
import net.minecraft.world.entity.npc.Villager;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;

public final class Caravans {
    private static boolean hasRelay(RegistryState.Village source, RegistryState.Village target) {
        return RoutePresentation.relaysReady(source, target);
    }

    /**
     * The route plan must allow the trip before d.state.accept changes the shipment; plan.local()
     * decides whether the caravan must walk to its target.
     */
    public static void accept(ServerPlayer p, String id) {
        VillageData d = BoubousCore.data(p);
        RegistryState.Shipment s = d.state.shipment(id);
        RegistryState.Village source = d.state.require(s.seller);
        RegistryState.Village target = d.state.require(s.buyer);
        RoutePresentation.Plan plan = RoutePresentation.plan(source, target);
        RegistryState.check(plan.allowed(), VillageText.source("text.little_village_life.server.cda94a41e09e"));
        d.state.accept(BoubousCore.owner(p), id, plan.travelTicks());
        s.physicalRoute = plan.local();
        s.relayFallback = false;
        s.lastProgress = d.state.clock;
        // Progress is measured from the seller village's coordinates, so the caravan has to move
        // at least 2 blocks from there before the stall timer resets.
        s.lastX = source.x;
        s.lastZ = source.z;
        d.flush(p.f_8924_);
        spawn(p.f_8924_, s, source, false);
        announce(p.f_8924_, s, VillageText.source("text.little_village_life.server.bcedca1c900d") + s.cargo.label + " ×" + s.cargo.count + " · " + s.price + VillageText.source("text.little_village_life.server.a84f92bc3d0e") + source.name + " → " + target.name + VillageText.source("text.little_village_life.server.9a05fb590579"));
        announce(p.f_8924_, s, plan.local() ? VillageText.source("text.little_village_life.server.520af6186c3f") : VillageText.source("text.little_village_life.server.577c94f19986") + plan.distance() + VillageText.source("text.little_village_life.server.69382893fc8a") + RoutePresentation.duration(plan.travelTicks()) + VillageText.source("text.little_village_life.server.4d23a3c8f47c"));
    }

    /**
     * Turns a stored dimension string into a level key; the server returns null for a dimension
     * that does not exist.
     */
    private static ServerLevel level(MinecraftServer server, String id) {
        return server.m_129880_(ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation(id)));
    }

    /**
     * Any early return leaves the stored entity ids unchanged, so a blank id stays blank and
     * callers that respawn on a blank id try again on a later tick. For example, a village at
     * (100, 64, -20) gives an origin of (104, 64, -16), and the courier's ground search starts at
     * (106, 64, -16).
     */
    private static void spawn(MinecraftServer server, RegistryState.Shipment s, RegistryState.Village v, boolean arrival) {
        ServerLevel world = level(server, v.dimension);
        if (world == null) return;
        BlockPos origin = new BlockPos(v.x + 4, v.y, v.z + 4);
        if (!world.m_46805_(origin)) return;
        var llama = EntityType.f_20466_.m_20615_(world);
        var courier = EntityType.f_20492_.m_20615_(world);
        if (llama == null || courier == null) return;
        BlockPos llamaSpawn = CaravanNavigation.ground(world, llama, origin);
        BlockPos courierSpawn = CaravanNavigation.ground(world, courier, origin.m_7918_(2, 0, 0));
        if (llamaSpawn == null || courierSpawn == null) return;
        llama.m_7678_(llamaSpawn.m_123341_() + 0.5, llamaSpawn.m_123342_(), llamaSpawn.m_123343_() + 0.5, 0f, 0f);
        llama.m_30504_(false);
        llama.m_30651_(true);
        llama.m_21530_();
        llama.m_20331_(true);
        llama.m_6593_(VillageText.component(VillageText.source("text.little_village_life.server.fc45c033e35b") + (arrival ? VillageText.source("text.little_village_life.server.bc5a1e45debc") : VillageText.source("text.little_village_life.server.dc5fd7f6e007"))));
        llama.m_20340_(true);
        // This tag is how interact and reload recognise caravan entities.
        llama.getPersistentData().m_128359_("little_village_life_shipment", s.id);
        courier.m_7678_(courierSpawn.m_123341_() + 0.5, courierSpawn.m_123342_(), courierSpawn.m_123343_() + 0.5, 0f, 0f);
        courier.m_21530_();
        courier.m_21553_(false);
        courier.m_20331_(true);
        courier.m_6593_(VillageText.component(VillageText.source("text.little_village_life.server.8082cf5fec59")));
        courier.getPersistentData().m_128359_("little_village_life_shipment", s.id);
        // The ids are stored before the entities are added, because adding them fires the join
        // event, and reload cancels any tagged entity whose UUID does not match these fields.
        s.visualEntityId = llama.m_20148_().toString();
        s.courierEntityId = courier.m_20148_().toString();
        s.visualDimension = v.dimension;
        CaravanNavigation.configure(llama);
        CaravanNavigation.configure(courier);
        // If the llama is refused, the courier has not been added yet. If the courier is refused,
        // the llama that was already added is discarded. In both cases clear blanks the ids so a
        // later call can retry.
        if (!world.m_7967_(llama)) {
            clear(world, s);
            return;
        }
        if (!world.m_7967_(courier)) {
            llama.m_146870_();
            clear(world, s);
            return;
        }
        // arrivalShown is set only after both entities joined, so a failed arrival spawn is tried
        // again by tick.
        if (arrival) s.arrivalShown = true;
        VillageData.get(server).m_77762_();
    }

    /**
     * Returns null for a null level, a blank id or a string that is not a UUID, instead of
     * throwing.
     */
    private static Entity entity(ServerLevel world, String id) {
        if (world == null || id == null || id.isBlank()) return null;
        try {
            return world.m_8791_(UUID.fromString(id));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * The ids are blanked even when no level is given or no entity is found, which lets later
     * ticks spawn new ones.
     */
    private static void clear(ServerLevel world, RegistryState.Shipment s) {
        if (world != null) {
            Entity visual = entity(world, s.visualEntityId);
            Entity elder = entity(world, s.courierEntityId);
            if (visual != null) visual.m_146870_();
            if (elder != null) elder.m_146870_();
        }
        s.visualEntityId = "";
        s.courierEntityId = "";
    }

    /**
     * Only online players whose owner key is the seller or the buyer receive the message.
     */
    private static void announce(MinecraftServer server, RegistryState.Shipment s, String text) {
        for (ServerPlayer p : server.m_6846_().m_11314_()) {
            if (s.seller.equals(BoubousCore.owner(p)) || s.buyer.equals(BoubousCore.owner(p))) BoubousCore.tell(p, text);
        }
    }

    /**
     * The caller must be a party to the shipment, and it must still be in transit on a physical
     * route without having arrived. At least 1200 clock units must have passed since the last
     * progress. The player must stand in the seller's dimension within 32 blocks horizontally of
     * the village; for example, a player 20 blocks east of it passes.
     */
    public static void recover(ServerPlayer p, String id) {
        VillageData d = BoubousCore.data(p);
        RegistryState.Shipment s = d.state.shipment(id);
        RegistryState.check(s.seller.equals(BoubousCore.owner(p)) || s.buyer.equals(BoubousCore.owner(p)), VillageText.source("text.little_village_life.server.7dc0a4d1e278"));
        RegistryState.check(s.status == RegistryState.Status.IN_TRANSIT && s.physicalRoute && !s.physicalArrived, VillageText.source("text.little_village_life.server.bb547c50f02e"));
        RegistryState.check(d.state.clock - s.lastProgress >= 1200, VillageText.source("text.little_village_life.server.bcb99f705189"));
        RegistryState.Village source = d.state.require(s.seller);
        RegistryState.check(source.dimension.equals(p.m_9236_().m_46472_().m_135782_().toString()) && Math.hypot(p.m_20185_() - source.x, p.m_20189_() - source.z) <= 32.0, VillageText.source("text.little_village_life.server.fbeb1b119694"));
        // Old entities are removed in the dimension where they were spawned, which can differ from
        // the player's.
        clear(s.visualDimension.isBlank() ? null : level(p.f_8924_, s.visualDimension), s);
        s.lastProgress = d.state.clock;
        s.routeBlocked = false;
        s.lastX = source.x;
        s.lastZ = source.z;
        d.flush(p.f_8924_);
        spawn(p.f_8924_, s, source, false);
        BoubousCore.tell(p, VillageText.source("text.little_village_life.server.064108b3320f"));
    }

    /**
     * When either entity is missing or not the expected type, progress is not updated, so the
     * stall timer keeps running.
     */
    private static void physical(MinecraftServer server, RegistryState.Shipment s, RegistryState.Village source, RegistryState.Village target) {
        VillageData d = VillageData.get(server);
        if (s.visualEntityId == null || s.visualEntityId.isBlank()) spawn(server, s, source, false);
        ServerLevel world = s.visualDimension.isBlank() ? null : level(server, s.visualDimension);
        Entity courier = entity(world, s.courierEntityId);
        Entity llama = entity(world, s.visualEntityId);
        if (courier instanceof Villager elder && llama instanceof Llama pack) {
            CaravanNavigation.configure(elder);
            CaravanNavigation.configure(pack);
            double elderRemaining = Math.hypot(elder.m_20185_() - target.x, elder.m_20189_() - target.z);
            // Arrival needs the courier within 8 blocks and the llama within 12 blocks of the
            // target, measured horizontally; the due time is set to now so the delivery can
            // complete.
            if (elderRemaining <= 8 && Math.hypot(pack.m_20185_() - target.x, pack.m_20189_() - target.z) <= 12) {
                s.physicalArrived = true;
                s.due = d.state.clock;
                s.arrivalShown = true;
                announce(server, s, VillageText.source("text.little_village_life.server.79657b266d58") + target.name + VillageText.source("text.little_village_life.server.ac89afa72f41"));
                return;
            }
            // Progress is judged on whichever entity is farther from the target, and on the
            // courier when they are tied, so a lagging llama counts as no progress.
            Entity follower = elderRemaining >= Math.hypot(pack.m_20185_() - target.x, pack.m_20189_() - target.z) ? elder : pack;
            if (Math.hypot(follower.m_20185_() - s.lastX, follower.m_20189_() - s.lastZ) >= 2.0) {
                s.lastX = follower.m_20185_();
                s.lastZ = follower.m_20189_();
                s.lastProgress = d.state.clock;
                s.routeBlocked = false;
            }
        }
        // After 1200 clock units without progress, ready relays turn the shipment into a timed
        // delivery due 2400 units later. Otherwise the route is reported as blocked only once,
        // until movement clears routeBlocked.
        if (d.state.clock - s.lastProgress >= 1200) {
            if (hasRelay(source, target)) {
                clear(world, s);
                s.physicalRoute = false;
                s.relayFallback = true;
                s.depart = d.state.clock;
                s.due = d.state.clock + 2400;
                announce(server, s, VillageText.source("text.little_village_life.server.52231261379f") + source.name + VillageText.source("text.little_village_life.server.b94409fe6a14"));
            } else if (!s.routeBlocked) {
                s.routeBlocked = true;
                announce(server, s, VillageText.source("text.little_village_life.server.9abab8b80c76") + source.name + VillageText.source("text.little_village_life.server.09ac970139fe") + target.name + VillageText.source("text.little_village_life.server.1d95d29ba1f4"));
            }
        }
    }

    /**
     * Every stored shipment is visited on each call, and the saved data is marked afterwards.
     */
    public static void tick(MinecraftServer server) {
        VillageData d = VillageData.get(server);
        for (RegistryState.Shipment s : d.state.shipments.values()) {
            RegistryState.Village source = d.state.require(s.seller);
            RegistryState.Village target = d.state.require(s.buyer);
            ServerLevel world = s.visualDimension != null && !s.visualDimension.isBlank() ? level(server, s.visualDimension) : null;
            if (s.status == RegistryState.Status.IN_TRANSIT) {
                if (s.physicalRoute) {
                    physical(server, s, source, target);
                    continue;
                }
                // Shipments not on a physical route show their caravan only during the first 600
                // clock units after departure; a missing caravan is respawned in that window and
                // removed once after it.
                if (d.state.clock - s.depart < 600) {
                    if (s.visualEntityId == null || s.visualEntityId.isBlank()) spawn(server, s, source, false);
                    world = s.visualDimension.isBlank() ? null : level(server, s.visualDimension);
                    Entity courier = entity(world, s.courierEntityId);
                    Entity llama = entity(world, s.visualEntityId);
                    if (courier != null) CaravanNavigation.configure(courier);
                    if (llama != null) CaravanNavigation.configure(llama);
                } else if (s.visualEntityId != null && !s.visualEntityId.isBlank()) clear(world, s);
            } else if (s.status == RegistryState.Status.WAITING) {
                // The waiting and delivery messages are each sent only once, guarded by their
                // flags.
                if (!s.waitingNotified) {
                    announce(server, s, VillageText.source("text.little_village_life.server.66c17ba9266f") + target.name + VillageText.source("text.little_village_life.server.6a1dd1f9db72"));
                    s.waitingNotified = true;
                }
            } else if (s.status == RegistryState.Status.DELIVERED) {
                if (!s.arrivalNotified) {
                    announce(server, s, VillageText.source("text.little_village_life.server.93ddfb936aaf") + target.name + " : " + s.cargo.label + " ×" + s.cargo.count + VillageText.source("text.little_village_life.server.d86dc7e81149") + s.price + VillageText.source("text.little_village_life.server.f7c33c472ea6") + source.name + VillageText.source("text.little_village_life.server.a8d2bbbf1bc2"));
                    s.arrivalNotified = true;
                }
                // Travel entities are replaced with an arrival caravan at the buyer; it is removed
                // once more than 1200 units have passed after the due time. A physical arrival has
                // already set arrivalShown, so its walking caravan stays until that timeout.
                if (!s.arrivalShown) {
                    clear(world, s);
                    spawn(server, s, target, true);
                } else if (d.state.clock - s.due > 1200) clear(world, s);
            } else if (s.status == RegistryState.Status.CANCELLED) clear(world, s);
        }
        d.m_77762_();
    }

    public static void interact(PlayerInteractEvent.EntityInteract event) {
        // Any interaction with a tagged entity is cancelled and reported as successful, so players
        // cannot trade with the courier or ride the llama.
        if (event.getTarget().getPersistentData().m_128441_("little_village_life_shipment")) {
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.SUCCESS);
            if (event.getEntity() instanceof ServerPlayer p) BoubousCore.tell(p, VillageText.source("text.little_village_life.server.2f4a28a6a6e9"));
        }
    }

    /** Refuse les entités de caravane qui ne sont plus suivies par leur livraison, reconfigure les autres. */
    public static void reload(EntityJoinLevelEvent event) {
        // Client-side levels are ignored, since shipment state exists only on the server.
        if (event.getLevel().m_5776_()) return;
        if (event.getEntity().getPersistentData().m_128441_("little_village_life_shipment")) {
            String id = event.getEntity().getPersistentData().m_128461_("little_village_life_shipment");
            VillageData d = VillageData.get(event.getLevel().m_7654_());
            RegistryState.Shipment s = d.state.shipments.get(id);
            // This catches stale copies, for example entities loaded from saved chunks after
            // recover or clear replaced the caravan.
            if (s == null || (!event.getEntity().m_20148_().toString().equals(s.visualEntityId) && !event.getEntity().m_20148_().toString().equals(s.courierEntityId))) event.setCanceled(true);
            else CaravanNavigation.configure(event.getEntity());
        }
    }
}
