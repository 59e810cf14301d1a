/*
 * Tracks a resident's friendship on a 0 to 500 scale, where five hearts are 100 points each.
 * Friendship rises by one chat per day and by gifts at most every four days, and a gift's effect
 * depends on how the resident's role rates the item. chat and gift call migrate first, so values
 * stored on the old 0 to 100 scale are converted before points are added. taste yields the Taste
 * that gift applies, and claimFiveHearts pays a village reward once a resident reaches 500.
 */
package fr.galvino.core;

import java.util.Map;
import java.util.Set;

public final class VillageAffinity {
    public static final int MAX = 500; public static final int POINTS_PER_HEART = 100; public static final int GIFT_INTERVAL_DAYS = 4;

    public enum Taste {
        DETESTE(-30, VillageText.source("text.little_village_life.server.583fa7f44cc0")), N_AIME_PAS(-15, VillageText.source("text.little_village_life.server.dc196f339da9")),
        NEUTRE(10, VillageText.source("text.little_village_life.server.ee6f04f6c525")), AIME(25, VillageText.source("text.little_village_life.server.2c85af572f23")), ADORE(40, VillageText.source("text.little_village_life.server.afa3bc10a510"));
        /**
         * gift adds points to friendship; reaction holds the text that VillageText.source gives
         * for that taste.
         */
        public final int points; public final String reaction;
        Taste(int points, String reaction) { this.points = points; this.reaction = reaction; }
    }

    /**
     * before and after are the friendship values around one gift; fiveHeartsReached is true only
     * for the gift that moves friendship onto MAX.
     */
    public record GiftResult(Taste taste, int before, int after, boolean fiveHeartsReached) {}
    private record Preferences(Set<String> adored, Set<String> liked, Set<String> disliked, Set<String> hated) {}
    public record GiftGuide(Set<String> adored, Set<String> liked, Set<String> ordinary, Set<String> disliked, Set<String> hated) {}
    /**
     * Roles are looked up by these keys in guide and taste; an unknown role makes either of them
     * throw.
     */
    private static final Map<String, Preferences> PREFERENCES = Map.of(
        "intendant", new Preferences(Set.of("minecraft:paper","minecraft:book"), Set.of("minecraft:map","minecraft:clock"), Set.of("minecraft:dirt"), Set.of("minecraft:rotten_flesh")),
        "charpentier", new Preferences(Set.of("minecraft:oak_planks","minecraft:oak_log"), Set.of("minecraft:bricks","minecraft:lantern"), Set.of("minecraft:dead_bush"), Set.of("minecraft:poisonous_potato")),
        "jardiniere", new Preferences(Set.of("minecraft:carrot","minecraft:pumpkin_pie"), Set.of("minecraft:wheat_seeds","minecraft:beetroot"), Set.of("minecraft:flint"), Set.of("minecraft:rotten_flesh")),
        "apicultrice", new Preferences(Set.of("minecraft:honey_bottle","minecraft:honeycomb"), Set.of("minecraft:dandelion","minecraft:sunflower"), Set.of("minecraft:spider_eye"), Set.of("minecraft:poisonous_potato")),
        "prospecteur", new Preferences(Set.of("minecraft:iron_ingot","minecraft:amethyst_shard"), Set.of("minecraft:torch","minecraft:compass"), Set.of("minecraft:dead_bush"), Set.of("minecraft:rotten_flesh")),
        "cartographe", new Preferences(Set.of("minecraft:map","minecraft:compass"), Set.of("minecraft:paper","minecraft:spyglass"), Set.of("minecraft:dirt"), Set.of("minecraft:rotten_flesh")),
        "cuisinier", new Preferences(Set.of("minecraft:bread","minecraft:pumpkin_pie"), Set.of("minecraft:carrot","minecraft:apple"), Set.of("minecraft:spider_eye"), Set.of("minecraft:poisonous_potato")),
        "herboriste", new Preferences(Set.of("minecraft:dandelion","minecraft:spore_blossom"), Set.of("minecraft:poppy","minecraft:glow_berries"), Set.of("minecraft:flint"), Set.of("minecraft:rotten_flesh")),
        "pecheur", new Preferences(Set.of("aquaculture:goldfish","minecraft:nautilus_shell"), Set.of("minecraft:cod","minecraft:salmon"), Set.of("minecraft:dead_bush"), Set.of("minecraft:rotten_flesh")));
    private static final Set<String> ORDINARY_GIFTS = Set.of("minecraft:apple","minecraft:baked_potato","minecraft:cookie","minecraft:melon_slice","minecraft:flower_pot","minecraft:beetroot","minecraft:sweet_berries");
    private VillageAffinity() {}

