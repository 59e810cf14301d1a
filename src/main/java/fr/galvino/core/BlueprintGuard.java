/*
 * Guards blueprint builds started from item packets. beforeBuild checks the packet, the
 * server-side held items, the village, the licence and every column of the site, then records one
 * Session per player and returns a QueueBinding. Producers wrapped by boundProducer publish that
 * binding in a thread-local, so captureQueuedPlacement can hand it to each queued block.
 * mayPlaceQueuedBlock revalidates the binding and sets a second thread-local marker, which
 * afterQueuedBlock reads to count the blocks actually placed. Sessions, per-player membership
 * epochs and each Ownership's revoked flag are shared state: an epoch bump makes every binding
 * captured earlier fail. Once the counted positions reach the blueprint's block total, the
 * structure is recorded in the village on the server executor.
 */
package fr.galvino.core;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Pattern;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.event.ForgeEventFactory;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.registries.ForgeRegistries;

public final class BlueprintGuard {

    /**
     * Prefix shared by blueprint names. blueprintId strips it to get the plan id, and
     * isBoubousPacket tests for it.
     */
    private static final String PLAN_PREFIX = "little_village_life_";
    /**
     * Parses originPos text such as "x=3,y=-60,z=10" into the groups "3", "-60" and "10". The
     * digit runs are unbounded, so values outside the int range are rejected later, when parseInt
     * throws.
     */
    private static final Pattern ORIGIN = Pattern.compile("x=(-?\\d+),y=(-?\\d+),z=(-?\\d+)");
    /**
     * At most one session per player UUID. A new beforeBuild replaces the entry, and older
     * bindings then fail the session-token comparison.
     */
    private static final Map<UUID, Session> SESSIONS = new ConcurrentHashMap<>();
    /**
     * Per-player counter read through epoch(); an absent entry counts as 0. Bindings store the
     * value they saw, so any increment invalidates them.
     */
    private static final Map<UUID, Long> MEMBERSHIP_EPOCHS = new ConcurrentHashMap<>();
    /**
     * Holds a value only while a boundProducer wrapper is running on this thread.
     */
    private static final ThreadLocal<QueueBinding> BUILD_ORIGIN = new ThreadLocal<>();
    /**
     * Set only when mayPlaceQueuedBlock accepts a block. It is cleared at the start of the next
     * check and by finishQueuedPlacement.
     */
    private static final ThreadLocal<QueueBinding> ACTIVE_PLACEMENT = new ThreadLocal<>();

    /**
     * One-way latch shared by every binding of a session. Once revoked, it never permits again.
     */
    static final class Ownership {

        final String villageOwner;
        private final AtomicBoolean revoked = new AtomicBoolean();

        Ownership(String villageOwner) {
            this.villageOwner = Objects.requireNonNull(villageOwner);
        }

        /**
         * A mismatching owner revokes the latch permanently. Example: with owner "A", permits("B")
         * is false, and a later permits("A") is still false.
         */
        boolean permits(String currentOwner) {
            if (!villageOwner.equals(currentOwner)) {
                revoked.set(true);
            }
            return !revoked.get();
        }

        void revoke() {
            revoked.set(true);
        }
    }

    private static final class Session {

        final Buildings.Plan plan;
        final BlockPos origin;
        final String dimension;
        final Ownership ownership;
        final int radius;
        final int height;
        final int expected;
        final long startedAt = System.currentTimeMillis();
        /**
         * Positions packed into longs. Being a set, placing the same position twice counts only
         * once toward expected.
         */
        final Set<Long> placed = ConcurrentHashMap.newKeySet();
        /**
         * Flips once, so the completion task is scheduled at most one time.
         */
        final AtomicBoolean complete = new AtomicBoolean();

        Session(Buildings.Plan plan, BlockPos origin, String dimension, String villageOwner, int expected) {
            this.plan = plan;
            this.origin = origin;
            this.dimension = dimension;
            this.ownership = new Ownership(villageOwner);
            // The box is square around origin using the larger horizontal size, not the plan
            // footprint. Example: sizeX 7 and sizeZ 5 give radius 7, which is a 15 by 15 area.
            this.radius = Math.max(plan.sizeX(), plan.sizeZ());
            this.height = plan.sizeY();
            this.expected = expected;
        }

