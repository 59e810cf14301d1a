/*
 * Checks that the JEI plugin registers one recipe category per artisan kind, in Kind order, plus a
 * final fish pond category once a client has joined a world. The helper resolves decides which
 * recipe items exist in the item registry, so each artisan category is expected to list exactly
 * the recipes whose items all exist. The helper first shows a category's first recipe so its slots
 * and text can be checked. The test ends by calling client.m_91399_() and then expects
 * JustEnoughItems.runtime() to return null.
 */
package fr.galvino.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.galvino.Game;
import fr.galvino.core.ArtisanMachines;
import fr.galvino.core.ArtisanRecipeBook;

import java.util.List;
import java.util.stream.Stream;

import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.category.IRecipeCategory;
import mezz.jei.forge.JustEnoughItems;
import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Items;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.Test;

/** J38 JEI plugin, loaded by the stand-in JEI runtime when the client joins a world. */
class JeiPluginTest {
    /**
     * An empty id counts as resolving, so recipe fields left empty do not exclude a recipe.
     * Because && binds tighter than ||, any other id must give a registry value that is neither
     * null nor Items.f_41852_.
     */
    static boolean resolves(String id) {
        return id.isEmpty() || ForgeRegistries.ITEMS.getValue(new ResourceLocation(id)) != null
                && ForgeRegistries.ITEMS.getValue(new ResourceLocation(id)) != Items.f_41852_;
    }

    /**
     * Assumes the category has at least one recipe, because get(0) throws on an empty list.
     */
    static <T> JustEnoughItems.Shown first(JustEnoughItems.Runtime jei, IRecipeCategory<T> category) {
        return jei.show(category.getRecipeType(), jei.recipes(category.getRecipeType()).get(0));
    }

    // J38: one category per artisan kind (with its machine as catalyst) listing the recipes whose
    // items resolve, and the fish pond category with its fish as retained catalysts.
    @Test
    void artisanAndFishPondCategories() {
        try (Game game = Game.start()) {
            Minecraft client = game.client(game.join("Steve"));
            JustEnoughItems.Runtime jei = JustEnoughItems.runtime();
            List<IRecipeCategory<?>> categories = jei.categories();
            // The artisan categories take indices 0 to Kind count minus 1, and the pond is the
            // single extra category at the end.
            assertEquals(ArtisanRecipeBook.Kind.values().length + 1, categories.size());
            for (ArtisanRecipeBook.Kind kind : ArtisanRecipeBook.Kind.values()) {
                IRecipeCategory<?> category = categories.get(kind.ordinal());
                assertEquals("little_village_life:atelier_" + kind.name().toLowerCase(), category.getRecipeType().getUid().toString());
                // The first catalyst of each artisan category must be that kind's machine item.
                assertEquals(ArtisanMachines.machineId(kind), ForgeRegistries.ITEMS.getKey(jei.catalysts(category.getRecipeType()).get(0).m_41720_()).toString());
                // Counts the recipes of this kind whose machine, input, output, secondary and
                // remainder all resolve. JEI must list exactly that many, so a recipe naming an
                // absent item is dropped rather than shown.
                long resolving = ArtisanRecipeBook.RECIPES.stream().filter(r -> r.kind() == kind)
                        .filter(r -> Stream.of(ArtisanMachines.machineId(kind), r.input(), r.output(), r.secondary(), r.remainder()).allMatch(JeiPluginTest::resolves)).count();
                assertEquals(resolving, jei.recipes(category.getRecipeType()).size(), kind.name());
            }
            IRecipeCategory<?> pond = categories.get(categories.size() - 1);
            assertEquals("little_village_life:bassin_poissons", pond.getRecipeType().getUid().toString());
            JustEnoughItems.Shown cod = first(jei, pond);
            // Expected slot roles, in order: the cod as a catalyst, an input, a second catalyst,
            // and the output.
            assertEquals(List.of(RecipeIngredientRole.CATALYST, RecipeIngredientRole.INPUT, RecipeIngredientRole.CATALYST, RecipeIngredientRole.OUTPUT),
                    cod.slots().stream().map(JustEnoughItems.Slot::role).toList());
            assertEquals("minecraft:cod", ForgeRegistries.ITEMS.getKey(cod.slots().get(0).stacks().get(0).m_41720_()).toString());
            assertEquals(List.of("jei.little_village_life.time[60]", "jei.little_village_life.retained", "jei.little_village_life.water"), cod.text());
            // Requires at least two pond recipes, so the pond lists more than the cod one.
            assertTrue(jei.recipes(pond.getRecipeType()).size() >= 2);
            client.m_91399_();
            assertNull(JustEnoughItems.runtime());
        }
    }
}
