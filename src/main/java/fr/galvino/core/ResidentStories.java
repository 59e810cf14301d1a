/*
 * Chooses the greeting text a village resident speaks, from the resident's role, the day number, a
 * rank and a friendship score. Two immutable tables map each role to text keys resolved through
 * VillageText.source: six regular lines per role and four seasonal lines per role. The
 * five-argument greeting decides whether a known season's line replaces the regular rotation, and
 * the four-argument overload routes through it with no season. Nothing is mutable, so calls need
 * no ordering.
 */
package fr.galvino.core;

import java.util.List;
import java.util.Map;

/**
 * Holds only static tables and static methods, so it is used without creating an instance.
 */
public final class ResidentStories {
    /**
     * Each of the nine roles has exactly six regular lines, so the rotation in greeting cycles
     * with period six. The map and lists come from Map.of and List.of and are immutable, so
     * callers reading this public field cannot change them.
     */
    public static final Map<String, List<String>> DIALOGUES = Map.of(
            "intendant", List.of(VillageText.source("text.little_village_life.server.d445d20eb9cc"), VillageText.source("text.little_village_life.server.ec43cce81d0a"), VillageText.source("text.little_village_life.server.8029d2a50de6"), VillageText.source("text.little_village_life.server.67267fcaf293"), VillageText.source("text.little_village_life.server.fee1375420bc"), VillageText.source("text.little_village_life.server.e6ae4614f70a")),
            "charpentier", List.of(VillageText.source("text.little_village_life.server.b3222189b1c7"), VillageText.source("text.little_village_life.server.e4f1c1ec48a2"), VillageText.source("text.little_village_life.server.ac857534b27e"), VillageText.source("text.little_village_life.server.982059359bf3"), VillageText.source("text.little_village_life.server.ba37d7d460ae"), VillageText.source("text.little_village_life.server.5c23b1f1440d")),
            "jardiniere", List.of(VillageText.source("text.little_village_life.server.93c0cddedc41"), VillageText.source("text.little_village_life.server.ab4bc04634a4"), VillageText.source("text.little_village_life.server.479dd1378c9e"), VillageText.source("text.little_village_life.server.7e8d68e1a3b1"), VillageText.source("text.little_village_life.server.fa6eefb92bae"), VillageText.source("text.little_village_life.server.36a75b6a81cd")),
            "apicultrice", List.of(VillageText.source("text.little_village_life.server.8332d058b815"), VillageText.source("text.little_village_life.server.7d9cdd874ec9"), VillageText.source("text.little_village_life.server.1463d9589f8e"), VillageText.source("text.little_village_life.server.d0a06c21d900"), VillageText.source("text.little_village_life.server.8ca1f2cb2604"), VillageText.source("text.little_village_life.server.413bba9f6a15")),
            "prospecteur", List.of(VillageText.source("text.little_village_life.server.f08ffb36afaf"), VillageText.source("text.little_village_life.server.eca249252c0c"), VillageText.source("text.little_village_life.server.b19db6c2df17"), VillageText.source("text.little_village_life.server.bac161db7c19"), VillageText.source("text.little_village_life.server.e5d06295db49"), VillageText.source("text.little_village_life.server.d13ffb67bb19")),
            "cartographe", List.of(VillageText.source("text.little_village_life.server.a6a9077fcabf"), VillageText.source("text.little_village_life.server.82b76fc81265"), VillageText.source("text.little_village_life.server.26f1cd91848e"), VillageText.source("text.little_village_life.server.f765b1f4b03b"), VillageText.source("text.little_village_life.server.8f632a9800e5"), VillageText.source("text.little_village_life.server.b5dad78e2063")),
            "cuisinier", List.of(VillageText.source("text.little_village_life.server.a8a277c9aa4d"), VillageText.source("text.little_village_life.server.5e7696763cd4"), VillageText.source("text.little_village_life.server.3008799fee69"), VillageText.source("text.little_village_life.server.90a974573a01"), VillageText.source("text.little_village_life.server.d6793983715d"), VillageText.source("text.little_village_life.server.c25e824b9166")),
            "herboriste", List.of(VillageText.source("text.little_village_life.server.123f1249789e"), VillageText.source("text.little_village_life.server.7955aa744fd5"), VillageText.source("text.little_village_life.server.8e472e24c1de"), VillageText.source("text.little_village_life.server.eda97b6f73bf"), VillageText.source("text.little_village_life.server.6a7ac04230d8"), VillageText.source("text.little_village_life.server.189ab3c82fab")),
            "pecheur", List.of(VillageText.source("text.little_village_life.server.5ef289180777"), VillageText.source("text.little_village_life.server.4b10914ff404"), VillageText.source("text.little_village_life.server.ddb8d8933b78"), VillageText.source("text.little_village_life.server.2f756d2a55a8"), VillageText.source("text.little_village_life.server.61fcfa463904"), VillageText.source("text.little_village_life.server.008233b88cda"))
    );

/**
 * Uses the same nine roles as DIALOGUES, with four lines per role. List position matches the
 * season index chosen in greeting: 0 spring, 1 summer, 2 autumn, 3 winter. The seasonal lookup
 * depends on each list having all four entries.
 */
private static final Map<String, List<String>> SEASONAL = Map.of(
            "intendant", List.of(VillageText.source("text.little_village_life.server.b439c213e683"), VillageText.source("text.little_village_life.server.a6c81779ac0a"), VillageText.source("text.little_village_life.server.26a3f3fd127f"), VillageText.source("text.little_village_life.server.625e1ec24f9c")),
            "charpentier", List.of(VillageText.source("text.little_village_life.server.866964af3332"), VillageText.source("text.little_village_life.server.29743824077b"), VillageText.source("text.little_village_life.server.92bf18390e04"), VillageText.source("text.little_village_life.server.091277bf3a95")),
            "jardiniere", List.of(VillageText.source("text.little_village_life.server.a2ddfbf71008"), VillageText.source("text.little_village_life.server.baeddb1917c3"), VillageText.source("text.little_village_life.server.7ce2036c36e1"), VillageText.source("text.little_village_life.server.681405074ff1")),
            "apicultrice", List.of(VillageText.source("text.little_village_life.server.04d894813ac9"), VillageText.source("text.little_village_life.server.a3d6b59e7ecb"), VillageText.source("text.little_village_life.server.9f2b96430588"), VillageText.source("text.little_village_life.server.c7b0a74b9f6d")),
            "prospecteur", List.of(VillageText.source("text.little_village_life.server.196e791d035f"), VillageText.source("text.little_village_life.server.a3d050130382"), VillageText.source("text.little_village_life.server.fe553161252b"), VillageText.source("text.little_village_life.server.25b0d21658c0")),
            "cartographe", List.of(VillageText.source("text.little_village_life.server.169780af2db5"), VillageText.source("text.little_village_life.server.caba001736d3"), VillageText.source("text.little_village_life.server.de2f59329944"), VillageText.source("text.little_village_life.server.4877c88616a8")),
            "cuisinier", List.of(VillageText.source("text.little_village_life.server.8156d89f75ca"), VillageText.source("text.little_village_life.server.189c0c794aa3"), VillageText.source("text.little_village_life.server.fd71460db990"), VillageText.source("text.little_village_life.server.1c0fd925fac9")),
            "herboriste", List.of(VillageText.source("text.little_village_life.server.066d3204cb41"), VillageText.source("text.little_village_life.server.15481f876d59"), VillageText.source("text.little_village_life.server.a4496c80f8e3"), VillageText.source("text.little_village_life.server.4991e99a74cd")),
            "pecheur", List.of(VillageText.source("text.little_village_life.server.f71d3d30cc44"), VillageText.source("text.little_village_life.server.9ccb6cb88c5f"), VillageText.source("text.little_village_life.server.3e24cbadca85"), VillageText.source("text.little_village_life.server.2863c0fb0154"))
    );