        /**
         * Bounds are inclusive, and height applies on both sides of the origin's vertical
         * coordinate as well.
         */
        boolean contains(BlockPos pos) {
            return Math.abs(pos.m_123341_() - origin.m_123341_()) <= radius
                    && Math.abs(pos.m_123343_() - origin.m_123343_()) <= radius
                    && Math.abs(pos.m_123342_() - origin.m_123342_()) <= height;
        }
    }

    /**
     * Civil authorization plus the membership epoch that produced it.
     * A queued job retains this snapshot and is rejected after any membership change,
     * even if the old village name is later restored.
     */
    static final class QueueAuthorization {

        final Object sessionToken;
        final Ownership ownership;
        final long epoch;

        QueueAuthorization(Object sessionToken, Ownership ownership, long epoch) {
            this.sessionToken = sessionToken;
            this.ownership = ownership;
            this.epoch = epoch;
        }

        /**
         * A stale epoch, or a session token that differs from the live session, revokes the shared
         * Ownership before the owner check. One stale binding therefore closes the session for
         * every binding that shares it. A null token, as in packet bindings, skips the session
         * comparison.
         */
        boolean permits(Object currentSession, String currentOwner, long currentEpoch) {
            if (epoch != currentEpoch || (sessionToken != null && sessionToken != currentSession)) {
                ownership.revoke();
            }
            return ownership.permits(currentOwner);
        }
    }

    public static final class QueueBinding {

        private final UUID actor;
        private final Session session;
        private final QueueAuthorization authorization;
        private final AtomicBoolean failureReported = new AtomicBoolean();

        /**
         * Without a session, the binding gets its own Ownership fixed to villageOwner. With one,
         * it shares the session's Ownership, so a revocation reaches all of them.
         */
        private QueueBinding(UUID actor, Session session, String villageOwner, long epoch) {
            this.actor = actor;
            this.session = session;
            this.authorization = new QueueAuthorization(
                    session, session == null ? new Ownership(villageOwner) : session.ownership, epoch);
        }
    }

    /**
     * A sessionless binding that fixes the player's current owner and epoch. A null player yields
     * null.
     */
    public static QueueBinding packetBinding(ServerPlayer player) {
        return player == null
                ? null
                : new QueueBinding(player.m_20148_(), null, BoubousCore.owner(player), epoch(player));
    }

    /** Bind every block emitted by an enqueued build to the authorization captured with that enqueue. */
    public static Runnable boundProducer(Runnable producer, QueueBinding binding) {
        // The binding is published for the producer's run only. The finally block clears it even
        // if the producer throws, so later work on the same thread never inherits it. A null
        // binding also clears any leftover value.
        return () -> {
            if (binding == null) {
                BUILD_ORIGIN.remove();
            } else {
                BUILD_ORIGIN.set(binding);
            }
            try {
                producer.run();
            } finally {
                BUILD_ORIGIN.remove();
            }
        };
    }

    private static long epoch(ServerPlayer player) {
        return MEMBERSHIP_EPOCHS.getOrDefault(player.m_20148_(), 0L);
    }

    /**
     * A producer binding that belongs to another player yields null rather than falling back to a
     * fresh binding.
     */
    public static QueueBinding captureQueuedPlacement(ServerPlayer player) {
        if (player == null) return null;
        QueueBinding binding = BUILD_ORIGIN.get();
        if (binding != null) {
            return binding.actor.equals(player.m_20148_()) ? binding : null;
        }
        // Without a producer binding, only placements on the server thread get a fresh live-owner binding.
        return player.f_8924_.m_18695_()
                ? new QueueBinding(player.m_20148_(), null, BoubousCore.owner(player), epoch(player))
                : null;
    }

    /**
     * False for a null binding or a different actor. Otherwise the live session, owner and epoch
     * are checked, and this check may revoke the binding's Ownership as a side effect.
     */
    private static boolean currentBinding(ServerPlayer player, QueueBinding binding) {
        return binding != null && binding.actor.equals(player.m_20148_())
                && binding.authorization.permits(
                        SESSIONS.get(player.m_20148_()), BoubousCore.owner(player), epoch(player));
    }

    /**
     * Clears the accepted-block marker so that code running later on this thread cannot reuse it.
     */
    public static void finishQueuedPlacement() {
        ACTIVE_PLACEMENT.remove();
    }

