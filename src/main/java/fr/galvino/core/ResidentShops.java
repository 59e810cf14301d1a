/*
 * Holds a fixed catalogue of offers per resident role and raises each price at read time to at
 * least what the goods would fetch in the shipping bin. Listing and buying both go through
 * offers(role), so the price shown and the price charged share the same floor. show prints one
 * chat line per offer and a buy button when season and friendship allow. buyQuiet repeats those
 * checks, also requires a phone session or a nearby resident, records the goods as stock through
 * shopPurchase and saves. The gardener's offers come from SeasonalSeedCatalog, and the cook's list
 * is extended by ArtisanShopOffers.
 */
package fr.galvino.core;

import java.util.List;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

/** Boutiques des habitants, débloquées par l'amitié, avec un prix plancher tiré des prix de revente. */
public final class ResidentShops {
    /**
     * price is compared with resale values from the same catalogue, and requiredFriendship is in
     * friendship points, five per square.
     */
    public record Offer(String id, String label, String item, int count, long price, int requiredFriendship) {
        public Offer withShippingFloor(Map<String, Long> catalog) {
            // Items missing from the catalogue count as 0 and keep their listed price.
            long resale = catalog.getOrDefault(item, 0L);
            if (resale <= 0) return this;
            // Le miel en bouteille coûte au moins 120 % de son prix de revente, arrondi au-dessus.
            if ("minecraft:honey_bottle".equals(item)) resale = (resale * 120L + 99L) / 100L;
            // multiplyExact throws ArithmeticException rather than wrapping on overflow. For honey
            // with a resale of 5, the rounding gives (600 + 99) / 100 = 6 per bottle.
            long minimum = Math.multiplyExact(resale, count);
            // The result is max(price, resale × count). For example, 64 oak planks at 64 with a
            // resale of 2 each give a floor of 128, so a new offer at 128 is returned. A floor
            // equal to or below the price keeps this record.
            return minimum <= price ? this : new Offer(id, label, item, count, minimum, requiredFriendship);
        }
    }

    /**
     * Vanilla shorthand: prefixes "minecraft:" and converts squares to friendship points, so 10
     * squares require 50.
     */
    private static Offer offer(String id, String label, String item, int count, long price, int squares) {
        return new Offer(id, label, "minecraft:" + item, count, price, squares * 5);
    }

    /** Offre pour un objet d'un autre mod, désigné par son identifiant complet. */
    private static Offer mod(String id, String label, String item, int count, long price, int squares) {
        // Same conversion as offer, but the item id is used exactly as given.
        return new Offer(id, label, item, count, price, squares * 5);
    }

