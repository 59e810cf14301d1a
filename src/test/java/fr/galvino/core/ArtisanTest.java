/*
 * Works the artisan machines and the fish pond on a server, both by hand with held items and
 * through the item handlers that hoppers also use. side fetches the block entity's item handler
 * for a face and throws if it is absent. id turns a stack into a count and registry id, or an
 * empty string, so slot contents compare as strings. comparator returns the block's m_6782_ value,
 * which the tests expect above zero exactly when output is waiting. Inputs enter through the top
 * face into slot 0, with slot 1 for a secondary input. Products leave through the bottom face from
 * slot 0, with what the recipe gives back in slot 1.
 */
package fr.galvino.core;

import static fr.galvino.Game.breakBlock;
import static fr.galvino.Game.hold;
import static fr.galvino.Game.stack;
import static fr.galvino.Game.use;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.galvino.Game;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ComparatorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.items.IItemHandler;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.Test;

/** J22 artisan machines and J23 fish pond, worked by hand and through their item handlers. */
class ArtisanTest {
    /**
     * Prefix of the server message keys that reach the player's chat.
     */
    private static final String KEY = "text.little_village_life.server.";

    private static IItemHandler side(ServerLevel world, BlockPos pos, Direction face) {
        return world.m_7702_(pos).getCapability(ForgeCapabilities.ITEM_HANDLER, face).resolve().orElseThrow();
    }

    /**
     * An empty stack gives an empty string, matching the expected empty value. Otherwise the count
     * comes first, as in 2 little_village_life:fromage_doux.
     */
    private static String id(ItemStack stack) {
        return stack.m_41619_() ? "" : stack.m_41613_() + " " + ForgeRegistries.ITEMS.getKey(stack.m_41720_());
    }

    private static int comparator(ServerLevel world, BlockPos pos) {
        BlockState state = world.m_8055_(pos);
        return state.m_60734_().m_6782_(state, world, pos);
    }

    /**
     * Holds one item of id and uses it at pos, placing it where the use lands.
     */
    private static void place(ServerPlayer player, String id, BlockPos pos) {
        hold(player, stack(id, 1));
        use(player, pos);
    }

    // J22: each of the 25 machine kinds, fed from above through its item handler, makes its first
    // recipe's product in the recipe's time; the product (and what the recipe gives back) comes
    // out below, and the comparator reads the output.
    @Test
    void everyMachineKindMakesItsProductOverTicks() {
        try (Game game = Game.start()) {
            ServerPlayer steve = game.join("Steve");
            ServerLevel world = steve.m_284548_();
            List<ArtisanRecipeBook.Recipe> firsts = new ArrayList<>();
            for (ArtisanRecipeBook.Kind kind : ArtisanRecipeBook.Kind.values()) {
                ArtisanRecipeBook.Recipe recipe = ArtisanRecipeBook.RECIPES.stream().filter(r -> r.kind() == kind).findFirst().orElseThrow();
                // Machines sit two blocks apart along x at z 10, so index i maps back to x = 2i in
                // the checking loop.
                BlockPos pos = new BlockPos(2 * firsts.size(), 64, 10);
                place(steve, ArtisanMachines.machineId(kind), pos);
                IItemHandler top = side(world, pos, Direction.UP);
                // insertItem returns what did not fit, so an empty result means the whole input
                // count was accepted.
                assertTrue(top.insertItem(0, stack(recipe.input(), recipe.inputCount()), false).m_41619_(), kind.name());
                // Slot 1 is only filled when the recipe has a secondary input.
                if (recipe.secondaryCount() > 0) assertTrue(top.insertItem(1, stack(recipe.secondary(), recipe.secondaryCount()), false).m_41619_());
                firsts.add(recipe);
            }
            // Expects 25 machine kinds in all.
            assertEquals(25, firsts.size());
            // Checks every 100 ticks from 0 to 3600, before each advance, so each first recipe
            // must finish by 3600 ticks. For example, a 300-tick recipe must show an empty output
            // at 0, 100 and 200, and its product from 300 onward.
            for (int elapsed = 0; elapsed <= 3600; elapsed += 100) {
                for (int i = 0; i < firsts.size(); i++) {
                    ArtisanRecipeBook.Recipe recipe = firsts.get(i);
                    BlockPos pos = new BlockPos(2 * i, 64, 10);
                    boolean done = elapsed >= recipe.ticks();
                    assertEquals(done ? recipe.outputCount() + " " + recipe.output() : "", id(side(world, pos, Direction.DOWN).getStackInSlot(0)), recipe + " at " + elapsed);
                    assertEquals(done, comparator(world, pos) > 0);
                    if (elapsed == 3600) {
                        assertEquals(recipe.outputCount() + " " + recipe.output(), id(side(world, pos, Direction.DOWN).extractItem(0, 64, false)));
                        // An empty remainder leaves slot 1 empty; otherwise exactly one item comes
                        // back.
                        assertEquals(recipe.remainder().isBlank() ? "" : "1 " + recipe.remainder(), id(side(world, pos, Direction.DOWN).extractItem(1, 64, false)));
                    }
                }
                // The world advances only after every machine has been checked at this elapsed
                // value.
                game.tick(100);
            }
        }
    }

