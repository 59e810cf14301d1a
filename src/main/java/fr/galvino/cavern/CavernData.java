/*
 * Keeps one Run per player UUID, plus a counter for the next unused cavern slot, and converts both
 * to and from a CompoundTag with schema 1. get obtains the instance from the server, using load
 * for stored data and refusing to start empty when the file already exists. run hands out slots by
 * incrementing nextSlot, so this class never gives one slot to two owners. load rejects tags whose
 * slots, floors, masks or owners break those rules, and m_77757_ writes the tag under "data"
 * through VillageData.atomicNbt.
 */
package fr.galvino.cavern;

import fr.galvino.core.VillageData;
import fr.galvino.core.VillageText;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.SharedConstants;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.storage.LevelResource;

/** Persists each player's cavern run and the next free cavern slot. */
public final class CavernData extends SavedData {
    /**
     * Base name of the saved file; get and flush both resolve it as
     * data/little_village_life_cavern.dat.
     */
    private static final String FILE_NAME = "little_village_life_cavern";

    /**
     * Keyed by owner, so a player holds at most one run; LinkedHashMap keeps insertion order,
     * which is the order runs are written to the list.
     */
    public final Map<UUID, Run> runs = new LinkedHashMap<>();
    /**
     * Slots below this value are handed out; load keeps it between 0 and MAX_SLOTS.
     */
    public int nextSlot;

    /**
     * Floor and both masks use floor numbers 1..FLOORS, with bit n of a mask standing for floor n.
     */
    public static final class Run {
        public UUID owner;
        public int slot;
        public long day = -1;
        public int floor = 1;
        public int generatedMask;
        public int spawnedMask;
        public String entranceDimension = "";
        public int entranceX;
        public int entranceY;
        public int entranceZ;

        Run(UUID owner, int slot) {
            this.owner = owner;
            this.slot = slot;
        }

        /**
         * For example, generated(3) tests 1 << 3 = 8, so a generatedMask of 0b1010 (floors 1 and
         * 3) returns true.
         */
        public boolean generated(int level) {
            return (generatedMask & (1 << level)) != 0;
        }

        public boolean spawned(int level) {
            return (spawnedMask & (1 << level)) != 0;
        }
    }

    public static CavernData get(MinecraftServer server) {
        return server.m_129783_().m_8895_().m_164861_(
                CavernData::load,
                () -> {
                    Path savedFile = server.m_129843_(LevelResource.f_78182_)
                            .resolve("data/" + FILE_NAME + ".dat");
                    if (Files.exists(savedFile)) {
                        throw new IllegalStateException(
                                VillageText.source("text.little_village_life.server.4652b9de35a4")
                        );
                    }
                    return new CavernData();
                },
                FILE_NAME
        );
    }

    /**
     * Returns the existing run if there is one; otherwise it allocates a new run and calls
     * m_77762_. Once all MAX_SLOTS slots are used, new owners get an exception, while existing
     * owners still get their runs.
     */
    public Run run(UUID owner) {
        Run existing = runs.get(owner);
        if (existing != null) return existing;
        if (nextSlot >= CavernLayout.MAX_SLOTS) {
            throw new IllegalStateException(VillageText.source("text.little_village_life.server.9d81aabcc5f8"));
        }
        // Post-increment: with nextSlot 5, the run takes slot 5 and nextSlot becomes 6.
        Run created = new Run(owner, nextSlot++);
        runs.put(owner, created);
        m_77762_();
        return created;
    }

