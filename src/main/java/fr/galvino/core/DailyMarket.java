/*
 * Runs a daily furniture shop for a village. offers picks one available item per category for the
 * current day. purchased and canBuy count that day's purchases and check the counter building,
 * coins, the per-offer limit and stock capacity. show lists the offers with buy buttons, and buy
 * repeats the checks before calling state.shopPurchase and saving. The day comes from world time,
 * and purchase counts apply only while the village's shopDay equals the current day, so counts
 * from an earlier day read as zero.
 */
package fr.galvino.core;

import static fr.galvino.core.BoubousCore.button;
import static fr.galvino.core.BoubousCore.data;
import static fr.galvino.core.BoubousCore.owner;
import static fr.galvino.core.BoubousCore.tell;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Furnishings bought here are stored as village stock. Each category offers one
 * item per day, rotating per village, so every item of a category comes up
 * within six days. Air and absent optional mod items are skipped in favour of
 * the next item of the same category.
 */
public final class DailyMarket {
    /**
     * The most units of one offer a village may buy on a single day. purchased is compared to it
     * with strict less-than, so a fifth purchase is refused.
     */
    public static final int DAILY_LIMIT_PER_OFFER = 4;

    /**
     * count is the number of stock units one purchase adds; offer sets it to 1 for every pooled
     * item.
     */
    public record Offer(String id, String label, String item, int count, long price) {
    }

    /**
     * Holds one inner list per category, seven in all, and offers takes at most one item from
     * each. The order inside a list is the rotation order.
     */
    private static final List<List<Offer>> POOLS = List.of(
        List.of(
            offer(VillageText.source("text.little_village_life.server.f393075bf416"),
                "betterfishtanks:fish_tank_block", 300),
            offer(VillageText.source("text.little_village_life.server.5f8af016cc3d"),
                "furniture:iron_fish_tank", 340),
            offer(VillageText.source("text.little_village_life.server.c08726699e3c"),
                "furniture:copper_fish_tank", 380)),
        List.of(
            offer(VillageText.source("text.little_village_life.server.b33a39647f36"),
                "handcrafted:oak_chair", 95),
            offer(VillageText.source("text.little_village_life.server.48bc6ba22650"),
                "handcrafted:cherry_chair", 105),
            offer(VillageText.source("text.little_village_life.server.3ae056699ec4"),
                "refurbished_furniture:white_sofa", 260),
            offer(VillageText.source("text.little_village_life.server.e78bfa9cba4e"),
                "tanukidecor:antique_sofa", 320),
            offer(VillageText.source("text.little_village_life.server.97ac6b745443"),
                "whimsy_deco:froggy_chair", 155),
            offer(VillageText.source("text.little_village_life.server.6625f42213a1"),
                "beachparty:beach_chair", 145)),
        List.of(
            offer(VillageText.source("text.little_village_life.server.338446f6615c"),
                "handcrafted:oak_table", 140),
            offer(VillageText.source("text.little_village_life.server.95c4fb02ef0d"),
                "handcrafted:cherry_table", 160),
            offer(VillageText.source("text.little_village_life.server.c55baea0f829"),
                "mcwfurnitures:oak_coffee_table", 140),
            offer(VillageText.source("text.little_village_life.server.a34dfb309229"),
                "mcwfurnitures:cherry_table", 160),
            offer(VillageText.source("text.little_village_life.server.94b264154e17"),
                "tanukidecor:antique_small_table", 185),
            offer(VillageText.source("text.little_village_life.server.ee41a2e7128e"),
                "refurbished_furniture:oak_table", 155)),
        List.of(
            offer(VillageText.source("text.little_village_life.server.19942bec4d97"),
                "whimsy_deco:paper_lantern", 110),
            offer(VillageText.source("text.little_village_life.server.170ae1f20950"),
                "whimsy_deco:red_paper_lantern", 115),
            offer(VillageText.source("text.little_village_life.server.6c9a3b6b9eb3"),
                "whimsy_deco:blue_paper_lantern", 115),
            offer(VillageText.source("text.little_village_life.server.ed493a8575eb"),
                "tanukidecor:antique_wall_oil_lamp", 180),
            offer(VillageText.source("text.little_village_life.server.cc9219672667"),
                "furniture:plated_street_lantern_item", 240),
            offer(VillageText.source("text.little_village_life.server.ba808f4d1186"),
                "whimsy_deco:lantern_gnome", 145)),
        List.of(
            offer(VillageText.source("text.little_village_life.server.d0b38c256f59"),
                "furniture:oak_bench", 185),
            offer(VillageText.source("text.little_village_life.server.86da085fb150"),
                "decorative_blocks:oak_seat", 105),
            offer(VillageText.source("text.little_village_life.server.907e31a775f9"),
                "beachparty:beach_parasol", 210),
            offer(VillageText.source("text.little_village_life.server.63ae67caa667"),
                "beachparty:hammock", 275),
            offer(VillageText.source("text.little_village_life.server.3e802fe8c454"),
                "tanukidecor:birdcage", 150),
            offer(VillageText.source("text.little_village_life.server.c3adcde835ea"),
                "handcrafted:oak_counter", 225)),
        List.of(
            offer(VillageText.source("text.little_village_life.server.305290534ad5"),
                "tanukidecor:antique_wall_shelf", 145),
            offer(VillageText.source("text.little_village_life.server.54a6506feb48"),
                "tanukidecor:antique_bookcase", 265),
            offer(VillageText.source("text.little_village_life.server.3a48dbff6b20"),
                "mcwfurnitures:oak_bookshelf", 225),
            offer(VillageText.source("text.little_village_life.server.846433edb4ec"),
                "mcwfurnitures:cherry_bookshelf", 240),
            offer(VillageText.source("text.little_village_life.server.b79ef4899bff"),
                "furniture:oak_cabinet", 220),
            offer(VillageText.source("text.little_village_life.server.17df0301844b"),
                "tanukidecor:regal_sofa", 380)),
        List.of(
            offer(VillageText.source("text.little_village_life.server.14b3dccbd05e"),
                "whimsy_deco:antique_vintage_globe", 230),
            offer(VillageText.source("text.little_village_life.server.71dafc12afe3"),
                "furniture:boat_in_a_jar", 155),
            offer(VillageText.source("text.little_village_life.server.7d10238b1f19"),
                "tanukidecor:anniversary_clock", 195),
            offer(VillageText.source("text.little_village_life.server.78b4e28726f5"),
                "whimsy_deco:big_panda_plushie", 220),
            offer(VillageText.source("text.little_village_life.server.34a9d494cb66"),
                "furniture:canvas", 130),
            offer(VillageText.source("text.little_village_life.server.29b4fa409196"),
                "handcrafted:oak_bench", 165)));