    /**
     * For callers that have no season.
     */
    public static String greeting(String role, long day, int rank, int friendship) {
        // The empty season matches no case in the switch, so the index is -1 and the result always
        // comes from the regular rotation.
        return greeting(role, day, rank, friendship, "");
    }

    /**
     * season must not be null, because a switch on a null String throws NullPointerException. Any
     * value other than the four lowercase names behaves like having no season.
     */
    public static String greeting(String role, long day, int rank, int friendship, String season) {
        // An unknown role falls back to a one-element list. Its size of 1 makes the rotation below
        // always pick that single line.
        List<String> lines = DIALOGUES.getOrDefault(role, List.of(VillageText.source("text.little_village_life.server.064ef2dfd970")));
        // Stays null for roles missing from SEASONAL, which turns the seasonal branch off for
        // them.
        List<String> seasonal = SEASONAL.get(role);
        // -1 marks "no season" and is tested in the condition below.
        int index = switch (season) {
            case "spring" -> 0;
            case "summer" -> 1;
            case "autumn" -> 2;
            case "winter" -> 3;
            default -> -1;
        };
        // On alternate days a known season gives the seasonal line; otherwise rotate through the regular lines
        if (index >= 0 && seasonal != null && Math.floorMod(day + rank + friendship / 100, 2) == 0) {
            // index is at most 3, within each four-line seasonal list.
            return seasonal.get(index);
        }
        // Every 25 friendship points moves the rotation on by one line, and floorMod keeps the
        // index in range even for negative sums. Example: day 10, rank 2, friendship 130 gives 10
        // + 2 - 1 + 5 = 16, and floorMod(16, 6) is 4, the fifth regular line. Because of the -1,
        // day 0, rank 1 and friendship 0 start at the first line.
        return lines.get(Math.floorMod(day + rank - 1 + friendship / 25, lines.size()));
    }
}