    /**
     * Keys are role ids, and a role missing here has no shop. buyQuiet takes the first offer with
     * a matching id, so ids must be unique within one role's list; the two "seau" ids sit in
     * different roles. Map.of rejects duplicate keys when the class initialises.
     */
    public static final Map<String, List<Offer>> SHOPS = Map.of(
            "intendant", List.of(
                    offer("carnet", VillageText.source("text.little_village_life.server.bec592621cf5"), "book", 1, 24, 0),
                    offer("papier", VillageText.source("text.little_village_life.server.493a5f8a1739"), "paper", 16, 20, 0),
                    offer("cadres", VillageText.source("text.little_village_life.server.fb8696b18681"), "item_frame", 4, 36, 10),
                    offer("horloge", VillageText.source("text.little_village_life.server.31fcb1ab349f"), "clock", 1, 96, 25),
                    offer("cloche", VillageText.source("text.little_village_life.server.bc6edc7cedf6"), "bell", 1, 240, 50),
                    offer("etiquette", VillageText.source("text.little_village_life.server.19c0e42d21ae"), "name_tag", 1, 180, 75)),
            "charpentier", List.of(
                    offer("planches", VillageText.source("text.little_village_life.server.0e53b31dcf5e"), "oak_planks", 64, 64, 0),
                    offer("buches", VillageText.source("text.little_village_life.server.816d9935a663"), "oak_log", 16, 64, 0),
                    offer("verre", VillageText.source("text.little_village_life.server.0b83f3087b5f"), "glass", 32, 80, 10),
                    offer("briques", VillageText.source("text.little_village_life.server.992923f93383"), "bricks", 32, 112, 25),
                    offer("pierres", VillageText.source("text.little_village_life.server.ea862518f65c"), "stone_bricks", 64, 120, 50),
                    offer("lanternes", VillageText.source("text.little_village_life.server.b8626f7d91d2"), "lantern", 8, 160, 75)),
            "jardiniere", SeasonalSeedCatalog.withExtras(SeasonalSeedCatalog.directOffers()),
            "apicultrice", List.of(
                    offer("fleurs", VillageText.source("text.little_village_life.server.d8bc4a04518e"), "dandelion", 16, 40, 0),
                    offer("tournesols", VillageText.source("text.little_village_life.server.291e52bd63a9"), "sunflower", 8, 40, 0),
                    offer("fioles", VillageText.source("text.little_village_life.server.5c522000dde0"), "glass_bottle", 16, 64, 10),
                    offer("fumoir", VillageText.source("text.little_village_life.server.750e5333e5cc"), "campfire", 2, 72, 25),
                    offer("ruche", VillageText.source("text.little_village_life.server.204505b32671"), "beehive", 1, 128, 50),
                    offer("rayons", VillageText.source("text.little_village_life.server.ac8f2fad4a5e"), "honeycomb", 8, 64, 75)),
            "prospecteur", List.of(
                    offer("torches", VillageText.source("text.little_village_life.server.c73f224e52a6"), "torch", 32, 40, 0),
                    offer("rails", VillageText.source("text.little_village_life.server.c6352e582e73"), "rail", 32, 112, 0),
                    offer("echelles", VillageText.source("text.little_village_life.server.e81570a8f7d4"), "ladder", 32, 64, 10),
                    offer("pioche", VillageText.source("text.little_village_life.server.ec1cf5469acd"), "iron_pickaxe", 1, 120, 25),
                    offer("seau", VillageText.source("text.little_village_life.server.272ec1cc286d"), "bucket", 1, 96, 50),
                    offer("wagonnet", VillageText.source("text.little_village_life.server.778f9a857cab"), "minecart", 1, 180, 75)),
            "cartographe", List.of(
                    offer("feuilles", VillageText.source("text.little_village_life.server.d220ff25ca81"), "paper", 16, 24, 0),
                    offer("carte", VillageText.source("text.little_village_life.server.db16c11871ea"), "map", 1, 80, 0),
                    offer("boussole", VillageText.source("text.little_village_life.server.04d9d0c6395d"), "compass", 1, 160, 10),
                    offer("longue_vue", VillageText.source("text.little_village_life.server.3e76e386c7d7"), "spyglass", 1, 144, 25),
                    offer("laisses", VillageText.source("text.little_village_life.server.8ff3e59d56a7"), "lead", 2, 96, 50),
                    offer("banniere", VillageText.source("text.little_village_life.server.b80812670b05"), "white_banner", 1, 96, 75)),
            "cuisinier", ArtisanShopOffers.withExtras(List.of(
                    offer("pain", VillageText.source("text.little_village_life.server.06988990a8dc"), "bread", 8, 48, 0),
                    offer("patates", VillageText.source("text.little_village_life.server.e4f2cc45848b"), "baked_potato", 8, 48, 0),
                    offer("tartes", VillageText.source("text.little_village_life.server.363a007adef1"), "pumpkin_pie", 4, 64, 10),
                    offer("biscuits", VillageText.source("text.little_village_life.server.231dbe144be3"), "cookie", 16, 48, 25),
                    offer("soupes", VillageText.source("text.little_village_life.server.276247784e24"), "mushroom_stew", 4, 48, 50),
                    offer("gateau", VillageText.source("text.little_village_life.server.8e7287c3c870"), "cake", 1, 80, 75))),
            "herboriste", List.of(
                    offer("pissenlits", VillageText.source("text.little_village_life.server.fda0e9b9f64f"), "dandelion", 16, 40, 0),
                    offer("coquelicots", VillageText.source("text.little_village_life.server.335e158bb75b"), "poppy", 16, 40, 0),
                    offer("pots", VillageText.source("text.little_village_life.server.2e6795cc4cfb"), "flower_pot", 8, 72, 10),
                    offer("mousse", VillageText.source("text.little_village_life.server.854c5020414b"), "moss_block", 16, 64, 25),
                    offer("baies", VillageText.source("text.little_village_life.server.0a8fcc9d3720"), "glow_berries", 8, 48, 50),
                    offer("fleur", VillageText.source("text.little_village_life.server.4fc9159fd9c0"), "spore_blossom", 1, 160, 75)),
            "pecheur", List.of(
                    offer("canne", VillageText.source("text.little_village_life.server.bb91aab715e6"), "fishing_rod", 1, 28, 0),
                    offer("seau", VillageText.source("text.little_village_life.server.544bc0c93f15"), "water_bucket", 1, 48, 0),
                    mod("canne_fer", VillageText.source("text.little_village_life.server.2d2274974c49"), "aquaculture:iron_fishing_rod", 1, 180, 10),
                    mod("hamecon", VillageText.source("text.little_village_life.server.4bbccd64a732"), "aquaculture:iron_hook", 1, 90, 25),
                    mod("sac_poisson", VillageText.source("text.little_village_life.server.e99610375956"), "betterfishtanks:fish_bag_item", 1, 150, 50),
                    mod("canne_diamant", VillageText.source("text.little_village_life.server.3af8692f0e7b"), "aquaculture:diamond_fishing_rod", 1, 420, 50),
                    mod("table_aquariophile", VillageText.source("text.little_village_life.server.45b293521f89"), "betterfishtanks:aquarist_table", 1, 450, 75),
                    mod("aquarium", VillageText.source("text.little_village_life.server.a38f6eae0cc5"), "betterfishtanks:fish_tank_block", 4, 600, 75))
    );

    public static List<Offer> offers(String role) {
        // The catalogue is read once per call and the floor is applied to fresh copies, so resale
        // changes show up without touching SHOPS.
        Map<String, Long> catalog = ShippingBinPrices.catalog();
        return SHOPS.getOrDefault(role, List.of()).stream()
                .map(offer -> offer.withShippingFloor(catalog)).toList();
    }

