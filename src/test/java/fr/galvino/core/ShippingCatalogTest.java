/*
 * Follows the shipping price catalogue over a game's life: at start a catalogue built from recipes
 * replaces the defaults, /reload rebuilds it while a join does not, remote clients receive it
 * whole even when it spans several chunks, and closing the game brings the defaults object back. A
 * second test starts and stops a game, then reads which items got a zero entry in ProjectE's
 * custom EMC table. recipe builds a small crafting recipe that the catalogue builder reads from
 * the server's recipe manager.
 */
package fr.galvino.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.galvino.Game;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import moze_intel.projecte.PECore;
import moze_intel.projecte.api.nss.NSSItem;

import net.minecraft.core.NonNullList;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeType;
import org.junit.jupiter.api.Test;

/** J30 shipping price catalogue: built at start and /reload, sent in chunks, reset at stop; ProjectE EMC. */
class ShippingCatalogTest {
    // J30: anchors, seeds, fallback prices and a recipe given to the recipe manager; chunks to a remote client.
    @Test
    void catalogueIsRebuiltFromRecipesSentToClientsAndResetAtStop() {
        try (Game game = Game.start()) {
            Map<String, Long> built = ShippingBinPrices.catalog();
            // The built map must be another object than the defaults, so the assertSame after the
            // game closes proves a real reset rather than an unchanged field.
            assertNotSame(ShippingBinPrices.defaults(), built);
            assertEquals(2L, built.get("minecraft:wheat"));
            assertEquals(1L, built.get("minecraft:wheat_seeds"));
            assertEquals(4L, built.get("minecraft:bread"));
            assertEquals(1L, built.get("minecraft:diamond"));
            assertFalse(built.containsKey("minecraft:air"));

            // Replaces the server's recipes with one bread recipe of three wheat; the catalogue
            // keeps bread at 4 until the /reload below rebuilds it.
            game.server.m_129894_().m_44024_(List.of(recipe("test:bread", "minecraft:bread", 1,
                    "minecraft:wheat", "minecraft:wheat", "minecraft:wheat")));
            ServerPlayer op = game.join("Op", 2);
            assertEquals(built, ShippingBinPrices.catalog(), "a join alone does not rebuild");
            game.command(op, "/reload");
            // Traced: 3 wheat × 2 = 6, × 1.4 = 8.4, rounded up to 9.
            assertEquals(9L, ShippingBinPrices.catalog().get("minecraft:bread"), "3 wheat at 2, crafting x1.4, rounded up");

            Map<String, Long> server = ShippingBinPrices.catalog();
            // A remote client assembles its own map from what it was sent and publishes it, so the
            // catalogue afterwards is equal in content to the server's but a new object.
            game.join("Alex", 0, false);
            assertNotSame(server, ShippingBinPrices.catalog(), "the remote client published what it assembled");
            assertEquals(server, ShippingBinPrices.catalog());
            Map<String, Long> big = new TreeMap<>();
            // 8000 ids of about 65 characters each, with prices cycling from 1 to 4096, make a
            // catalogue that has to be sent in several chunks.
            for (int i = 0; i < 8000; i++) big.put("test:" + "x".repeat(60) + i, 1L + i % 4096);
            ShippingBinPrices.replace(big);
            Map<String, Long> sent = ShippingBinPrices.catalog();
            game.join("Bob", 0, false);
            assertNotSame(sent, ShippingBinPrices.catalog(), "a catalogue of several chunks is assembled whole");
            assertEquals(big, ShippingBinPrices.catalog());
        }
        // Runs after the try block has closed the game, when the catalogue must be the defaults
        // object itself.
        assertSame(ShippingBinPrices.defaults(), ShippingBinPrices.catalog());
    }

    // J30: ProjectE receives zero EMC for the default-priced, edible, meal and seed items only.
    @Test
    void projectEGetsZeroEmcForShippingFoodAndSeeds() {
        // The entries are read after the game has closed.
        Game.start().close();
        for (String id : List.of("minecraft:wheat", "minecraft:apple", "minecraft:wheat_seeds", "minecraft:cake")) {
            assertEquals(0L, PECore.customEmc().get(NSSItem.createItem(new ResourceLocation(id))), id);
        }
        // Diamond, not food, meal or seed, gets no entry at all instead of a zero.
        assertFalse(PECore.customEmc().containsKey(NSSItem.createItem(new ResourceLocation("minecraft:diamond"))));
    }

    /**
     * Builds a crafting recipe with one single-item ingredient per input and a fresh output stack
     * of count items on each output call.
     */
    private static Recipe<?> recipe(String id, String output, int count, String... inputs) {
        NonNullList<Ingredient> ingredients = NonNullList.m_122779_();
        for (String input : inputs) ingredients.add(Ingredient.m_43929_(Game.stack(input, 1).m_41720_()));
        return new Recipe<Container>() {
            @Override public ResourceLocation m_6423_() { return new ResourceLocation(id); }
            @Override public ItemStack m_8043_(RegistryAccess access) { return Game.stack(output, count); }
            @Override public RecipeType<?> m_6671_() { return RecipeType.f_44107_; }
            @Override public NonNullList<Ingredient> m_7527_() { return ingredients; }
        };
    }
}