    private DailyMarket() {
    }

    /**
     * Derives the command id by replacing the colon, so handcrafted:oak_chair becomes
     * handcrafted_oak_chair. That id is used in the buy button command and in the fournitures:
     * purchase key.
     */
    private static Offer offer(String label, String item, long price) {
        return new Offer(item.replace(':', '_'), label, item, 1, price);
    }

    /**
     * Splits the world time value into 24000-tick days. floorDiv keeps negative times on the
     * earlier day, so 23999 is day 0 and 24000 is day 1.
     */
    public static long day(ServerPlayer player) {
        return Math.floorDiv(player.f_8924_.m_129783_().m_46468_(), 24_000L);
    }

    /**
     * An item id counts as available only when the registry lookup returns something other than
     * null or Items.f_41852_.
     */
    private static boolean exists(Offer offer) {
        Item item = ForgeRegistries.ITEMS.getValue(new ResourceLocation(offer.item));
        return item != null && item != Items.f_41852_;
    }

    /**
     * Starts each category at floorMod(owner hash + category × 31 + day, pool size) and walks
     * forward cyclically to the first available item. For owner hash 5, category 2 and day 10 the
     * start is 77 mod 6 = 5, so the last item is tried first, then index 0, and the next day
     * starts at 0. floorMod keeps negative hashes in range. A category with no available item is
     * left out, so the list can be shorter than seven.
     */
    public static List<Offer> offers(RegistryState.Village village, long day) {
        List<Offer> result = new ArrayList<>(POOLS.size());
        for (int category = 0; category < POOLS.size(); category++) {
            List<Offer> pool = POOLS.get(category);
            int start = (int) Math.floorMod(
                village.owner.hashCode() + category * 31L + day, pool.size());
            for (int i = 0; i < pool.size(); i++) {
                Offer offer = pool.get((start + i) % pool.size());
                if (exists(offer)) {
                    result.add(offer);
                    break;
                }
            }
        }
        // The returned list is unmodifiable.
        return List.copyOf(result);
    }