    public static void show(ServerPlayer player, String role) {
        RegistryState.Village village = BoubousCore.data(player).state.require(BoubousCore.owner(player));
        RegistryState.Resident resident = village.residents.get(role);
        // A shop can only be shown for a role that already has a resident in the player's village.
        RegistryState.check(resident != null, VillageText.source("text.little_village_life.server.bfe524262528"));
        BoubousCore.tell(player, VillageText.source("text.little_village_life.server.d586a3704d83") + resident.name + VillageText.source("text.little_village_life.server.c307c12f9a06"));
        for (Offer offer : offers(role)) {
            // The season check runs for every role, while the availability text is fetched only
            // for the gardener.
            boolean season = SeasonalSeedCatalog.available(player, role, offer.id);
            String availability = "jardiniere".equals(role) ? SeasonalSeedCatalog.availabilityText(offer.id) : "";
            // Each line shows label, count, price, friendship requirement, the optional
            // availability text and an out-of-season marker.
            BoubousCore.tell(player, offer.label + " ×" + offer.count + " — " + offer.price
                    + VillageText.source("text.little_village_life.server.2836da5a4efe") + offer.requiredFriendship
                    + (availability.isEmpty() ? "" : " · " + availability)
                    + (season ? "" : VillageText.source("text.little_village_life.server.cec0bd417f5f")));
            // The button only appears when both conditions hold, but buyQuiet checks them again
            // because the command can be typed directly.
            if (season && resident.friendship >= offer.requiredFriendship) {
                BoubousCore.button(player, VillageText.source("text.little_village_life.server.99fac9ec951a") + offer.label,
                        "/boubous habitant acheter " + role + " " + offer.id);
            }
        }
    }

    public static void buy(ServerPlayer player, String role, String offerId) {
        // If buyQuiet throws, the dialog is not reopened and the exception reaches the caller.
        buyQuiet(player, role, offerId);
        Residents.open(player, role, ResidentDialogs.hasPhoneSession(player));
    }

    /** Achète sans rouvrir le dialogue de l'habitant ; hors session téléphone, l'habitant doit être à proximité. */
    public static void buyQuiet(ServerPlayer player, String role, String offerId) {
        VillageData data = BoubousCore.data(player);
        String owner = BoubousCore.owner(player);
        RegistryState.Village village = data.state.require(owner);
        RegistryState.Resident resident = village.residents.get(role);
        RegistryState.check(resident != null, VillageText.source("text.little_village_life.server.c59a44012c8c"));
        // An unknown offer id is reported as an IllegalArgumentException with a player-facing
        // message.
        Offer offer = offers(role).stream().filter(candidate -> candidate.id.equals(offerId)).findFirst()
                .orElseThrow(() -> new IllegalArgumentException(VillageText.source("text.little_village_life.server.5b8166b66536")));
        RegistryState.check(resident.friendship >= offer.requiredFriendship,
                VillageText.source("text.little_village_life.server.6e2344b5d7c3"));
        RegistryState.check(SeasonalSeedCatalog.available(player, role, offerId),
                VillageText.source("text.little_village_life.server.e06703bd3b18"));
        Entity resident_npc = Residents.present(player, role);
        // Either an active phone session or a present resident whose m_20280_ to the player is at
        // most 36.0 passes. Because && binds tighter than ||, the null check guards the distance
        // call.
        RegistryState.check(ResidentDialogs.hasPhoneSession(player)
                        || resident_npc != null && resident_npc.m_20280_(player) <= 36.0,
                        VillageText.source("text.little_village_life.server.d49ab74f5cfa"));
        ItemStack result = new ItemStack(ForgeRegistries.ITEMS.getValue(new ResourceLocation(offer.item)));
        // An id that resolves to an empty stack is refused before any state changes.
        RegistryState.check(!result.m_41619_(), VillageText.source("text.little_village_life.server.615de01ca4aa"));
        // The stack's serialised NBT, together with the owner and item id, determines the stock
        // id, so the purchase is filed with matching stock.
        String nbt = result.m_41739_(new CompoundTag()).toString();
        String stockId = data.state.stockIdFor(owner, offer.item, nbt);
        RegistryState.Stock cargo = new RegistryState.Stock(stockId, offer.item, nbt,
                result.m_41786_().getString(), offer.count);
        // The purchase is keyed as "role:offerId", and the last argument is a day number: a time
        // of 50 000 floored by 24000 gives 2.
        data.state.shopPurchase(owner, role + ":" + offerId, cargo, offer.price,
                Math.floorDiv(player.f_8924_.m_129783_().m_46468_(), 24000L));
        // State is saved before the confirmation and the journal snapshot go to the player.
        data.flush(player.f_8924_);
        BoubousCore.tell(player, "§a" + offer.label + " ×" + offer.count + VillageText.source("text.little_village_life.server.dbcb0e136988") + offer.price + VillageText.source("text.little_village_life.server.e6b9b06f0e4d"));
        JournalNetwork.sendSnapshot(player);
    }
}