    /** Extract the plan identifier from a Boubous Core blueprint name. */
    static String blueprintId(String name) {
        RegistryState.check(name != null && name.matches(PLAN_PREFIX + "[a-z0-9_]{1,48}"),
                VillageText.source("text.little_village_life.server.9b5c9d75cd2a"));
        return name.substring(PLAN_PREFIX.length());
    }

    /**
     * Sums the entry counts of every layer object in both areas. Example: BlocksData layers with
     * 10 and 6 entries plus one NotSolidBlocksData layer with 4 give 20. Any parse error, missing
     * key or failed check is rethrown as IllegalArgumentException naming the plan id.
     */
    private static int expectedBlocks(Buildings.Plan plan) {
        try {
            JsonObject blueprint = JsonParser
                    .parseString(Files.readString(Buildings.blueprintFile(plan)))
                    .getAsJsonObject();
            // The file's own "nome" must match the plan's blueprint name, so a file belonging to
            // another plan is refused.
            RegistryState.check(blueprint.get("nome").getAsString()
                            .equals(Buildings.blueprintName(plan)),
                    VillageText.source("text.little_village_life.server.e166e710b255"));
            int total = 0;
            for (String area : List.of("BlocksData", "NotSolidBlocksData")) {
                for (Map.Entry<String, JsonElement> layer : blueprint.getAsJsonObject(area).entrySet()) {
                    total += layer.getValue().getAsJsonObject().size();
                }
            }
            // Accepts totals from 1 to 32768 inclusive. That total becomes the completion
            // threshold.
            RegistryState.check(total > 0 && total <= 32768,
                    VillageText.source("text.little_village_life.server.6dae1459b455"));
            return total;
        } catch (Exception error) {
            throw new IllegalArgumentException(
                    VillageText.source("text.little_village_life.server.8265628a56e3") + plan.id(), error);
        }
    }

    /** Reject an item packet that refers to an absent or altered bundled blueprint asset. */
    public static void requireInstalled(ServerPlayer player, Buildings.Plan plan) {
        var configured = Buildings.blueprintFile(plan);
        var nativeFile = player.f_8924_
                .m_129843_(net.minecraft.world.level.storage.LevelResource.f_78182_)
                .resolve("portable_blueprints/worn blueprints/" + Buildings.blueprintName(plan) + ".bp");
        RegistryState.check(Files.isRegularFile(configured) && Files.isRegularFile(nativeFile),
                VillageText.source("text.little_village_life.server.6403c2d6cee8")
                        + Buildings.blueprintName(plan) + ".");
        try {
            RegistryState.check(Files.mismatch(configured, nativeFile) == -1L,
                    VillageText.source("text.little_village_life.server.fd858fa0d368"));
        } catch (IOException error) {
            throw new IllegalArgumentException(
                    VillageText.source("text.little_village_life.server.1a1b36e6c4c9"), error);
        }
    }

    /**
     * Re-reads the config on each call. A missing file or missing key yields false, and any read
     * or parse exception is logged and also yields false.
     */
    public static boolean enabled() {
        var path = FMLPaths.CONFIGDIR.get().resolve("little_village_life/portable_blueprints.json");
        try {
            if (!Files.isRegularFile(path)) return false;
            JsonObject config = JsonParser.parseString(Files.readString(path)).getAsJsonObject();
            return config.has("enableBoubousPlans") && config.get("enableBoubousPlans").getAsBoolean();
        } catch (Exception error) {
            BoubousCore.LOG.error("Invalid blueprint configuration: purchases disabled", error);
            return false;
        }
    }

    /**
     * True if the packet's blueprint_name or "nome" carries the prefix, or either held stack
     * carries the owner tag.
     */
    public static boolean isBoubousPacket(ItemStack packet, ItemStack main, ItemStack off) {
        return planName(packet).startsWith(PLAN_PREFIX)
                || (packet.m_41782_() && packet.m_41783_().m_128461_("nome").startsWith(PLAN_PREFIX))
                || ownerTag(main)
                || ownerTag(off);
    }

    private static boolean ownerTag(ItemStack stack) {
        return !stack.m_41619_()
                && stack.m_41782_()
                && stack.m_41783_().m_128425_("little_village_life_owner", 8);
    }

    private static String planName(ItemStack stack) {
        return stack.m_41782_() ? stack.m_41783_().m_128461_("blueprint_name") : "";
    }

