/*
 * Loads the seed offers of the jardiniere role from a bundled JSON resource when the class
 * initializes, and gates them by the current season read from Serene Seasons through reflection.
 * The file has two sections: direct offers that sell a seed item, and packets that are sold as
 * items of their own. Both are validated strictly, so any bad entry stops the class from
 * initializing. Shop code calls directOffers and withExtras to turn entries into
 * ResidentShops.Offer rows, and available or availabilityText to filter and label them by season.
 * When the season API cannot be found or called, the season reads as an empty string that no entry
 * lists, so every catalog offer of that role becomes unavailable.
 */
package fr.galvino.core;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;

/** Catalogue serveur des sachets saisonniers et des offres directes de Rosalie. */
public final class SeasonalSeedCatalog {
    /**
     * Packet fields mirror the JSON entry; seasons is an unmodifiable set in the order the file
     * lists them.
     */
    public record Packet(
            String id,
            String french,
            String english,
            String seed,
            int count,
            long price,
            int friendship,
            Set<String> seasons) {
        public boolean available(String currentSeason) {
            return seasons.contains(currentSeason);
        }

        /**
         * Prefixes the packet id with the mod namespace, so "sachet_x" becomes
         * "little_village_life:sachet_x"; withExtras sells this id.
         */
        public String itemId() {
            return "little_village_life:" + id;
        }
    }

    public record DirectOffer(
            String id,
            String french,
            String english,
            String seed,
            int count,
            long price,
            int friendship,
            Set<String> seasons) {}

    private record Catalog(List<DirectOffer> directOffers, List<Packet> packets) {}

    /**
     * Static fields initialize in textual order, so CATALOG must stay above PACKETS. A load
     * failure here surfaces as a class initialization error at first use.
     */
    private static final Catalog CATALOG = load();
    public static final List<Packet> PACKETS = CATALOG.packets();
    /**
     * Both lookups run once at class initialization and give null when the class or method is
     * absent; currentSeason then reports the season as unavailable.
     */
    private static final Method SEASON_STATE = seasonMethod(
            "sereneseasons.api.season.SeasonHelper", "getSeasonState", Level.class);
    private static final Method GET_SEASON = seasonMethod("sereneseasons.api.season.ISeasonState", "getSeason");
    /**
     * Set after the first warning so the log line appears once; it is a plain static field with no
     * locking.
     */
    private static boolean warned;

    private SeasonalSeedCatalog() {}

    /**
     * Linear search over the packets in file order; gives null for an id that is not a packet,
     * including a direct offer id.
     */
    public static Packet packet(String id) {
        return PACKETS.stream().filter(packet -> packet.id().equals(id)).findFirst().orElse(null);
    }

    /**
     * Each direct offer keeps its own seed item and count, and takes its label from a translation
     * key built from its id.
     */
    public static List<ResidentShops.Offer> directOffers() {
        return CATALOG.directOffers().stream()
                .map(offer -> new ResidentShops.Offer(
                        offer.id(),
                        VillageText.source("text.little_village_life.seed." + offer.id()),
                        offer.seed(),
                        offer.count(),
                        offer.price(),
                        offer.friendship()))
                .toList();
    }

    /**
     * Packets are appended after the base offers, each as a single packet item at the packet's
     * price and friendship; the result is an immutable copy.
     */
    public static List<ResidentShops.Offer> withExtras(List<ResidentShops.Offer> base) {
        ArrayList<ResidentShops.Offer> result = new ArrayList<>(base);
        for (Packet packet : PACKETS) {
            result.add(new ResidentShops.Offer(
                    packet.id(),
                    VillageText.source("item.little_village_life." + packet.id()),
                    packet.itemId(),
                    1,
                    packet.price(),
                    packet.friendship()));
        }
        return List.copyOf(result);
    }

