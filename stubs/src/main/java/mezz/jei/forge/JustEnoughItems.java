// Stand-in for JEI (Just Enough Items): the mod and a plain runtime for its plugins.
package mezz.jei.forge;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.builder.IRecipeSlotBuilder;
import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.helpers.IJeiHelpers;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.category.IRecipeCategory;
import mezz.jei.api.registration.IRecipeCategoryRegistration;
import mezz.jei.api.registration.IRecipeRegistration;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.loading.ModRoots;

import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;

/**
 * When the client joins a world, JEI finds the @JeiPlugin classes of the mod files, makes one of
 * each and calls their steps in turn (categories, recipes, catalysts), keeping what they register
 * until the client leaves. There is no JEI window: the runtime lays out and draws a recipe on
 * request, as the window would.
 */
@Mod("jei")
public class JustEnoughItems {
    private static final String PLUGIN = "Lmezz/jei/api/JeiPlugin;";
    private static Runtime runtime;

    public JustEnoughItems() {
        MinecraftForge.EVENT_BUS.addListener((ClientPlayerNetworkEvent.LoggingIn event) -> runtime = new Runtime(plugins()));
        MinecraftForge.EVENT_BUS.addListener((ClientPlayerNetworkEvent.LoggingOut event) -> runtime = null);
    }

    /** The running JEI, or null outside a world. */
    public static Runtime runtime() {
        return runtime;
    }

    private static List<IModPlugin> plugins() {
        List<IModPlugin> plugins = new ArrayList<>();
        for (Path root : ModRoots.roots()) {
            try (Stream<Path> files = Files.walk(root)) {
                for (Path file : (Iterable<Path>) files.filter(p -> p.toString().endsWith(".class"))::iterator) {
                    String name = pluginName(file);
                    if (name != null) plugins.add((IModPlugin) Class.forName(name).getDeclaredConstructor().newInstance());
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("A JEI plugin could not be made", e);
            }
        }
        return plugins;
    }

    /** The class name when the class file carries @JeiPlugin, else null. */
    private static String pluginName(Path file) throws IOException {
        String[] found = {null};
        try (InputStream in = Files.newInputStream(file)) {
            ClassReader reader = new ClassReader(in);
            reader.accept(new ClassVisitor(Opcodes.ASM9) {
                @Override
                public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
                    if (PLUGIN.equals(descriptor)) found[0] = reader.getClassName().replace('/', '.');
                    return null;
                }
            }, ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
        }
        return found[0];
    }

    /** A slot of a laid-out recipe. */
    public record Slot(RecipeIngredientRole role, int x, int y, List<ItemStack> stacks) {
    }

    /** A recipe as the window would show it: its slots and the text its category draws. */
    public record Shown(List<Slot> slots, List<String> text) {
    }

    /** What the plugins registered. */
    public static final class Runtime {
        private final Map<RecipeType<?>, IRecipeCategory<?>> categories = new LinkedHashMap<>();
        private final Map<RecipeType<?>, List<Object>> recipes = new LinkedHashMap<>();
        private final Map<RecipeType<?>, List<ItemStack>> catalysts = new LinkedHashMap<>();

        Runtime(List<IModPlugin> plugins) {
            IGuiHelper gui = new IGuiHelper() {
                @Override
                public IDrawable createBlankDrawable(int width, int height) {
                    return (graphics, x, y) -> { };
                }

                @Override
                public IDrawable createDrawableItemStack(ItemStack stack) {
                    return (graphics, x, y) -> graphics.m_280480_(stack, x, y);
                }

                @Override
                public IDrawable getRecipeArrow() {
                    // The arrow draws nothing here, unlike JEI, whose recipe arrow draws its arrow
                    // texture.
                    return (graphics, x, y) -> { };
                }
            };
            IJeiHelpers helpers = () -> gui;
            for (IModPlugin plugin : plugins) plugin.registerCategories(new IRecipeCategoryRegistration() {
                @Override
                public void addRecipeCategories(IRecipeCategory<?>... added) {
                    for (IRecipeCategory<?> category : added) {
                        if (categories.putIfAbsent(category.getRecipeType(), category) != null)
                            throw new IllegalArgumentException("Duplicate recipe category " + category.getRecipeType().getUid());
                    }
                }

                @Override
                public IJeiHelpers getJeiHelpers() {
                    return helpers;
                }
            });
            for (IModPlugin plugin : plugins) plugin.registerRecipes(new IRecipeRegistration() {
                @Override
                public <T> void addRecipes(RecipeType<T> type, List<T> list) {
                    known(type);
                    recipes.computeIfAbsent(type, t -> new ArrayList<>()).addAll(list);
                }
            });
            for (IModPlugin plugin : plugins) plugin.registerRecipeCatalysts((stack, types) -> {
                for (RecipeType<?> type : types) catalysts.computeIfAbsent(known(type), t -> new ArrayList<>()).add(stack);
            });
        }

        private RecipeType<?> known(RecipeType<?> type) {
            if (!categories.containsKey(type)) throw new IllegalArgumentException("No recipe category for " + type.getUid());
            return type;
        }

        public List<IRecipeCategory<?>> categories() {
            return List.copyOf(categories.values());
        }

        @SuppressWarnings("unchecked")
        public <T> List<T> recipes(RecipeType<T> type) {
            return (List<T>) recipes.getOrDefault(type, List.of());
        }

        public List<ItemStack> catalysts(RecipeType<?> type) {
            return catalysts.getOrDefault(type, List.of());
        }

        /** Lays out and draws the recipe with its category. */
        @SuppressWarnings("unchecked")
        public <T> Shown show(RecipeType<T> type, T recipe) {
            IRecipeCategory<T> category = (IRecipeCategory<T>) categories.get(known(type));
            List<Slot> slots = new ArrayList<>();
            IRecipeLayoutBuilder builder = (role, x, y) -> {
                Slot slot = new Slot(role, x, y, new ArrayList<>());
                slots.add(slot);
                return new IRecipeSlotBuilder() {
                    @Override
                    public IRecipeSlotBuilder addItemStack(ItemStack stack) {
                        slot.stacks().add(stack);
                        return this;
                    }
                };
            };
            // The focus group is always empty here, as when browsing. JEI passes the ingredient
            // and role the player looked up.
            category.setRecipe(builder, recipe, new mezz.jei.api.recipe.IFocusGroup() { });
            GuiGraphics graphics = new GuiGraphics();
            category.getBackground().draw(graphics, 0, 0);
            // The mouse is always given as 0, 0 here. JEI passes the real pointer position
            // relative to the recipe.
            category.draw(recipe, new mezz.jei.api.gui.ingredient.IRecipeSlotsView() { }, graphics, 0, 0);
            return new Shown(slots, graphics.text());
        }
    }
}