    // By hand: a refused item, loading, progress, taking the product then the bucket, taking an
    // input back by sneaking; the sides keep inputs and outputs apart; breaking drops the contents.
    @Test
    void machineByHandSidesAndDrops() {
        try (Game game = Game.start()) {
            ServerPlayer steve = game.join("Steve");
            ServerLevel world = steve.m_284548_();
            BlockPos press = new BlockPos(2, 64, 0);
            place(steve, "little_village_life:presse_fromage", press);
            hold(steve, stack("minecraft:egg", 1));
            // An egg is refused, and the player gets a message instead.
            use(steve, press);
            assertTrue(Game.told().contains("[Steve] " + KEY + "1aa9ce9d849f"));
            // The held milk bucket is taken into the press, leaving the held stack empty.
            ItemStack milk = hold(steve, stack("minecraft:milk_bucket", 1));
            use(steve, press);
            assertTrue(milk.m_41619_());
            hold(steve, ItemStack.f_41583_);
            game.tick(300);
            Game.told();
            use(steve, press);
            // After 300 ticks, an empty-hand use reports progress as one chat line built from two
            // keys.
            assertEquals(List.of("[Steve] " + KEY + "ca935efbf99f50" + KEY + "21619a7ee097"), Game.told());
            // The bottom face refuses inputs and hands the whole bucket back.
            assertEquals(1, side(world, press, Direction.DOWN).insertItem(0, stack("minecraft:milk_bucket", 1), false).m_41613_());
            // The top face refuses to extract the loaded input.
            assertTrue(side(world, press, Direction.UP).extractItem(0, 1, false).m_41619_());
            game.tick(300);
            // After 600 ticks in all, the product waits and the comparator value reads 1.
            assertEquals(1, comparator(world, press));
            use(steve, press);
            // The first empty-hand use takes the product; the next one takes the bucket the recipe
            // gives back.
            assertEquals("2 little_village_life:fromage_doux", id(steve.m_21205_()));
            hold(steve, ItemStack.f_41583_);
            use(steve, press);
            assertEquals("1 minecraft:bucket", id(steve.m_21205_()));

            hold(steve, stack("minecraft:milk_bucket", 1));
            use(steve, press);
            hold(steve, ItemStack.f_41583_);
            // Sneaking with an empty hand takes the loaded input back, here the second milk
            // bucket.
            steve.m_20260_(true);
            use(steve, press);
            steve.m_20260_(false);
            assertEquals("1 minecraft:milk_bucket", id(steve.m_21205_()));
            // The bucket is fed back through the top, so breaking the press drops it together with
            // the machine item.
            side(world, press, Direction.UP).insertItem(0, steve.m_21205_().m_41620_(1), false);
            assertTrue(breakBlock(steve, press));
            List<String> dropped = world.entities().stream().filter(e -> e instanceof ItemEntity)
                    .map(e -> id(((ItemEntity) e).m_32055_())).toList();
            assertEquals(List.of("1 minecraft:milk_bucket", "1 little_village_life:presse_fromage"), dropped);
        }
    }