    /** Disponibilité saisonnière d'une offre ; seules les offres de la jardinière en dépendent. */
    public static boolean available(ServerPlayer player, String role, String offerId) {
        // Offers of any other role are never season-gated.
        if (!"jardiniere".equals(role)) return true;
        Packet packet = packet(offerId);
        // Packets are searched first, then direct offers; the seasons set stays null when the id
        // is in neither section.
        Set<String> seasons = packet == null
                ? CATALOG.directOffers().stream()
                        .filter(offer -> offer.id().equals(offerId))
                        .map(DirectOffer::seasons)
                        .findFirst()
                        .orElse(null)
                : packet.seasons();
        // Ids outside the catalog are always available. Catalog entries need the current season
        // name in their set, and the empty string from unavailable() matches none, since load
        // accepts only the four season names.
        return seasons == null || seasons.contains(currentSeason(player.m_9236_()));
    }

    public static String availabilityText(String offerId) {
        Packet packet = packet(offerId);
        Set<String> seasons = packet == null
                ? CATALOG.directOffers().stream()
                        .filter(offer -> offer.id().equals(offerId))
                        .map(DirectOffer::seasons)
                        .findFirst()
                        .orElse(null)
                : packet.seasons();
        // An id outside the catalog gets no availability line at all.
        if (seasons == null) return "";
        ArrayList<String> names = new ArrayList<>();
        // Translates each season name for display, keeping the order of the JSON list.
        for (String season : seasons) names.add(switch (season) {
            case "spring" -> VillageText.source("text.little_village_life.server.e2ac42cf6f46");
            case "summer" -> VillageText.source("text.little_village_life.server.64d0cbc5f02c");
            case "autumn" -> VillageText.source("text.little_village_life.server.38f5e2ad1297");
            case "winter" -> VillageText.source("text.little_village_life.server.de365cd48e4b");
            default -> season;
        });
        return VillageText.source("text.little_village_life.server.94e82881254b") + String.join(", ", names);
    }

    /**
     * Calls the static state method with the level, then reads the enum from that state and
     * lowercases its name, so SPRING becomes "spring" to match the JSON names.
     */
    public static String currentSeason(Level level) {
        if (SEASON_STATE == null || GET_SEASON == null) return unavailable();
        try {
            Object state = SEASON_STATE.invoke(null, level);
            return ((Enum<?>) GET_SEASON.invoke(state)).name().toLowerCase(Locale.ROOT);
        } catch (ReflectiveOperationException | RuntimeException | LinkageError failure) {
            return unavailable();
        }
    }

    private static String unavailable() {
        if (!warned) {
            warned = true;
            BoubousCore.LOG.warn("Serene Seasons is unavailable: Rosalie's seed packets are disabled to avoid using the wrong season");
        }
        return "";
    }

    /**
     * Class.forName is called with initialize set to false, so finding the method does not run the
     * target class's static setup.
     */
    private static Method seasonMethod(String className, String name, Class<?>... args) {
        try {
            return Class.forName(className, false, SeasonalSeedCatalog.class.getClassLoader())
                    .getMethod(name, args);
        } catch (ReflectiveOperationException | LinkageError error) {
            return null;
        }
    }

