/*
 * Publishes the mod's machine recipes to JEI, using one recipe type per ArtisanRecipeBook.Kind
 * plus a separate fish pond type. Each type gets a category, its recipe list and the machine item
 * as catalyst. The constructor fills the types map, and registerCategories, registerRecipes and
 * registerRecipeCatalysts all walk that same map, so every kind ends up with a matching category,
 * recipe list and catalyst. Recipe data is copied into the MachineRecipe display record and
 * filtered by valid, so only entries whose item ids resolve are shown. MachineCategory then lays
 * each recipe out as slots plus text lines.
 */
package fr.galvino.client.jei;

import fr.galvino.core.ArtisanMachines;
import fr.galvino.core.ArtisanRecipeBook;
import fr.galvino.core.FishPondPolicy;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.category.IRecipeCategory;
import mezz.jei.api.registration.IRecipeCatalystRegistration;
import mezz.jei.api.registration.IRecipeCategoryRegistration;
import mezz.jei.api.registration.IRecipeRegistration;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

@JeiPlugin
public final class BoubousJeiPlugin implements IModPlugin {
    private static final ResourceLocation UID =
            new ResourceLocation("little_village_life", "atelier_jei");

    /**
     * The pond type sits outside the Kind map, so each registration method adds its category,
     * recipes and catalyst in a separate call after its loop.
     */
    private static final RecipeType<MachineRecipe> POND_TYPE = RecipeType.create(
            "little_village_life", "bassin_poissons", MachineRecipe.class);

    /**
     * Holds one recipe type per kind and iterates in enum declaration order; it is filled once in
     * the constructor and only read afterwards.
     */
    private final EnumMap<ArtisanRecipeBook.Kind, RecipeType<MachineRecipe>> types =
            new EnumMap<>(ArtisanRecipeBook.Kind.class);

    public BoubousJeiPlugin() {
        for (ArtisanRecipeBook.Kind kind : ArtisanRecipeBook.Kind.values()) {
            // The path is the kind's name lowercased with Locale.ROOT, so it does not vary with
            // the system locale; kind BAKING, for example, gives atelier_baking.
            types.put(kind, RecipeType.create(
                    "little_village_life",
                    "atelier_" + kind.name().toLowerCase(Locale.ROOT),
                    MachineRecipe.class));
        }
    }

    @Override
    public ResourceLocation getPluginUid() {
        return UID;
    }

    @Override
    public void registerCategories(IRecipeCategoryRegistration registration) {
        var guiHelper = registration.getJeiHelpers().getGuiHelper();
        for (Map.Entry<ArtisanRecipeBook.Kind, RecipeType<MachineRecipe>> entry : types.entrySet()) {
            registration.addRecipeCategories(new MachineCategory(
                    guiHelper,
                    entry.getValue(),
                    ArtisanMachines.machineId(entry.getKey())));
        }
        registration.addRecipeCategories(new MachineCategory(
                guiHelper, POND_TYPE, "little_village_life:bassin_poissons"));
    }

    @Override
    public void registerRecipes(IRecipeRegistration registration) {
        for (Map.Entry<ArtisanRecipeBook.Kind, RecipeType<MachineRecipe>> entry : types.entrySet()) {
            List<MachineRecipe> recipes = new ArrayList<>();
            // Every kind scans the whole RECIPES list and keeps only its own entries, so the work
            // is kinds times recipes; a kind with no matching or valid recipe still gets an empty
            // list registered.
            for (ArtisanRecipeBook.Recipe source : ArtisanRecipeBook.RECIPES) {
                if (source.kind() != entry.getKey()) {
                    continue;
                }
                // Book recipes pass false for both retained and water, so their input shows as a
                // consumed INPUT and no extra text line is drawn for them.
                MachineRecipe display = new MachineRecipe(ArtisanMachines.machineId(source.kind()),
                        source.input(), source.inputCount(), source.secondary(), source.secondaryCount(),
                        source.output(), source.outputCount(), source.remainder(), source.ticks(),
                        false, false);
                // Entries whose machine, input, output, adjunct or remainder id does not resolve
                // are dropped rather than shown with empty slots.
                if (display.valid()) {
                    recipes.add(display);
                }
            }
            registration.addRecipes(entry.getValue(), recipes);
        }

        List<MachineRecipe> fish = new ArrayList<>();
        // The aquaculture ids only pass valid when those items resolve in the registry; otherwise
        // those two pond recipes are skipped.
        for (String input : List.of(
                "minecraft:cod",
                "aquaculture:atlantic_cod",
                "minecraft:salmon",
                "aquaculture:pink_salmon")) {
            // The fish is the retained ingredient, needing FishPondPolicy.BREEDERS of them, and is
            // fed one kelp to yield one roe item chosen by roeFor for that fish, with a blank
            // remainder and both flags true.
            MachineRecipe recipe = new MachineRecipe(
                    "little_village_life:bassin_poissons", input, FishPondPolicy.BREEDERS,
                    "minecraft:kelp", 1, FishPondPolicy.roeFor(input), 1, "", FishPondPolicy.TICKS,
                    true, true);
            if (recipe.valid()) {
                fish.add(recipe);
            }
        }
        registration.addRecipes(POND_TYPE, fish);
    }

