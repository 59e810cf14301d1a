/*
 * Decides whether a village can hold a once-per-day stock-consuming event and carries it out.
 * status() walks an ordered chain of checks and returns the first failing message or the ready
 * text; ready() compares against that ready text. celebrate() plans allocations from village stock
 * for the BASKET, snapshots every field it will touch, then takes stock, adds REWARD coins and
 * FRIENDSHIP to two residents, logs and flushes. If anything throws after mutation begins,
 * persisted() reads the saved registry back to choose between keeping the change, rolling back in
 * memory, or failing without rollback.
 */
package fr.galvino.core;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.nbt.NbtIo;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraftforge.common.util.FakePlayer;

public final class HarvestFestival {
    /**
     * An item id, its display label and the number of units required.
     */
    public record Need(String item, String label, int count) {
    }

    /**
     * Units to take from one stock entry, planned before any stock is changed.
     */
    private record Allocation(String stockId, int count) {
    }

    /**
     * A resident reference plus the two values restored on rollback.
     */
    private record ResidentBefore(RegistryState.Resident resident, int friendship, int affinityVersion) {
    }

    public static final List<Need> BASKET = List.of(
            new Need("minecraft:wheat", VillageText.source("text.little_village_life.server.defa352f1516"), 8),
            new Need("minecraft:carrot", VillageText.source("text.little_village_life.server.6492fbf1015c"), 8),
            new Need("minecraft:pumpkin", VillageText.source("text.little_village_life.server.dc7b444cad02"), 2));
    public static final int REWARD = 40;
    private static final int FRIENDSHIP = 10;

    private HarvestFestival() {
    }

    /**
     * floorDiv keeps negative values on the lower day: 47999 gives 1, and -1 gives -1.
     */
    public static long day(ServerPlayer player) {
        return Math.floorDiv(player.f_8924_.m_129783_().m_46468_(), 24000L);
    }

    /**
     * Sums each matching entry's count minus its reserve, floored at 0 per entry, so an
     * over-reserved entry does not cancel out another entry's surplus.
     */
    public static int available(RegistryState.Village village, String item) {
        return village.stock.values().stream().filter(s -> item.equals(s.item))
                .mapToInt(s -> Math.max(0, s.count - s.reserve)).sum();
    }

    /**
     * The checks run in a fixed order and the first failure wins, so the caller sees only one
     * reason at a time.
     */
    public static String status(ServerPlayer player, RegistryState.Village village) {
        if (player instanceof FakePlayer || player.m_5833_()) {
            return VillageText.source("text.little_village_life.server.713c82d46179");
        }
        if (village.needsNaming || !village.buildings.containsValue("comptoir")) {
            return VillageText.source("text.little_village_life.server.4ea868fea831");
        }
        if (player.m_284548_() != player.f_8924_.m_129783_()
                || !player.m_9236_().m_46472_().m_135782_().toString().equals(village.dimension)
                || player.m_20275_(village.x + .5D, village.y + .5D, village.z + .5D) > 1024.0D) {
            return VillageText.source("text.little_village_life.server.462618bbc7a4");
        }
        if (!"autumn".equals(SeasonalSeedCatalog.currentSeason(player.f_8924_.m_129783_()))) {
            return VillageText.source("text.little_village_life.server.d8de05ce72cb");
        }
        // floorMod maps the value into 0..23999, and only the window 12000 to 22999 passes.
        long time = Math.floorMod(player.f_8924_.m_129783_().m_46468_(), 24000L);
        if (time < 12000L || time >= 23000L) {
            return VillageText.source("text.little_village_life.server.94ec90136e0b");
        }
        if (!village.residents.containsKey("jardiniere") || !village.residents.containsKey("cuisinier")) {
            return VillageText.source("text.little_village_life.server.a6d27917d238");
        }
        // Both roles must be present, not pending and at native version 2 or higher.
        if (village.residents.get("jardiniere").nativePending
                || village.residents.get("cuisinier").nativePending
                || village.residents.get("jardiniere").nativeVersion < 2
                || village.residents.get("cuisinier").nativeVersion < 2) {
            return VillageText.source("text.little_village_life.server.f239ff841d16");
        }
        // Refused when the current day is not later than the last recorded one, which allows at
        // most one event per day value.
        if (day(player) <= village.lastHarvestFestivalDay) {
            return VillageText.source("text.little_village_life.server.82bebd49d21b");
        }
        for (Need need : BASKET) {
            if (available(village, need.item()) < need.count()) {
                return VillageText.source("text.little_village_life.server.364497a4fc5a") + need.label() + " "
                        + available(village, need.item()) + "/" + need.count()
                        + VillageText.source("text.little_village_life.server.17e0f360a3c3");
            }
        }
        // 999999960 + REWARD is exactly 1,000,000,000, so the coin total never exceeds that after
        // the reward.
        if (village.coins > 999999960L) {
            return VillageText.source("text.little_village_life.server.d8074425aa8d");
        }
        // Blocks the increment that would overflow the festival count.
        if (village.harvestFestivals == Integer.MAX_VALUE) {
            return VillageText.source("text.little_village_life.server.efb9cf629e51");
        }
        return VillageText.source("text.little_village_life.server.7e7af3ced115");
    }