    // J22 with hoppers: a hopper filled through its menu feeds the press below it, the comparator
    // beside reads the output, and a hopper under the press takes out the product and the bucket.
    @Test
    void hoppersWorkAMachineAndAComparatorReadsIt() {
        try (Game game = Game.start()) {
            ServerPlayer steve = game.join("Steve");
            ServerLevel world = steve.m_284548_();
            // The press sits above a hopper at 2 64 0, and the comparator reads it from beside at
            // 2 65 1.
            BlockPos press = new BlockPos(2, 65, 0), comparator = new BlockPos(2, 65, 1);
            place(steve, "minecraft:hopper", press.m_7495_());
            place(steve, "little_village_life:presse_fromage", press);
            place(steve, "minecraft:comparator", comparator);
            // Sneaking makes the use place the second hopper against the press instead of working
            // the press.
            steve.m_20260_(true);
            place(steve, "minecraft:hopper", press);
            steve.m_20260_(false);
            hold(steve, stack("minecraft:milk_bucket", 1));
            // Using the upper hopper opens its menu, and the quick move of menu slot 32 sends the
            // held bucket into it.
            use(steve, press.m_7494_());
            steve.f_36096_.m_150399_(32, 0, ClickType.QUICK_MOVE, steve);
            // By tick 606 the product waits and the comparator has power 1. Twenty ticks later the
            // lower hopper has pulled out the product and the bucket, so the power is back to 0.
            game.tick(606);
            assertEquals(1, world.m_8055_(comparator).m_61143_(ComparatorBlock.POWER));
            game.tick(20);
            assertEquals(0, world.m_8055_(comparator).m_61143_(ComparatorBlock.POWER));
            Container below = (Container) world.m_7702_(press.m_7495_());
            assertEquals("2 little_village_life:fromage_doux 1 minecraft:bucket", id(below.m_8020_(0)) + " " + id(below.m_8020_(1)));
        }
    }

    // J23: two fish, kelp and water poured from a bucket beside the pond make one roe every 1200 ticks.
    @Test
    void fishPondMakesRoe() {
        try (Game game = Game.start()) {
            ServerPlayer steve = game.join("Steve");
            ServerLevel world = steve.m_284548_();
            BlockPos pond = new BlockPos(2, 64, 0);
            place(steve, "little_village_life:bassin_poissons", pond);
            hold(steve, stack("minecraft:cod", 2));
            use(steve, pond);
            hold(steve, stack("minecraft:kelp", 3));
            use(steve, pond);
            hold(steve, ItemStack.f_41583_);
            Game.told();
            use(steve, pond);
            // Before water is poured, an empty-hand use sends a single message instead of starting
            // the pond.
            assertEquals(List.of("[Steve] " + KEY + "81d6653deca5"), Game.told());
            hold(steve, stack("minecraft:water_bucket", 1));
            use(steve, pond.m_122029_().m_7495_());
            // Pouring the water bucket beside the pond leaves an empty bucket in hand.
            assertEquals("1 minecraft:bucket", id(steve.m_21205_()));
            hold(steve, ItemStack.f_41583_);
            // Roe appears on exactly the 1200th tick: the slot is empty after 1199 ticks and holds
            // one roe after 1200.
            game.tick(1199);
            assertTrue(side(world, pond, Direction.DOWN).getStackInSlot(0).m_41619_());
            game.tick(1);
            assertEquals("1 little_village_life:oeufs_morue", id(side(world, pond, Direction.DOWN).getStackInSlot(0)));
            assertEquals(1, comparator(world, pond));
            game.tick(1200);
            assertEquals("2 little_village_life:oeufs_morue", id(side(world, pond, Direction.DOWN).getStackInSlot(0)));
            // An empty-hand use takes all waiting roe into the hand.
            use(steve, pond);
            assertEquals("2 little_village_life:oeufs_morue", id(steve.m_21205_()));
            // One of the three kelp remains after two roe, so each roe used one kelp.
            assertEquals("1 minecraft:kelp", id(side(world, pond, null).getStackInSlot(1)));
            // A salmon offered through the north face is returned whole.
            assertEquals("1 minecraft:salmon", id(side(world, pond, Direction.NORTH).insertItem(0, stack("minecraft:salmon", 1), false)));
        }
    }
}