    /**
     * A purchase count is read only when shopDay equals the requested day, and on any other day
     * the offer reads as untouched; shopDay 9 with day 10 gives 0.
     */
    public static int purchased(RegistryState.Village village, long day, Offer offer) {
        return village.shopDay == day
                ? village.purchases.getOrDefault("fournitures:" + offer.id, 0) : 0;
    }

    /**
     * Every condition must hold: a comptoir building, a day not before shopDay, enough coins,
     * fewer than four purchases of this offer today, and room under the 16384 cap for current
     * stock plus capacity reserved for the owner plus offer.count. With stock 16380 and 3
     * reserved, one more unit reaches 16384 and is allowed, while a second would not be.
     */
    public static boolean canBuy(RegistryState state, RegistryState.Village village,
                                 long day, Offer offer) {
        return village.buildings.containsValue("comptoir") && day >= village.shopDay
                && village.coins >= offer.price
                && purchased(village, day, offer) < DAILY_LIMIT_PER_OFFER
                && village.stockCount() + state.reservedCapacity(village.owner) + offer.count
                <= 16384;
    }

    /**
     * Lists today's offers for the owner village, numbering the day from 1 and showing the village
     * name and coins. Each offer shows its remaining purchases and gets a buy button only when
     * canBuy passes, and the missing-counter hint comes after the list.
     */
    public static void show(ServerPlayer player) {
        var village = data(player).state.require(owner(player));
        long day = day(player);
        tell(player, VillageText.source("text.little_village_life.server.a1138389939b") + (day + 1L) + " · " + village.name + " · "
            + village.coins + VillageText.source("text.little_village_life.server.f37f47239153"));
        tell(player, VillageText.source("text.little_village_life.server.0f7248dd6c36"));
        for (Offer offer : offers(village, day)) {
            int left = DAILY_LIMIT_PER_OFFER - purchased(village, day, offer);
            tell(player, offer.label + " · " + offer.price
                + VillageText.source("text.little_village_life.server.8e5f6ff338ef") + left + VillageText.source("text.little_village_life.server.1acacd70d8ec"));
            if (canBuy(data(player).state, village, day, offer)) {
                button(player, VillageText.source("text.little_village_life.server.99fac9ec951a") + offer.label,
                    "/boubous fournitures acheter " + offer.id);
            }
        }
        if (!village.buildings.containsValue("comptoir")) {
            tell(player, VillageText.source("text.little_village_life.server.37384af1ddbe"));
        }
    }

    /**
     * Looks the id up only among today's offers, so an id from another day's rotation is rejected
     * even though it is a pooled item.
     */
    public static void buy(ServerPlayer player, String id) {
        var saved = data(player);
        RegistryState state = saved.state;
        RegistryState.Village village = state.require(owner(player));
        long day = day(player);
        Offer offer = offers(village, day).stream().filter(o -> o.id.equals(id))
            .findFirst().orElseThrow(() -> new IllegalArgumentException(VillageText.source("text.little_village_life.server.ca39def80553")));
        // The counter is checked on its own first, so a missing counter gets its specific message
        // before the general canBuy refusal.
        RegistryState.check(village.buildings.containsValue("comptoir"), VillageText.source("text.little_village_life.server.86002bcd750d"));
        RegistryState.check(canBuy(state, village, day, offer),
            VillageText.source("text.little_village_life.server.4411c2baa9f3"));
        // The stack is rebuilt from the registry and must not be empty. Its tag string from
        // m_41739_ on a fresh CompoundTag is passed with the owner and item id to stockIdFor and
        // stored on the Stock record.
        var stack = new ItemStack((ItemLike) ForgeRegistries.ITEMS
            .getValue(new ResourceLocation(offer.item)));
        RegistryState.check(!stack.m_41619_(), VillageText.source("text.little_village_life.server.52c9052c4379"));
        String tag = stack.m_41739_(new CompoundTag()).toString();
        String stockId = state.stockIdFor(owner(player), offer.item, tag);
        var cargo = new RegistryState.Stock(stockId, offer.item, tag,
            VillageText.english(offer.label), offer.count);
        // Records the cargo, price and day under the fournitures: key, then saves before
        // confirming to the player and refreshing their journal.
        state.shopPurchase(owner(player), "fournitures:" + offer.id, cargo,
            offer.price, day);
        saved.flush(player.f_8924_);
        tell(player, "§a" + offer.label + VillageText.source("text.little_village_life.server.dbcb0e136988") + offer.price
            + VillageText.source("text.little_village_life.server.e6b9b06f0e4d"));
        JournalNetwork.sendSnapshot(player);
    }
}
