/*
 * Holds the process-wide base price catalog for the shipping bin and turns a base price into a
 * per-unit sale value. A bundled JSON resource, layered over Market defaults, is parsed once at
 * class load into DEFAULTS. The volatile prices reference starts at DEFAULTS, is swapped whole by
 * replace and is restored by reset. Every value ever assigned to prices is an unmodifiable
 * finished map, so readers see either the old catalog or the new one, never a partly built one.
 */
package fr.galvino.core;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

public final class ShippingBinPrices {
    public static final long MAX_BASE_PRICE = 4096L;
    public static final long MAX_UNIT_PRICE = 8192L;

    private static final String RESOURCE = "/data/little_village_life/shipping_prices.json";
    /**
     * Static fields initialize in order, so DEFAULTS exists before prices reads it. A load failure
     * throws from the class initializer, which leaves the class unusable for the rest of the run.
     */
    private static final Map<String, Long> DEFAULTS = load();
    private static volatile Map<String, Long> prices = DEFAULTS;

    private ShippingBinPrices() {
    }

    public static long price(RegistryState.Stock stock, String orientation) {
        if (stock == null || stock.item == null) {
            return 0L;
        }
        return price(stock.item, Market.quality(stock), orientation);
    }

    public static long price(String itemId, int rawQuality, String orientation) {
        if (itemId == null) {
            return 0L;
        }
        // Items missing from the catalog, and any non-positive entry, sell for nothing.
        long base = prices.getOrDefault(itemId, 0L);
        if (base <= 0L) {
            return 0L;
        }
        long value = QualitySalePolicy.price(base, rawQuality);
        if ("minecraft:honey_bottle".equals(itemId) && "ruchers_vergers".equals(orientation)) {
            // Adds 20% and rounds up in integer math: a value of 7 becomes (840 + 99) / 100 = 9.
            value = (value * 120L + 99L) / 100L;
        }
        // The cap applies after quality and the honey bonus, so neither can push a unit past
        // MAX_UNIT_PRICE.
        return Math.min(MAX_UNIT_PRICE, value);
    }

    public static int listedCrops() {
        return prices.size();
    }

    public static Map<String, Long> defaults() {
        return DEFAULTS;
    }

    public static Map<String, Long> catalog() {
        return prices;
    }

    public static void reset() {
        prices = DEFAULTS;
    }

    /**
     * Checks every entry before publishing anything, so a single bad id or price throws and leaves
     * the current catalog in place. The sorted TreeMap copy decouples the published map from the
     * caller's map and gives it key order.
     */
    public static void replace(Map<String, Long> replacement) {
        if (replacement == null || replacement.isEmpty() || replacement.size() > ShippingPricePayload.MAX_ENTRIES) {
            throw new IllegalArgumentException("Invalid shipping catalog size");
        }
        TreeMap<String, Long> copy = new TreeMap<>();
        replacement.forEach((id, price) -> {
            // Uses the same id pattern as load, and prices must lie in 1..MAX_BASE_PRICE, so a
            // zero or an over-cap value rejects the whole replacement.
            if (id == null || id.length() > ShippingPricePayload.MAX_ID_LENGTH || !id.matches("[a-z0-9_.-]+:[a-z0-9_./-]+")
                    || price == null || price < 1L || price > MAX_BASE_PRICE)
                    throw new IllegalArgumentException("Invalid shipping price: " + id);
            copy.put(id, price);
        });
        prices = Collections.unmodifiableMap(copy);
    }

    private static Map<String, Long> load() {
        try (InputStream stream = ShippingBinPrices.class.getResourceAsStream(RESOURCE)) {
            if (stream == null) {
                throw new IllegalStateException(VillageText.source("text.little_village_life.server.d043e7f1c130") + RESOURCE);
            }
            JsonObject root = JsonParser.parseReader(new InputStreamReader(stream, StandardCharsets.UTF_8)).getAsJsonObject();
            if (root.get("format").getAsInt() != 1) {
                throw new IllegalStateException(VillageText.source("text.little_village_life.server.a73a2cef75e3"));
            }
            // Market defaults go in first; a JSON entry with the same key overrides the default
            // value and keeps its original position.
            LinkedHashMap<String, Long> loaded = new LinkedHashMap<>(Market.defaults());
            for (Map.Entry<String, JsonElement> entry : root.getAsJsonObject("prices").entrySet()) {
                long price = entry.getValue().getAsLong();
                if (!entry.getKey().matches("[a-z0-9_.-]+:[a-z0-9_./-]+") || price < 1L || price > MAX_BASE_PRICE) {
                    throw new IllegalStateException(VillageText.source("text.little_village_life.server.723051804c60") + entry.getKey());
                }
                loaded.put(entry.getKey(), price);
            }
            return Collections.unmodifiableMap(loaded);
        } catch (Exception error) {
            throw new IllegalStateException(VillageText.source("text.little_village_life.server.d2e584424a8d"), error);
        }
    }
}
