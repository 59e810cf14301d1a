// Stand-in for Society Trading's ShopRegistry: only the members this mod calls.
package io.github.chakyl.societytrading.data;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

import com.mojang.logging.LogUtils;

import io.github.chakyl.societytrading.trading.ShopOffer;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.fml.loading.ModRoots;
import net.minecraftforge.registries.ForgeRegistries;
import org.slf4j.Logger;

/**
 * Shops are data: the shop <ns>:<path> is read from the classpath file data/<ns>/shops/<path>.json,
 * the first time it is asked for. Layout:
 * {"name": "...", "trades": [{"tradeId": "...", "costA": {"item": "ns:id", "count": 1},
 * "costB": {...} (optional), "result": {...}, "description": "..." (optional),
 * "stageRequired"/"stageOverride"/"stageRemoved": "" (optional), "seasonsRequired": [...] (optional),
 * "numismaticsCost": 0 (optional), "limit": 0 (optional)}]}.
 */
public class ShopRegistry {
    public static final ShopRegistry INSTANCE = new ShopRegistry();
    private static final Logger LOGGER = LogUtils.getLogger();

    private final Map<ResourceLocation, Shop> shops = new ConcurrentHashMap<>();

    /** The ids (paths) of the society_trading shops in the data, in name order. */
    public List<String> ids() {
        List<String> ids = new ArrayList<>();
        for (ModRoots.Entry entry : ModRoots.files("data/society_trading/shops")) {
            if (entry.name().endsWith(".json")) ids.add(entry.name().substring("data/society_trading/shops/".length(), entry.name().length() - 5));
        }
        return ids;
    }

    /** The shop under this id, read when get() is called; get() gives null for an unknown shop. */
    public Supplier<Shop> holder(ResourceLocation id) {
        return () -> {
            Shop shop = shops.get(id);
            if (shop == null) {
                shop = read(id);
                if (shop != null) shops.put(id, shop);
            }
            return shop;
        };
    }

    private static Shop read(ResourceLocation id) {
        String file = "data/" + id.m_135827_() + "/shops/" + id.m_135815_() + ".json";
        try (InputStream in = ShopRegistry.class.getClassLoader().getResourceAsStream(file)) {
            if (in == null) return null;
            JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            List<ShopOffer> trades = new ArrayList<>();
            for (JsonElement element : json.getAsJsonArray("trades")) {
                // A trade naming an item that no installed mod registers is left out of the shop.
                try {
                    trades.add(offer(element.getAsJsonObject()));
                } catch (IllegalArgumentException e) {
                    LOGGER.warn("Shop {}: {}", id, e.getMessage());
                }
            }
            return new Shop(id.m_135815_(), Component.m_237113_(json.get("name").getAsString()), List.copyOf(trades));
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot read shop " + file, e);
        }
    }

    private static ShopOffer offer(JsonObject json) {
        List<String> seasons = new ArrayList<>();
        if (json.has("seasonsRequired")) for (JsonElement season : json.getAsJsonArray("seasonsRequired")) seasons.add(season.getAsString());
        return new ShopOffer(stack(json, "costA"), stack(json, "costB"), stack(json, "result"),
                Component.m_237113_(text(json, "description")), text(json, "stageRequired"), text(json, "stageOverride"),
                text(json, "stageRemoved"), seasons, number(json, "numismaticsCost"), number(json, "limit"),
                json.get("tradeId").getAsString());
    }

    private static ItemStack stack(JsonObject json, String key) {
        if (!json.has(key)) return ItemStack.f_41583_;
        JsonObject stack = json.getAsJsonObject(key);
        ResourceLocation itemId = new ResourceLocation(stack.get("item").getAsString());
        if (!ForgeRegistries.ITEMS.containsKey(itemId)) throw new IllegalArgumentException("Unknown item in shop: " + itemId);
        Item item = ForgeRegistries.ITEMS.getValue(itemId);
        return new ItemStack(item, stack.has("count") ? stack.get("count").getAsInt() : 1);
    }

    private static String text(JsonObject json, String key) {
        return json.has(key) ? json.get(key).getAsString() : "";
    }

    private static int number(JsonObject json, String key) {
        return json.has(key) ? json.get(key).getAsInt() : 0;
    }
}