    /**
     * Compares the server-side held stack with the packet. Both must have the same item, the same
     * owner value and the same plan name, and each must have remaining_uses exactly 1. A packet
     * without a tag fails.
     */
    private static boolean serverItemMatches(ItemStack real, ItemStack packet) {
        if (real.m_41619_() || real.m_41720_() != packet.m_41720_() || !ownerTag(real)) return false;
        CompoundTag realTag = real.m_41783_();
        CompoundTag packetTag = packet.m_41783_();
        return packetTag != null
                && realTag.m_128461_("little_village_life_owner")
                        .equals(packetTag.m_128461_("little_village_life_owner"))
                && planName(real).equals(planName(packet))
                && realTag.m_128451_("remaining_uses") == 1
                && packetTag.m_128451_("remaining_uses") == 1;
    }

    /**
     * The checks run from cheap packet checks, through plan and file checks and village checks, to
     * per-column site checks. Any failing check aborts before SESSIONS is touched.
     */
    public static QueueBinding beforeBuild(ServerPlayer player, ItemStack packet, boolean worn) {
        RegistryState.check(enabled(), VillageText.source("text.little_village_life.server.b64d06c34e94"));
        RegistryState.check(worn, VillageText.source("text.little_village_life.server.8d9e720b8fd6"));
        var item = ForgeRegistries.ITEMS.getKey(packet.m_41720_());
        RegistryState.check(new ResourceLocation("portable_blueprints", "worn_blueprint").equals(item),
                VillageText.source("text.little_village_life.server.4af675b81eda"));
        // Either hand may hold the item the packet describes.
        RegistryState.check(serverItemMatches(player.m_21205_(), packet) || serverItemMatches(player.m_21206_(), packet),
                VillageText.source("text.little_village_life.server.1f249c07cb5a"));
        CompoundTag tag = packet.m_41783_();
        // This null test guards every later tag read in this method.
        RegistryState.check(tag != null
                        && tag.m_128451_("remaining_uses") == 1
                        && !tag.m_128471_("free_build")
                        && !tag.m_128471_("projecte_active_emc")
                        && tag.m_128448_("allow_nbt") == 0,
                VillageText.source("text.little_village_life.server.1f82708d1ffb"));
        RegistryState.check(!tag.m_128471_("buildAnyway") && !tag.m_128471_("skipObstructionBlock"),
                VillageText.source("text.little_village_life.server.04f7ce46c305"));
        String name = tag.m_128461_("blueprint_name");
        String planId = blueprintId(name);
        RegistryState.check(name.equals(tag.m_128461_("nome")),
                VillageText.source("text.little_village_life.server.d0dac206ce28"));
        var plan = Buildings.find(planId);
        // Resolving the id and rebuilding the name must round-trip to the exact name sent.
        RegistryState.check(name.equals(Buildings.blueprintName(plan)),
                VillageText.source("text.little_village_life.server.af68ba6571df"));
        requireInstalled(player, plan);
        var village = BoubousCore.data(player).state.require(BoubousCore.owner(player));
        RegistryState.check(tag.m_128461_("little_village_life_owner").equals(village.owner),
                VillageText.source("text.little_village_life.server.2c0e79254a7e"));
        RegistryState.check(village.buildings.containsValue("comptoir"),
                VillageText.source("text.little_village_life.server.88447261afbc"));
        RegistryState.check(plan.requiresLicense().isBlank() || village.licenses.contains(plan.requiresLicense()),
                VillageText.source("text.little_village_life.server.ee9b0f922238"));
        RegistryState.check(village.dimension.equals(player.m_9236_().m_46472_().m_135782_().toString()),
                VillageText.source("text.little_village_life.server.9f3beb8b8e21"));
        // matches() requires the whole string to fit the pattern; surrounding text is rejected.
        var matcher = ORIGIN.matcher(tag.m_128461_("originPos"));
        RegistryState.check(matcher.matches(), VillageText.source("text.little_village_life.server.0a627c7dc105"));
        BlockPos origin;
        try {
            origin = new BlockPos(Integer.parseInt(matcher.group(1)), Integer.parseInt(matcher.group(2)),
                Integer.parseInt(matcher.group(3)));
        } catch (NumberFormatException error) {
            throw new IllegalArgumentException(VillageText.source("text.little_village_life.server.5477df202e77"));
        }
        // Compares the squared distance to the block's centre against 64 * 64, which limits the
        // origin to within 64 blocks.
        RegistryState.check(player.m_20275_(origin.m_123341_() + .5, origin.m_123342_() + .5, origin.m_123343_() + .5) <= 64 * 64,
                VillageText.source("text.little_village_life.server.3b8f73c93b02"));
        ServerLevel level = player.m_284548_();
        int radius = Math.max(plan.sizeX(), plan.sizeZ());
        int height = plan.sizeY();
        // Caps the scan below at 65 by 65 columns (radius 32).
        RegistryState.check(radius <= 32 && height <= 24,
                VillageText.source("text.little_village_life.server.43b4364c5ea5"));
        // The band from origin minus height to origin plus height must fit the level, with the
        // lower bound inclusive and the upper bound exclusive.
        RegistryState.check(origin.m_123342_() - height >= level.m_141937_()
                && origin.m_123342_() + height < level.m_151558_(),
                VillageText.source("text.little_village_life.server.2ed24d2828ff"));
        // Each column is tested only at the origin's vertical coordinate. Radius 7 means 225
        // columns, each checked for loading, site rules, permission and an uncancelled placement
        // event.
        for (int x = origin.m_123341_() - radius; x <= origin.m_123341_() + radius; x++)
            for (int z = origin.m_123343_() - radius; z <= origin.m_123343_() + radius; z++) {
                var pos = new BlockPos(x, origin.m_123342_(), z);
                RegistryState.check(level.m_46805_(pos),
                        VillageText.source("text.little_village_life.server.92231c70cf5d"));
                Buildings.validateSite(player, pos);
                RegistryState.check(level.m_7966_(player, pos),
                        VillageText.source("text.little_village_life.server.d8b8a582c0f7"));
                // onBlockPlace returns true when a listener cancels the event, hence the negation.
                RegistryState.check(!ForgeEventFactory.onBlockPlace(player,
                        net.minecraftforge.common.util.BlockSnapshot.create(level.m_46472_(), level, pos),
                        net.minecraft.core.Direction.UP),
                        VillageText.source("text.little_village_life.server.d75257525907"));
            }
        // Built only after every check passes. If expectedBlocks throws here, any previous session
        // stays in SESSIONS.
        Session session = new Session(plan, origin, level.m_46472_().m_135782_().toString(),
                village.owner, expectedBlocks(plan));
        SESSIONS.put(player.m_20148_(), session);
        return new QueueBinding(player.m_20148_(), session, village.owner, epoch(player));
    }

