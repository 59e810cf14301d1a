// Stand-in for Minecraft 1.20.1's LootTable: a table read from the classpath when rolled, with only what plain block tables use.
package net.minecraft.world.level.storage.loot;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

public final class LootTable {
    private LootTable() {
    }

    /**
     * Rolls the table id (data/<ns>/loot_tables/<path>.json; none there gives nothing): each pool
     * whose conditions pass rolls its rolls times, each roll picking one of its entries by weight
     * (an item entry gives one of its item, other kinds nothing). The only condition read is
     * minecraft:survives_explosion, which passes (no explosion here); a pool with another gives
     * nothing.
     */
    public static List<ItemStack> roll(ResourceLocation id, LootContext context) {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null) loader = LootTable.class.getClassLoader();
        JsonObject table;
        try (InputStream in = loader.getResourceAsStream("data/" + id.m_135827_() + "/loot_tables/" + id.m_135815_() + ".json")) {
            if (in == null) return List.of();
            try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                table = JsonParser.parseReader(reader).getAsJsonObject();
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        List<ItemStack> drops = new ArrayList<>();
        for (JsonElement element : table.has("pools") ? table.getAsJsonArray("pools") : List.<JsonElement>of()) {
            JsonObject pool = element.getAsJsonObject();
            if (pool.has("conditions") && !pool.getAsJsonArray("conditions").asList().stream().allMatch(c ->
                    c.getAsJsonObject().get("condition").getAsString().equals("minecraft:survives_explosion"))) continue;
            List<JsonObject> entries = pool.getAsJsonArray("entries").asList().stream().map(JsonElement::getAsJsonObject).toList();
            int total = entries.stream().mapToInt(LootTable::weight).sum();
            for (int roll = pool.get("rolls").getAsInt(); roll > 0 && total > 0; roll--) {
                int pick = context.m_230907_().m_188503_(total);
                for (JsonObject entry : entries) {
                    if ((pick -= weight(entry)) >= 0) continue;
                    if (entry.get("type").getAsString().equals("minecraft:item"))
                        drops.add(new ItemStack(ForgeRegistries.ITEMS.getValue(new ResourceLocation(entry.get("name").getAsString()))));
                    break;
                }
            }
        }
        drops.removeIf(ItemStack::m_41619_);
        return drops;
    }

    private static int weight(JsonObject entry) {
        return entry.has("weight") ? entry.get("weight").getAsInt() : 1;
    }
}