    public static GiftGuide guide(String role) {
        Preferences p = PREFERENCES.get(role);
        if (p == null) throw new IllegalArgumentException(VillageText.source("text.little_village_life.server.571de7ae5efa"));
        // The ordinary set is the same for every role.
        return new GiftGuide(p.adored, p.liked, ORDINARY_GIFTS, p.disliked, p.hated);
    }

    // Converts the old 0-100 friendship scale to the 0-500 one, once per resident.
    public static boolean migrate(RegistryState.Resident r) {
        if (r.affinityVersion >= 1) return false;
        // The old value is clamped to 0..100 before scaling, so 80 becomes 400, 150 becomes 500
        // and -3 becomes 0; the version stamp turns later calls into no-ops.
        r.friendship = Math.max(0, Math.min(100, r.friendship)) * 5; r.affinityVersion = 1; return true;
    }
    /**
     * Counts whole hearts only, clamped to 0..5: 250 gives 2, 499 gives 4 and a negative total
     * gives 0.
     */
    public static int hearts(int points) { return Math.max(0, Math.min(5, points / POINTS_PER_HEART)); }
    public static boolean chat(RegistryState.Resident r, long day) {
        // Migration runs even when the chat is refused; a day that is not after lastChatDay is
        // refused, so a second chat on the same day gains nothing.
        migrate(r); if (day < 0L || day <= r.lastChatDay) return false;
        r.lastChatDay = day; r.friendship = Math.min(MAX, r.friendship + 5); return true;
    }
    public static boolean canGift(RegistryState.Resident r, long day) {
        // A negative lastGiftDay means no gift has been given yet; after a gift on day 10, day 14
        // is allowed, while day 13 or any day before 10 is not.
        return day >= 0L && (r.lastGiftDay < 0L || (day >= r.lastGiftDay && day - r.lastGiftDay >= GIFT_INTERVAL_DAYS));
    }
    public static Taste taste(String role, String itemId) {
        Preferences p = PREFERENCES.get(role); if (p == null || itemId == null || itemId.isBlank() || itemId.equals("minecraft:air")) throw new IllegalArgumentException(VillageText.source("text.little_village_life.server.0ff7ec48a0de"));
        if (p.adored.contains(itemId)) return Taste.ADORE; if (p.liked.contains(itemId)) return Taste.AIME;
        if (p.disliked.contains(itemId)) return Taste.N_AIME_PAS; if (p.hated.contains(itemId)) return Taste.DETESTE;
        // The role's own lists are checked before the shared sets, so a cuisinier rates
        // minecraft:apple AIME even though it is also ordinary. An item from another role's lists,
        // such as minecraft:paper for the cuisinier, is NEUTRE, and an item in no list throws.
        if (ORDINARY_GIFTS.contains(itemId) || PREFERENCES.values().stream().anyMatch(v -> v.adored.contains(itemId) || v.liked.contains(itemId) || v.disliked.contains(itemId) || v.hated.contains(itemId))) return Taste.NEUTRE;
        throw new IllegalArgumentException(VillageText.source("text.little_village_life.server.6327a2b6e38b"));
    }
    public static GiftResult gift(RegistryState.Resident r, long day, Taste taste) {
        migrate(r); if (!canGift(r, day)) throw new IllegalArgumentException(VillageText.source("text.little_village_life.server.3e2b958dd862"));
        // Friendship of 480 plus ADORE's 40 gives 500 and sets fiveHeartsReached; a DETESTE gift
        // at 20 stops at 0.
        int before = r.friendship; r.friendship = Math.max(0, Math.min(MAX, before + taste.points)); r.lastGiftDay = day;
        return new GiftResult(taste, before, r.friendship, before < MAX && r.friendship == MAX);
    }
    public static boolean claimFiveHearts(RegistryState.Village v, RegistryState.Resident r) {
        // Friendship is tested first, so the role's claim key is added only once the resident is
        // at MAX; if add returns false, the call ends without paying coins.
        if (r.friendship < MAX || !v.claimedObjectives.add("system:five_hearts:" + r.role)) return false;
        // The reward is 100 coins, capped at RegistryState.MAX_COINS.
        v.coins = Math.min(RegistryState.MAX_COINS, v.coins + 100L); return true;
    }
}