    /** Revalidate ownership and permission for each queued block immediately before it is placed. */
    public static boolean mayPlaceQueuedBlock(ServerPlayer player, ServerLevel level, BlockPos pos,
            QueueBinding binding) {
        // Clear the previous marker before any validation; a rejected block must never inherit the prior block.
        ACTIVE_PLACEMENT.remove();
        try {
            // The lookup by this player's UUID must return this very object; equality is by
            // reference.
            RegistryState.check(player.f_8924_.m_6846_().m_11259_(player.m_20148_()) == player,
                    VillageText.source("text.little_village_life.server.1512498256ca"));
            // failureReported makes the notice appear once per binding, and later rejections of
            // the same binding are silent.
            if (!currentBinding(player, binding)) {
                if (binding != null && binding.failureReported.compareAndSet(false, true)) {
                    BoubousCore.tell(player, VillageText.source(
                            "text.little_village_life.coop.error.blueprint_changed"));
                }
                return false;
            }
            var session = binding.session;
            if (session != null) {
                // Sessions expire 20 minutes, or 1,200,000 ms, after they start.
                RegistryState.check(System.currentTimeMillis() - session.startedAt <= 20 * 60_000L,
                        VillageText.source("text.little_village_life.server.99986a638fea"));
                RegistryState.check(session.dimension.equals(level.m_46472_().m_135782_().toString())
                        && session.contains(pos), VillageText.source("text.little_village_life.server.97a2e9cc87a8"));
            }
            RegistryState.check(level.m_46805_(pos), VillageText.source("text.little_village_life.server.c7f21443b811"));
            // The position must be inside the world border and the level's height range, with the
            // top excluded.
            RegistryState.check(level.m_6857_().m_61937_(pos)
                    && pos.m_123342_() >= level.m_141937_()
                    && pos.m_123342_() < level.m_151558_(),
                    VillageText.source("text.little_village_life.server.0298558d1145"));
            ColonyAdapter.validateSite(player, pos);
            RegistryState.check(level.m_7966_(player, pos),
                    VillageText.source("text.little_village_life.server.55c13223cefe"));
            RegistryState.check(!ForgeEventFactory.onBlockPlace(player,
                    net.minecraftforge.common.util.BlockSnapshot.create(level.m_46472_(), level, pos),
                    net.minecraft.core.Direction.UP),
                    VillageText.source("text.little_village_life.server.21ede0b6e214"));
            // Only the fully valid block path receives a marker for the built-block callback.
            ACTIVE_PLACEMENT.set(binding);
            return true;
        } catch (IllegalArgumentException error) {
            BoubousCore.tell(player,
                    VillageText.source("text.little_village_life.server.1b5af792ba31") + error.getMessage());
            return false;
        } catch (RuntimeException error) {
            // A temporarily unavailable permission provider is a denial, not an incomplete blueprint.
            BoubousCore.LOG.error("Portable Blueprints placement denied: permission validation unavailable", error);
            BoubousCore.tell(player, VillageText.source(
                    "text.little_village_life.server.23247905d328"));
            return false;
        }
    }