    /**
     * Depends on no other status message equalling the ready text.
     */
    public static boolean ready(ServerPlayer player, RegistryState.Village village) {
        return status(player, village).equals(VillageText.source("text.little_village_life.server.7e7af3ced115"));
    }

    public static void celebrate(ServerPlayer player) {
        VillageData saved = BoubousCore.data(player);
        RegistryState state = saved.state;
        String villageOwner = BoubousCore.owner(player);
        RegistryState.Village village = state.require(villageOwner);
        RegistryState.check(ready(player, village), status(player, village));
        List<Allocation> allocations = new ArrayList<>();
        // Greedy allocation in stock map order takes each entry's unreserved surplus until the
        // need is met. For example, 8 needed from entries with 5 and 6 spare takes 5, then 3.
        // Nothing is mutated yet, so a shortfall leaves state untouched.
        for (Need need : BASKET) {
            int left = need.count();
            for (RegistryState.Stock stock : village.stock.values()) {
                if (left == 0) {
                    break;
                }
                if (!need.item().equals(stock.item)) {
                    continue;
                }
                int amount = Math.min(left, Math.max(0, stock.count - stock.reserve));
                if (amount > 0) {
                    allocations.add(new Allocation(stock.id, amount));
                    left -= amount;
                }
            }
            RegistryState.check(left == 0, VillageText.source("text.little_village_life.server.ea158ae70e2e"));
        }
        long today = day(player);
        // The day is checked again just before mutation begins.
        RegistryState.check(today > village.lastHarvestFestivalDay, VillageText.source("text.little_village_life.server.4e88e885dc7d"));
        // The map copy shares the Stock objects, so the counts of the allocated entries are saved
        // separately in countsBefore.
        Map<String, RegistryState.Stock> stockBefore = new LinkedHashMap<>(village.stock);
        Map<String, Integer> countsBefore = new LinkedHashMap<>();
        for (Allocation allocation : allocations) {
            countsBefore.put(allocation.stockId(), village.stock.get(allocation.stockId()).count);
        }
        long coinsBefore = village.coins;
        long dayBefore = village.lastHarvestFestivalDay;
        int festivalsBefore = village.harvestFestivals;
        Set<String> claimsBefore = new LinkedHashSet<>(village.claimedObjectives);
        List<String> auditBefore = new ArrayList<>(state.audit);
        List<ResidentBefore> residentsBefore = new ArrayList<>();
        for (String role : List.of("jardiniere", "cuisinier")) {
            RegistryState.Resident resident = village.residents.get(role);
            residentsBefore.add(new ResidentBefore(resident, resident.friendship, resident.affinityVersion));
        }
        // Distinguishes a failure before the flush, which rolls back without reading the file,
        // from one during or after it.
        boolean flushAttempted = false;
        try {
            for (Allocation allocation : allocations) {
                state.takeStock(villageOwner, allocation.stockId(), allocation.count(), true);
            }
            village.lastHarvestFestivalDay = today;
            village.harvestFestivals++;
            village.coins += REWARD;
            for (ResidentBefore before : residentsBefore) {
                RegistryState.Resident resident = before.resident();
                // Migration runs before friendship is added, and the new value is capped at
                // VillageAffinity.MAX.
                VillageAffinity.migrate(resident);
                resident.friendship = Math.min(VillageAffinity.MAX,
                        resident.friendship + FRIENDSHIP);
                VillageAffinity.claimFiveHearts(village, resident);
            }
            state.log(VillageText.source("text.little_village_life.server.d822b7cbd7a4") + village.name + VillageText.source("text.little_village_life.server.f844dfc2a4f5") + today + VillageText.source("text.little_village_life.server.5c210843c378"));
            flushAttempted = true;
            saved.flush(player.f_8924_);
        } catch (RuntimeException failure) {
            // TRUE keeps the changes and logs a warning; null warns the player and throws
            // IllegalStateException with no rollback; FALSE restores the snapshot.
            Boolean committed = flushAttempted
                    ? persisted(player, villageOwner, today, village.harvestFestivals) : Boolean.FALSE;
            if (!Boolean.TRUE.equals(committed)) {
                if (committed == null) {
                    player.f_8906_.m_9942_(VillageText.component(VillageText.source("text.little_village_life.server.22b8d4505a65")));
                    throw new IllegalStateException(VillageText.source("text.little_village_life.server.ad5caa25d3ae"), failure);
                }
                // Rebuilds the stock map from the snapshot, which brings back removed entries,
                // drops added ones and restores the allocated counts.
                village.stock.clear();
                for (Map.Entry<String, RegistryState.Stock> old : stockBefore.entrySet()) {
                    Integer count = countsBefore.get(old.getKey());
                    if (count != null) {
                        old.getValue().count = count;
                    }
                    village.stock.put(old.getKey(), old.getValue());
                }
                village.coins = coinsBefore;
                village.lastHarvestFestivalDay = dayBefore;
                village.harvestFestivals = festivalsBefore;
                village.claimedObjectives.clear();
                village.claimedObjectives.addAll(claimsBefore);
                for (ResidentBefore before : residentsBefore) {
                    before.resident().friendship = before.friendship();
                    before.resident().affinityVersion = before.affinityVersion();
                }
                // The audit list is restored too, which removes the log line added above.
                state.audit.clear();
                state.audit.addAll(auditBefore);
                saved.m_77762_();
                throw new IllegalArgumentException(VillageText.source("text.little_village_life.server.08a51128f4c7"), failure);
            }
            BoubousCore.LOG.warn("Gathering saved despite a disk response error; single settlement preserved", failure);
        }
        // Reached after success or after a failed flush that the file shows was saved.
        Residents.syncLife(player);
        JournalNetwork.sendSnapshot(player);
        BoubousCore.tell(player, VillageText.source("text.little_village_life.server.75bdd5c37901"));
        BoubousCore.tell(player, VillageText.source("text.little_village_life.server.363cf6bdfff2"));
        BoubousCore.tell(player, VillageText.source("text.little_village_life.server.41854fd37a47") + REWARD + VillageText.source("text.little_village_life.server.97ba65d4b6cf") + FRIENDSHIP + VillageText.source("text.little_village_life.server.c181c0707156"));
        BoubousCore.tell(player, VillageText.source("text.little_village_life.server.7b865a5413af"));
    }

    /**
     * A tri-state result: TRUE when the file shows today's day and the expected count, FALSE when
     * the file is absent or differs, and null when it cannot be read.
     */
    private static Boolean persisted(ServerPlayer player, String owner, long day, int expectedCount) {
        try {
            Path path = player.f_8924_.m_129843_(LevelResource.f_78182_).resolve("data/little_village_life_registry.dat");
            if (!Files.isRegularFile(path)) {
                return false;
            }
            // Only the day and the festival count are compared; stock, coins and friendship on
            // disk are not checked.
            RegistryState.Village disk = VillageData.load(NbtIo.m_128937_(path.toFile()).m_128469_("data")).state.villages.get(owner);
            return disk != null && disk.lastHarvestFestivalDay == day && disk.harvestFestivals == expectedCount;
        } catch (Exception unreadable) {
            BoubousCore.LOG.error("Unable to verify the register after a failed save", unreadable);
            return null;
        }
    }
}