    /**
     * Reads the bundled resource as UTF-8. Every failure inside, including the explicit validation
     * errors and the null-pointer errors from missing fields, is rewrapped at 395 into one
     * IllegalStateException that keeps the cause.
     */
    private static Catalog load() {
        try (InputStream stream = SeasonalSeedCatalog.class
                .getResourceAsStream("/data/little_village_life/seasonal_seeds.json")) {
            if (stream == null) throw new IllegalStateException(VillageText.source("text.little_village_life.server.f272e55e648b"));
            JsonObject root = JsonParser.parseReader(new InputStreamReader(stream, StandardCharsets.UTF_8))
                    .getAsJsonObject();
            // Only format 1 is accepted; any other number rejects the whole file.
            if (root.get("format").getAsInt() != 1) {
                throw new IllegalStateException(VillageText.source("text.little_village_life.server.f877eae6af21"));
            }
            ArrayList<DirectOffer> directOffers = new ArrayList<>();
            ArrayList<Packet> packets = new ArrayList<>();
            // Shared by both sections, so an id may appear only once across direct offers and
            // packets together.
            HashSet<String> seen = new HashSet<>();
            for (JsonElement value : root.getAsJsonArray("direct_offers")) {
                JsonObject item = value.getAsJsonObject();
                String id = item.get("id").getAsString();
                String seed = item.get("seed").getAsString();
                int count = item.get("count").getAsInt();
                int friendship = item.get("friendship").getAsInt();
                long price = item.get("price").getAsLong();
                // A direct offer needs a lowercase id of 1 to 32 characters, a seed id shaped like
                // namespace:path, a count from 1 to 64, a price from 1 to 1000 and a friendship
                // from 0 to VillageAffinity.MAX.
                if (!id.matches("[a-z0-9_]{1,32}") || !seen.add(id)
                        || !seed.matches("[a-z0-9_.-]+:[a-z0-9_./-]+")
                        || count < 1 || count > 64 || price < 1 || price > 1000
                        || friendship < 0 || friendship > VillageAffinity.MAX) {
                    throw new IllegalStateException(VillageText.source("text.little_village_life.server.b35854be7c1e") + id);
                }
                directOffers.add(new DirectOffer(
                        id, item.get("name_fr").getAsString(), item.get("name_en").getAsString(),
                        seed, count, price, friendship, seasons(item, id)));
            }
            // Exactly four direct offers are required; three or five reject the file.
            if (directOffers.size() != 4) {
                throw new IllegalStateException(VillageText.source("text.little_village_life.server.ccb17e4bdac7"));
            }
            for (JsonElement value : root.getAsJsonArray("packets")) {
                JsonObject item = value.getAsJsonObject();
                String id = item.get("id").getAsString();
                String seed = item.get("seed").getAsString();
                int count = item.get("count").getAsInt();
                int friendship = item.get("friendship").getAsInt();
                long price = item.get("price").getAsLong();
                // Packet ids must start with "sachet_" and have no length limit; the other bounds
                // match the direct offers.
                if (!id.matches("sachet_[a-z0-9_]+") || !seen.add(id)
                        || !seed.matches("[a-z0-9_.-]+:[a-z0-9_./-]+")
                        || count < 1 || count > 64 || price < 1 || price > 1000
                        || friendship < 0 || friendship > VillageAffinity.MAX) {
                    throw new IllegalStateException(VillageText.source("text.little_village_life.server.f910494672ba") + id);
                }
                packets.add(new Packet(
                        id, item.get("name_fr").getAsString(), item.get("name_en").getAsString(),
                        seed, count, price, friendship, seasons(item, id)));
            }
            return new Catalog(List.copyOf(directOffers), List.copyOf(packets));
        } catch (Exception failure) {
            throw new IllegalStateException(VillageText.source("text.little_village_life.server.e7c76781791c"), failure);
        }
    }

    /**
     * Requires a seasons array and accepts only spring, summer, autumn and winter. Repeated names
     * collapse into one entry, and the result is an unmodifiable set in listed order.
     */
    private static Set<String> seasons(JsonObject item, String id) {
        Set<String> seasons = new LinkedHashSet<>();
        JsonArray listed = item.getAsJsonArray("seasons");
        if (listed == null) throw new IllegalStateException(VillageText.source("text.little_village_life.server.2dfbf17812ed") + id);
        for (JsonElement season : listed) {
            String name = season.getAsString();
            if (!Set.of("spring", "summer", "autumn", "winter").contains(name)) {
                throw new IllegalStateException(VillageText.source("text.little_village_life.server.e9dda20f19f1") + name);
            }
            seasons.add(name);
        }
        // An empty array fails with the same message as a missing one.
        if (seasons.isEmpty()) throw new IllegalStateException(VillageText.source("text.little_village_life.server.2dfbf17812ed") + id);
        return Collections.unmodifiableSet(seasons);
    }
}