    /**
     * Removing the session afterwards leaves its revoked Ownership with any bindings that still
     * hold it.
     */
    public static void abandon(ServerPlayer player) {
        // Bump the epoch first so queued work of the abandoned build is rejected.
        membershipChanged(player);
        SESSIONS.remove(player.m_20148_());
    }

    /**
     * Invalidate pending queued work for the player. The current session ownership is revoked too,
     * so it stays closed even if the old village key is later restored.
     */
    public static void membershipChanged(ServerPlayer player) {
        // Starts at 1 when absent; otherwise adds 1.
        MEMBERSHIP_EPOCHS.merge(player.m_20148_(), 1L, Long::sum);
        var session = SESSIONS.get(player.m_20148_());
        if (session != null) session.ownership.revoke();
    }

    /**
     * The thread-local values are cleared only for the calling thread.
     */
    public static void clear() {
        SESSIONS.clear();
        MEMBERSHIP_EPOCHS.clear();
        BUILD_ORIGIN.remove();
        ACTIVE_PLACEMENT.remove();
    }

    /**
     * Counts a block only if the marker left by the accepted check still passes, belongs to a
     * session, lies inside the box and matches the intended block.
     */
    public static void afterQueuedBlock(ServerPlayer player, ServerLevel level, BlockPos pos, BlockState intended) {
        QueueBinding binding = ACTIVE_PLACEMENT.get();
        if (!currentBinding(player, binding)) return;
        var session = binding.session;
        if (session == null || session.complete.get() || !session.contains(pos)) return;
        // Only the block type is compared, not the full state.
        if (level.m_8055_(pos).m_60734_() != intended.m_60734_()) return;
        // add is true only for a new position, and compareAndSet lets exactly one caller schedule
        // completion even if two threads reach the threshold together.
        if (session.placed.add(pos.m_121878_()) && session.placed.size() >= session.expected
                && session.complete.compareAndSet(false, true)) {
            // The binding is checked again on the server executor because membership or the
            // session may change before the task runs.
            level.m_7654_().execute(() -> {
                if (!currentBinding(player, binding)) return;
                VillageData data = BoubousCore.data(player);
                var village = data.state.villages.get(session.ownership.villageOwner);
                if (village == null || !village.dimension.equals(level.m_46472_().m_135782_().toString())) return;
                // Key built from the plan id and the packed origin, so the same plan at two
                // origins records two entries.
                String key = "structure:" + session.plan.id() + "|" + session.origin.m_123344_();
                village.buildings.put(key, session.plan.id());
                // A separate type entry is written only when the plan's type differs from its id.
                if (!session.plan.type().equals(session.plan.id())) {
                    village.buildings.put("type:" + session.plan.id() + "|" + session.origin.m_123344_(),
                            session.plan.type());
                }
                data.state.log(VillageText.source("text.little_village_life.server.20e916399b47")
                        + session.plan.id() + VillageText.source("text.little_village_life.server.9e87ac6a3d1e")
                        + village.name);
                data.flush(player.f_8924_);
                BoubousCore.tell(player, "§a" + session.plan.name()
                        + VillageText.source("text.little_village_life.server.4fbd305d48a7"));
                // The two-argument remove deletes only this session, so a newer session started
                // meanwhile survives.
                SESSIONS.remove(player.m_20148_(), session);
            });
        }
    }
}
