/*
 * Builds the travel plan between two villages and turns plans and shipments into display text.
 * plan measures the horizontal distance between the village coordinates, treats a pair in the same
 * dimension within 384 blocks as local, and allows a non-local route only when relaysReady holds.
 * It also derives a travel time in ticks. mode and status read a shipment's fields, together with
 * a Plan or the current clock, to pick localized strings, and duration formats the tick counts
 * they show.
 */
package fr.galvino.core;

/**
 * Présentation et estimation des routes du réseau.
 */
public final class RoutePresentation {
    private RoutePresentation() {}

    public record Plan(
            boolean local, boolean allowed, int distance, long travelTicks, String mode, String requirement) {}

    /**
     * Both ends must hold the "routes" license and own at least one building whose value is
     * "relais"; one prepared village is not enough.
     */
    static boolean relaysReady(RegistryState.Village source, RegistryState.Village target) {
        return source.licenses.contains("routes") && target.licenses.contains("routes")
                && source.buildings.containsValue("relais") && target.buildings.containsValue("relais");
    }

    public static Plan plan(RegistryState.Village source, RegistryState.Village target) {
        // Uses only x and z, and compares coordinates even when the villages are in different
        // dimensions; the dimension check matters only for the local flag.
        double exactDistance = Math.hypot((double) source.x - target.x, (double) source.z - target.z);
        // Rounds to the nearest block and clamps huge distances to Integer.MAX_VALUE before the
        // int cast.
        int distance = (int) Math.min(Integer.MAX_VALUE, Math.round(exactDistance));
        boolean local = source.dimension.equals(target.dimension)
                && exactDistance <= 384.0;
        boolean relays = relaysReady(source, target);
        // Travel time is 1200 ticks plus 8 per whole block, capped at 12000. For example, 500
        // blocks gives 1200 + 4000 = 5200 ticks, and from 1350 blocks on the cap applies.
        long ticks = Math.min(12000L, 1200L + ((long) exactDistance) * 8L);
        // The time is computed even when the route is not allowed; callers must check allowed
        // themselves.
        boolean allowed = local || relays;
        // The mode and requirement texts depend only on local, not on whether relays are ready.
        return new Plan(local, allowed, distance, ticks,
                local ? VillageText.source("text.little_village_life.server.beeffb553a91") : VillageText.source("text.little_village_life.server.af37fc5a3524"),
                local
                        ? VillageText.source("text.little_village_life.server.2e8262c3668a")
                        : VillageText.source("text.little_village_life.server.2fa0a44d28d2"));
    }

    public static String duration(long ticks) {
        // Rounds up to whole seconds and never goes below zero. For example, 1250 ticks gives 1269
        // / 20 = 63 s, shown as "1 min 3 s", and a past-due negative count shows "0 s".
        long seconds = Math.max(0, (ticks + 19) / 20);
        return seconds >= 60 ? (seconds / 60) + " min " + (seconds % 60) + " s" : seconds + " s";
    }

    /**
     * An offered shipment shows the plan's mode. After that, a physical route reuses the local
     * mode text, and a relay fallback or a local plan uses a third text; any other case uses the
     * non-local text.
     */
    public static String mode(RegistryState.Shipment shipment, RoutePresentation.Plan plan) {
        if (shipment.status == RegistryState.Status.OFFERED) return plan.mode();
        if (shipment.physicalRoute) return VillageText.source("text.little_village_life.server.beeffb553a91");
        return shipment.relayFallback || plan.local()
                ? VillageText.source("text.little_village_life.server.36d517de226c")
                : VillageText.source("text.little_village_life.server.af37fc5a3524");
    }

    public static String status(RegistryState.Shipment shipment, long clock) {
        return switch (shipment.status) {
            case OFFERED -> VillageText.source("text.little_village_life.server.d3ba830cd620");
            // The concatenation with the remaining time binds only to the non-physical branch, so
            // physical routes show just their blocked or moving text.
            case IN_TRANSIT -> shipment.physicalRoute
                    ? (shipment.routeBlocked ? VillageText.source("text.little_village_life.server.176c446d27fc") : VillageText.source("text.little_village_life.server.6cc532b2e618"))
                    : (clock - shipment.depart < 600
                            ? VillageText.source("text.little_village_life.server.72bffe7f5fcc")
                            : VillageText.source("text.little_village_life.server.ff14dc0038e3")) + VillageText.source("text.little_village_life.server.ed76dfd7b7be") + duration(shipment.due - clock) + ".";
            case WAITING -> VillageText.source("text.little_village_life.server.39f57861c035");
            case DELIVERED -> VillageText.source("text.little_village_life.server.1fd5f4aad4a4");
            case CANCELLED -> VillageText.source("text.little_village_life.server.feeac8c747df");
        };
    }
}
