// Stand-in for Forge 47's LootModifier: a global loot modifier applied when all its conditions pass.
package net.minecraftforge.common.loot;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.mojang.datafixers.Products;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;

public abstract class LootModifier implements IGlobalLootModifier {
    protected final LootItemCondition[] conditions;

    protected LootModifier(LootItemCondition[] conditions) {
        this.conditions = conditions;
    }

    /** The "conditions" field every modifier's JSON has, first of its record. */
    public static <T extends IGlobalLootModifier> Products.P1<T, LootItemCondition[]> codecStart(RecordCodecBuilder.Instance<T> instance) {
        return instance.group(new RecordCodecBuilder<>(LootModifier::conditions));
    }

    /** The stand-in knows no loot condition type, so only an empty list can be read. */
    private static LootItemCondition[] conditions(JsonObject json) {
        JsonElement list = json.get("conditions");
        if (list == null || !list.isJsonArray()) throw new JsonParseException("No key conditions in " + json);
        for (JsonElement condition : list.getAsJsonArray()) {
            throw new JsonParseException("Unknown loot condition " + condition);
        }
        return new LootItemCondition[0];
    }

    @Override
    public final ObjectArrayList<ItemStack> apply(ObjectArrayList<ItemStack> generatedLoot, LootContext context) {
        for (LootItemCondition condition : conditions) {
            if (!condition.test(context)) return generatedLoot;
        }
        return doApply(generatedLoot, context);
    }

    protected abstract ObjectArrayList<ItemStack> doApply(ObjectArrayList<ItemStack> generatedLoot, LootContext context);
}