    @Override
    public void registerRecipeCatalysts(IRecipeCatalystRegistration registration) {
        for (Map.Entry<ArtisanRecipeBook.Kind, RecipeType<MachineRecipe>> entry : types.entrySet()) {
            registration.addRecipeCatalyst(
                    stack(ArtisanMachines.machineId(entry.getKey()), 1), entry.getValue());
        }
        registration.addRecipeCatalyst(
                stack("little_village_life:bassin_poissons", 1), POND_TYPE);
    }

    /**
     * Looks the id up in the Forge item registry; a null lookup yields ItemStack.f_41583_ instead
     * of null, so callers always get a stack.
     */
    private static ItemStack stack(String id, int count) {
        Item item = ForgeRegistries.ITEMS.getValue(new ResourceLocation(id));
        return item == null ? ItemStack.f_41583_ : new ItemStack(item, count);
    }

    /**
     * Display-only copy of a recipe as string ids and counts: a blank adjunct or remainder means
     * that slot is left out, retained changes the input's role, and water adds a text line.
     */
    private record MachineRecipe(
            String machine,
            String input,
            int inputCount,
            String adjunct,
            int adjunctCount,
            String output,
            int outputCount,
            String remainder,
            int ticks,
            boolean retained,
            boolean water) {
        /**
         * The machine, input and output ids are mandatory, while the adjunct and remainder are
         * checked only when non-blank; each check builds a one-item stack and requires m_41619_ to
         * be false.
         */
        boolean valid() {
            return !stack(machine, 1).m_41619_()
                    && !stack(input, 1).m_41619_()
                    && !stack(output, 1).m_41619_()
                    && (adjunct.isEmpty() || !stack(adjunct, 1).m_41619_())
                    && (remainder.isEmpty() || !stack(remainder, 1).m_41619_());
        }
    }

    /**
     * Shared layout for every machine type: a blank 144 by 86 panel with one row of slots at y 19,
     * a second output at y 41 and up to three text lines below.
     */
    private static final class MachineCategory implements IRecipeCategory<MachineRecipe> {
        private final RecipeType<MachineRecipe> type;
        private final String machine;
        private final IDrawable background;
        private final IDrawable icon;
        private final IDrawable arrow;

        MachineCategory(IGuiHelper guiHelper, RecipeType<MachineRecipe> type, String machine) {
            this.type = type;
            this.machine = machine;
            this.background = guiHelper.createBlankDrawable(144, 86);
            this.icon = guiHelper.createDrawableItemStack(stack(machine, 1));
            this.arrow = guiHelper.getRecipeArrow();
        }

        @Override
        public RecipeType<MachineRecipe> getRecipeType() {
            return type;
        }

        @Override
        public Component getTitle() {
            // The title comes from calling m_41786_ on the machine's item stack, so it follows
            // whatever name that item reports.
            return stack(machine, 1).m_41786_();
        }

        @Override
        public IDrawable getBackground() {
            return background;
        }

        @Override
        public IDrawable getIcon() {
            return icon;
        }

        @Override
        public void setRecipe(IRecipeLayoutBuilder builder, MachineRecipe recipe, IFocusGroup focuses) {
            // A retained input is registered as CATALYST rather than INPUT, so the fish appears as
            // kept by the pond instead of consumed; the slot still shows inputCount.
            builder.addSlot(recipe.retained()
                            ? RecipeIngredientRole.CATALYST
                            : RecipeIngredientRole.INPUT, 5, 19)
                    .addItemStack(stack(recipe.input(), recipe.inputCount()));
            if (!recipe.adjunct().isEmpty()) {
                builder.addSlot(RecipeIngredientRole.INPUT, 27, 19)
                        .addItemStack(stack(recipe.adjunct(), recipe.adjunctCount()));
            }
            // Slots run left to right at x 5, 27, 61 and 112, and the arrow is drawn at x 84,
            // between the machine and the output.
            builder.addSlot(RecipeIngredientRole.CATALYST, 61, 19)
                    .addItemStack(stack(recipe.machine(), 1));
            builder.addSlot(RecipeIngredientRole.OUTPUT, 112, 19)
                    .addItemStack(stack(recipe.output(), recipe.outputCount()));
            if (!recipe.remainder().isEmpty()) {
                // The remainder sits one row below the output and always shows a count of 1.
                builder.addSlot(RecipeIngredientRole.OUTPUT, 112, 41)
                        .addItemStack(stack(recipe.remainder(), 1));
            }
        }

        @Override
        public void draw(MachineRecipe recipe, IRecipeSlotsView slots, GuiGraphics graphics,
                         double mouseX, double mouseY) {
            arrow.draw(graphics, 84, 20);
            Font font = Minecraft.m_91087_().f_91062_;
            // Ticks are turned into seconds by integer division at 20 ticks per second, so 2400
            // ticks shows 120 and anything under 20 shows 0.
            graphics.m_280614_(font, Component.m_237110_(
                            "jei.little_village_life.time", recipe.ticks() / 20), 5, 55, 0x5A5147, false);
            // The optional lines stack at y 66 and 77, eleven pixels apart, which still fits
            // inside the 86 pixel background.
            if (recipe.retained()) {
                graphics.m_280614_(font, Component.m_237115_(
                                "jei.little_village_life.retained"), 5, 66, 0x5A5147, false);
            }
            if (recipe.water()) {
                graphics.m_280614_(font, Component.m_237115_(
                                "jei.little_village_life.water"), 5, 77, 0x5A5147, false);
            }
        }
    }
}
