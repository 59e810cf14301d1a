/*
 * Holds a fixed catalogue of resident-shop offers for artisan machines and a few basic supplies,
 * and merges it into another offer list. OFFERS is built once as an immutable list. withExtras
 * returns a new immutable list with the given offers first and the catalogue appended.
 */
package fr.galvino.core;

import java.util.ArrayList;
import java.util.List;

public final class ArtisanShopOffers {
    /**
     * There are no instances: the class only exposes the static catalogue and its helper.
     */
    private ArtisanShopOffers() {
    }

    /**
     * Each Offer takes, in order, an id beginning with atelier_, a display label, an item registry
     * id, a count and two more integers. Every label comes from VillageText.source except the
     * cristalarium entry's, which is a literal string. The first three entries are vanilla items
     * with counts of 8, 1 and 8 and a last value of 0. Every other entry is a little_village_life
     * item with count 1, a fifth value from 180 to 1500 and a last value from 50 to 500. All 36
     * ids are distinct within this list.
     */
    public static final List<ResidentShops.Offer> OFFERS = List.of(
            new ResidentShops.Offer("atelier_flacons", VillageText.source("text.little_village_life.server.e2cf098cee6c"), "minecraft:glass_bottle", 8, 52, 0),
            new ResidentShops.Offer("atelier_lait", VillageText.source("text.little_village_life.server.e821e632cc45"), "minecraft:milk_bucket", 1, 48, 0),
            new ResidentShops.Offer("atelier_oeufs", VillageText.source("text.little_village_life.server.3ab7e2226263"), "minecraft:egg", 8, 50, 0),
            new ResidentShops.Offer("atelier_presse", VillageText.source("text.little_village_life.server.2888c6533ebd"), "little_village_life:presse_fromage", 1, 180, 50),
            new ResidentShops.Offer("atelier_baratte", VillageText.source("text.little_village_life.server.2912475ea07c"), "little_village_life:baratte_mayonnaise", 1, 220, 100),
            new ResidentShops.Offer("atelier_marmite", VillageText.source("text.little_village_life.server.f6febe112744"), "little_village_life:marmite_conserves", 1, 280, 150),
            new ResidentShops.Offer("atelier_deshydrateur", VillageText.source("text.little_village_life.server.98f93d979805"), "little_village_life:deshydrateur", 1, 240, 100),
            new ResidentShops.Offer("atelier_fumoir", VillageText.source("text.little_village_life.server.5deb74a714c7"), "little_village_life:fumoir_poisson", 1, 220, 100),
            new ResidentShops.Offer("atelier_huile", VillageText.source("text.little_village_life.server.50f7797e7c52"), "little_village_life:pressoir_huile", 1, 300, 150),
            new ResidentShops.Offer("atelier_fut", VillageText.source("text.little_village_life.server.012041a76728"), "little_village_life:fut_verger", 1, 320, 200),
            new ResidentShops.Offer("atelier_appats", VillageText.source("text.little_village_life.server.ad1ffe440c10"), "little_village_life:fabricant_appats", 1, 180, 50),
            new ResidentShops.Offer("atelier_bassin", VillageText.source("text.little_village_life.server.3e0c7d5593c0"), "little_village_life:bassin_poissons", 1, 280, 150),
            new ResidentShops.Offer("atelier_affinage", VillageText.source("text.little_village_life.server.98e3b65c5677"), "little_village_life:fut_affinage", 1, 340, 200),
            new ResidentShops.Offer("atelier_moulin", VillageText.source("text.little_village_life.server.91518721155d"), "little_village_life:moulin_village", 1, 240, 100),
            new ResidentShops.Offer("atelier_tissage", VillageText.source("text.little_village_life.server.a5794151e417"), "little_village_life:metier_tisser", 1, 280, 150),
            new ResidentShops.Offer("atelier_bougies", VillageText.source("text.little_village_life.server.de95eee888c7"), "little_village_life:atelier_bougies", 1, 320, 200),
            new ResidentShops.Offer("atelier_four", VillageText.source("text.little_village_life.server.d89106c1d8eb"), "little_village_life:four_patisserie", 1, 360, 200),
            new ResidentShops.Offer("atelier_jus", VillageText.source("text.little_village_life.server.506532c32aaf"), "little_village_life:presse_jus", 1, 280, 150),
            new ResidentShops.Offer("atelier_prismes", VillageText.source("text.little_village_life.server.140bace8ae10"), "little_village_life:atelier_prismes", 1, 760, 400),
            new ResidentShops.Offer("atelier_trieur", VillageText.source("text.little_village_life.server.87d345b91a24"), "little_village_life:trieur_semences", 1, 260, 100),
            new ResidentShops.Offer("atelier_champignons", VillageText.source("text.little_village_life.server.4a662770bb65"), "little_village_life:buche_champignons", 1, 220, 75),
            new ResidentShops.Offer("atelier_seve", VillageText.source("text.little_village_life.server.b3fb649e6569"), "little_village_life:collecteur_seve", 1, 280, 100),
            new ResidentShops.Offer("atelier_vers", VillageText.source("text.little_village_life.server.8d5aac90dfa4"), "little_village_life:ferme_vers", 1, 260, 100),
            new ResidentShops.Offer("atelier_recyclage", VillageText.source("text.little_village_life.server.b7f167d25f89"), "little_village_life:recycleur_village", 1, 450, 250),
            new ResidentShops.Offer("atelier_vin", VillageText.source("text.little_village_life.server.cff53954a418"), "little_village_life:fut_ancien", 1, 480, 250),
            new ResidentShops.Offer("atelier_cafe", VillageText.source("text.little_village_life.server.2798efee419b"), "little_village_life:machine_espresso", 1, 420, 200),
            new ResidentShops.Offer("atelier_cristalarium", "Cristalarium", "little_village_life:cristalarium", 1, 900, 400),
            new ResidentShops.Offer("atelier_tige", VillageText.source("text.little_village_life.server.4db7db05ed69"), "little_village_life:tige_charge", 1, 520, 250),
            new ResidentShops.Offer("atelier_recycleur_spark", VillageText.source("text.little_village_life.server.dc8e9ac1f68f"), "little_village_life:recycleur_sparkstone", 1, 580, 300),
            new ResidentShops.Offer("atelier_horloge_doree", VillageText.source("text.little_village_life.server.a77420fdb3b6"), "little_village_life:horloge_doree", 1, 900, 350),
            new ResidentShops.Offer("atelier_horloge_iridescente", VillageText.source("text.little_village_life.server.761a8aed3621"), "little_village_life:horloge_iridescente", 1, 1100, 400),
            new ResidentShops.Offer("atelier_horloge_mana", VillageText.source("text.little_village_life.server.26e8347bee0a"), "little_village_life:horloge_mana", 1, 1400, 450),
            new ResidentShops.Offer("atelier_statue_lune", VillageText.source("text.little_village_life.server.334d29ac003a"), "little_village_life:statue_lune", 1, 800, 400),
            new ResidentShops.Offer("atelier_statue_deesse", VillageText.source("text.little_village_life.server.14cac31dd228"), "little_village_life:statue_deesse_ancienne", 1, 1500, 500),
            new ResidentShops.Offer("atelier_machine_prix", VillageText.source("text.little_village_life.server.f3699976906c"), "little_village_life:machine_prix", 1, 980, 400),
            new ResidentShops.Offer("atelier_classement", VillageText.source("text.little_village_life.server.0b5adb687beb"), "little_village_life:classement_ecus", 1, 1250, 500)
    );

    /**
     * Appends rather than merges: no entry is removed or de-duplicated, so an input that already
     * holds these offers, or a second call on an earlier result, ends up with each atelier offer
     * twice. The input list itself is only read.
     */
    public static List<ResidentShops.Offer> withExtras(List<ResidentShops.Offer> original) {
        // Copying into an ArrayList first lets the catalogue be appended even when the given list
        // is immutable; a null list fails here with an exception.
        var result = new ArrayList<>(original);
        // Catalogue entries always follow the given offers, so code indexing by position sees the
        // original offers unchanged at the front.
        result.addAll(OFFERS);
        // List.copyOf makes the result unmodifiable and throws if the given list held a null
        // element.
        return List.copyOf(result);
    }
}