    static CavernData load(CompoundTag tag) {
        // 9 = list tag, 3 = int tag
        if (tag.m_128451_("schema") != 1
                || !tag.m_128425_("runs", 9)
                || !tag.m_128425_("nextSlot", 3)) {
            throw new IllegalStateException(VillageText.source("text.little_village_life.server.c9121107ac4e"));
        }
        CavernData data = new CavernData();
        data.nextSlot = tag.m_128451_("nextSlot");
        if (data.nextSlot < 0 || data.nextSlot > CavernLayout.MAX_SLOTS) {
            throw new IllegalStateException(VillageText.source("text.little_village_life.server.1462bae929d0"));
        }
        // 10 = compound tag
        ListTag list = tag.m_128437_("runs", 10);
        // One flag per allocated slot catches two runs sharing a slot; with nextSlot 0 the array
        // is empty, so any stored run fails the slot check.
        boolean[] seenSlots = new boolean[data.nextSlot];
        for (Tag tagValue : list) {
            CompoundTag saved = (CompoundTag) tagValue;
            UUID owner;
            // Any RuntimeException from reading the UUID becomes an IllegalStateException, with
            // the original kept as the cause.
            try {
                owner = saved.m_128342_("owner");
            } catch (RuntimeException invalid) {
                throw new IllegalStateException(
                        VillageText.source("text.little_village_life.server.ed00c37f55e7"),
                        invalid
                );
            }
            // With FLOORS 8 the allowed mask is ((1 << 8) - 1) << 1 = 0x1FE, so generatedMask
            // 0b110 passes and 0b1 fails; spawnedMask must also be a subset of generatedMask.
            int slot = saved.m_128451_("slot");
            int floor = saved.m_128451_("floor");
            int generatedMask = saved.m_128451_("generatedMask");
            int spawnedMask = saved.m_128451_("spawnedMask");
            // Floors are numbered from 1, so only bits 1..FLOORS may be set.
            if (slot < 0
                    || slot >= data.nextSlot
                    || seenSlots[slot]
                    || floor < 1
                    || floor > CavernLayout.FLOORS
                    || (generatedMask & ~(((1 << CavernLayout.FLOORS) - 1) << 1)) != 0
                    || (spawnedMask & ~generatedMask) != 0
                    || data.runs.containsKey(owner)) {
                throw new IllegalStateException(VillageText.source("text.little_village_life.server.65c7f990fcfe"));
            }
            seenSlots[slot] = true;
            Run run = new Run(owner, slot);
            // day and the entrance fields are copied without range checks.
            run.day = saved.m_128454_("day");
            run.floor = floor;
            run.generatedMask = generatedMask;
            run.spawnedMask = spawnedMask;
            run.entranceDimension = saved.m_128461_("entranceDimension");
            run.entranceX = saved.m_128451_("entranceX");
            run.entranceY = saved.m_128451_("entranceY");
            run.entranceZ = saved.m_128451_("entranceZ");
            data.runs.put(owner, run);
        }
        return data;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        // Uses the schema number and key names that load requires.
        tag.m_128405_("schema", 1);
        tag.m_128405_("nextSlot", nextSlot);
        ListTag list = new ListTag();
        for (Run run : runs.values()) {
            CompoundTag saved = new CompoundTag();
            saved.m_128362_("owner", run.owner);
            saved.m_128405_("slot", run.slot);
            saved.m_128356_("day", run.day);
            saved.m_128405_("floor", run.floor);
            saved.m_128405_("generatedMask", run.generatedMask);
            saved.m_128405_("spawnedMask", run.spawnedMask);
            saved.m_128359_("entranceDimension", run.entranceDimension);
            saved.m_128405_("entranceX", run.entranceX);
            saved.m_128405_("entranceY", run.entranceY);
            saved.m_128405_("entranceZ", run.entranceZ);
            list.add(saved);
        }
        tag.m_128365_("runs", list);
        return tag;
    }

    @Override
    public void m_77757_(File file) {
        // Writes nothing when m_77764_() is false. An IOException skips m_77760_(false) and is
        // rethrown unchecked.
        if (!m_77764_()) return;
        CompoundTag root = new CompoundTag();
        root.m_128365_("data", m_7176_(new CompoundTag()));
        root.m_128405_("DataVersion", SharedConstants.m_183709_().m_183476_().m_193006_());
        try {
            VillageData.atomicNbt(root, file.toPath());
            m_77760_(false);
        } catch (IOException error) {
            throw new UncheckedIOException(VillageText.source("text.little_village_life.server.2f6bd911fdc1"), error);
        }
    }

    public void flush(MinecraftServer server) {
        // Calls m_77762_ before m_77757_, which writes to the same path that get checks for.
        m_77762_();
        m_77757_(server.m_129843_(LevelResource.f_78182_).resolve("data/" + FILE_NAME + ".dat").toFile());
    }
}
