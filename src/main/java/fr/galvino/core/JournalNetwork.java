/*
 * Sets up a network channel through which the client asks for a player's journal or a service page
 * and the server answers with JSON built from registry state. Request and ServiceRequest travel to
 * the server, which answers with Snapshot or ServiceSnapshot; OpenNpc and OpenJournal are sent
 * after a fresh snapshot so the client has data to show. On the client, each incoming payload is
 * handed to one of the static sinks, which do nothing until client code replaces them. register
 * must run on both sides before any message is sent, since it assigns the message ids and codecs.
 */
package fr.galvino.core;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Set;
import java.util.function.Consumer;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

/** Requests and delivers a player's registry journal. Every request reads server state. */
public final class JournalNetwork {
    private static final Gson GSON = new Gson();
    /**
     * Both sides must report protocol version "3" to connect.
     */
    private static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            new ResourceLocation("little_village_life", "journal"), () -> "3", "3"::equals, "3"::equals);
    /**
     * Client callbacks for incoming payloads; the defaults ignore them.
     */
    public static Consumer<String> clientSink = j -> {};
    public static Consumer<String> clientNpcSink = r -> {};
    public static Consumer<String> clientServiceSink = j -> {};
    public static Runnable clientJournalSink = () -> {};

    public record Request() {}
    public record Snapshot(String json) {}
    public record OpenNpc(String role) {}
    public record ServiceRequest(String kind, int page) {}
    public record ServiceSnapshot(String json) {}
    public record OpenJournal() {}

    /**
     * Builds the journal JSON; village fields are added only when the player's owner has a
     * village, while clock, research and cooperation are always included.
     */
    public static JsonObject snapshot(ServerPlayer p) {
        var state = BoubousCore.data(p).state;
        var v = state.villages.get(BoubousCore.owner(p));
        var o = new JsonObject();
        o.addProperty("registered", v != null);
        o.addProperty("serverClock", state.clock);
        if (v != null) {
            // refresh may change the village, so progress is read afterwards.
            if (Objectives.refresh(v)) BoubousCore.data(p).m_77762_();
            var progress = Objectives.progress(v);
            o.addProperty("objectiveProgress", progress.requiredDone() + "/" + progress.requiredTotal());
            o.addProperty("objectiveRewards", progress.rewardsWaiting());
            o.addProperty("needsNaming", v.needsNaming);
            o.addProperty("starterClaimed", v.claimedObjectives.contains("system:starter_v2"));
            o.addProperty("firstWelcomeAvailable", !v.claimedObjectives.contains("system:first_resident_v2"));
            o.addProperty("name", v.name);
            o.addProperty("colonyLinked", v.colonyLinked);
            o.addProperty("colonyVerified", v.colonyVerified);
            o.addProperty("colonyTownHall", v.colonyTownHall);
            o.addProperty("colonyWarehouse", v.colonyWarehouse);
            o.addProperty("colonyCitizens", v.colonyCitizens);
            o.addProperty("colonyId", v.colonyId);
            // Colony names are cut to 160 characters.
            o.addProperty("colonyName", v.colonyName.length() > 160 ? v.colonyName.substring(0, 160) : v.colonyName);
            o.addProperty("orientation", v.orientation);
            o.addProperty("rank", v.rank);
            o.addProperty("coins", v.coins);
            o.addProperty("stockCount", v.stockCount());
            o.addProperty("shipmentsDelivered", v.shipmentsDelivered);
            o.addProperty("salesSettled", v.salesSettled);
            o.add("licenses", GSON.toJsonTree(v.licenses));
            // At most 64 buildings are listed; the full count is sent separately.
            var buildings = new JsonObject();
            o.addProperty("buildingsTotal", v.buildings.size());
            // The first 64 entries in the map's iteration order are sent.
            v.buildings.entrySet().stream().limit(64)
                    .forEach(e -> buildings.addProperty(e.getKey(), e.getValue()));
            o.add("buildings", buildings);
            var residents = new JsonArray();
            // Day index is the value divided by 24000, floored: 50,000 gives day 2.
            long day = Math.floorDiv(p.f_8924_.m_129783_().m_46468_(), 24_000L);
            for (var role : Residents.ROLES) {
                var r = new JsonObject();
                var invited = v.residents.get(role.id());
                int friendship = invited == null ? 0 : invited.friendship;
                r.addProperty("id", role.id());
                r.addProperty("name", role.name());
                r.addProperty("invited", invited != null);
                r.addProperty("friendship", friendship);
                r.addProperty("hearts", VillageAffinity.hearts(friendship));
                r.addProperty("housed", invited != null && invited.housed);
                r.addProperty("gift", role.gift());
                r.add("giftGuide", GSON.toJsonTree(VillageAffinity.guide(role.id())));
                r.addProperty("giftAvailable", invited != null && VillageAffinity.canGift(invited, day));
                // Zero when not invited or when a gift is allowed; otherwise days until the
                // interval has passed since the last gift, never negative. With an interval of 3
                // and a last gift on day 10, day 11 gives 2.
                r.addProperty("giftWaitDays", invited == null || VillageAffinity.canGift(invited, day)
                        ? 0L : Math.max(0L, VillageAffinity.GIFT_INTERVAL_DAYS - (day - invited.lastGiftDay)));
                r.addProperty("greeting", ResidentStories.greeting(
                        role.id(), day, v.rank, friendship));
                r.add("offers", GSON.toJsonTree(ResidentShops.offers(role.id())));
                residents.add(r);
            }
            o.add("residents", residents);
        }
        // Research is keyed by league, not by player; an unknown league yields an empty list.
        o.add("research", GSON.toJsonTree(state.research.getOrDefault(LeagueAdapter.resolve(p), Set.of())));
        o.add("cooperation", CooperationCommands.snapshot(p));
        // Localization runs last, on the finished object.
        localizeSnapshot(o);
        return o;
    }

    /**
     * An unregistered snapshot has no residents key and is returned unchanged; for each resident
     * the greeting and every offer's label are localized.
     */
    static void localizeSnapshot(JsonObject snapshot) {
        if (!snapshot.has("residents")) return;
        for (var entry : snapshot.getAsJsonArray("residents")) {
            var resident = entry.getAsJsonObject();
            VillageText.presentation(resident, "greeting");
            for (var shelfEntry : resident.getAsJsonArray("offers")) VillageText.presentation(shelfEntry.getAsJsonObject(), "label");
        }
    }

    /**
     * Title, progress and boss fields are always passed; actions, rows and per-row actions are
     * localized only where present, and the same object is returned.
     */
    static JsonObject localizeService(JsonObject page) {
        VillageText.presentation(page, "title", "progress", "boss");
        if (page.has("actions")) for (JsonElement entry : page.getAsJsonArray("actions"))
            VillageText.presentation(entry.getAsJsonObject(), "label");
        if (page.has("rows")) for (JsonElement entry : page.getAsJsonArray("rows")) {
            JsonObject row = entry.getAsJsonObject();
            VillageText.presentation(row, "title", "description", "details", "mode", "travelStatus", "duration", "visualNote", "distanceLabel");
            if (row.has("actions")) for (JsonElement action : row.getAsJsonArray("actions"))
                VillageText.presentation(action.getAsJsonObject(), "label");
        }
        return page;
    }

    public static void sendSnapshot(ServerPlayer p) {
        // The JSON must fit the 131072-character limit of the Snapshot encoder.
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> p), new Snapshot(GSON.toJson(snapshot(p))));
    }

    /**
     * The snapshot is sent before OpenJournal so the client has fresh data when the journal opens.
     */
    public static void openJournal(ServerPlayer p) { sendSnapshot(p); CHANNEL.send(PacketDistributor.PLAYER.with(() -> p), new OpenJournal()); }

    /** Sends the player's journal with a requested resident selected; the role is validated here. */
    public static void openNpc(ServerPlayer p, String role) {
        // Only roles already present among the village's residents may be opened.
        RegistryState.check(BoubousCore.data(p).state.require(BoubousCore.owner(p)).residents.containsKey(role),
                VillageText.source("text.little_village_life.server.1dea5d5c9244"));
        sendSnapshot(p);
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> p), new OpenNpc(role));
    }

    /**
     * Message ids 0 to 5 and their directions must be the same on both sides.
     */
    public static void register() {
        CHANNEL.messageBuilder(Request.class, 0, NetworkDirection.PLAY_TO_SERVER)
                .encoder((m, b) -> {}).decoder(b -> new Request())
                .consumerMainThread((m, c) -> {
                    ServerPlayer p = c.get().getSender();
                    // Messages without a sender are ignored.
                    if (p != null) sendSnapshot(p);
                })
                .add();
        CHANNEL.messageBuilder(Snapshot.class, 1, NetworkDirection.PLAY_TO_CLIENT)
                .encoder((m, b) -> b.m_130072_(m.json, 131072))
                .decoder(b -> new Snapshot(b.m_130136_(131072)))
                .consumerMainThread((m, c) -> clientSink.accept(m.json)).add();
        CHANNEL.messageBuilder(OpenNpc.class, 2, NetworkDirection.PLAY_TO_CLIENT)
                .encoder((m, b) -> b.m_130072_(m.role, 64))
                .decoder(b -> new OpenNpc(b.m_130136_(64)))
                .consumerMainThread((m, c) -> clientNpcSink.accept(m.role)).add();
        CHANNEL.messageBuilder(ServiceRequest.class, 3, NetworkDirection.PLAY_TO_SERVER)
                .encoder((m, b) -> { b.m_130072_(m.kind, 32); b.m_130130_(m.page); })
                .decoder(b -> new ServiceRequest(b.m_130136_(32), b.m_130242_()))
                .consumerMainThread((m, c) -> {
                    ServerPlayer p = c.get().getSender();
                    if (p != null) {
                        // Only listed pages and known `license:*` ids are served; anything else becomes "unknown".
                        String requestedKind = m.kind;
                        boolean licenseDetail = requestedKind.startsWith("license:")
                                && RegistryState.LICENSES.stream().anyMatch(license ->
                                requestedKind.equals("license:" + license.id()));
                        String kind = licenseDetail || Set.of(
                                "licenses", "plans", "objectives", "festival", "colony",
                                "stock", "supplies", "shipments").contains(requestedKind)
                                ? requestedKind : "unknown";
                        // The page is clamped to 0 through 10,000: -5 becomes 0 and 50,000 becomes
                        // 10,000; license detail pages get the id after the "license:" prefix.
                        JsonObject result = licenseDetail
                                ? LicenseCatalog.detailPage(p, kind.substring("license:".length()),
                                Math.max(0, Math.min(m.page, 10_000)))
                                : ServiceData.page(p, kind, Math.max(0, Math.min(m.page, 10_000)));
                        CHANNEL.send(PacketDistributor.PLAYER.with(() -> p),
                                new ServiceSnapshot(GSON.toJson(localizeService(result))));
                    }
                }).add();
        CHANNEL.messageBuilder(ServiceSnapshot.class, 4, NetworkDirection.PLAY_TO_CLIENT)
                .encoder((m, b) -> b.m_130072_(m.json, 131072))
                .decoder(b -> new ServiceSnapshot(b.m_130136_(131072)))
                .consumerMainThread((m, c) -> clientServiceSink.accept(m.json)).add();
        CHANNEL.messageBuilder(OpenJournal.class, 5, NetworkDirection.PLAY_TO_CLIENT)
                .encoder((m, b) -> {}).decoder(b -> new OpenJournal())
                .consumerMainThread((m, c) -> clientJournalSink.run()).add();
    }

    /**
     * Client-side senders; replies arrive through the sinks.
     */
    public static void request() { CHANNEL.sendToServer(new Request()); }
    public static void requestService(String kind, int page) { CHANNEL.sendToServer(new ServiceRequest(kind, page)); }
}
