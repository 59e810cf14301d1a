/*
 * Keeps the whole village registry as one JSON ledger inside the world's saved data and refuses to
 * ever start empty over a save it cannot read. `get` loads the registry, or creates one only when
 * no registry file exists on disk. `load` checks that the ledger holds the required fields and an
 * accepted schema, then upgrades older entries in place. It flags the data for saving when
 * anything changed. Writes go through `m_77757_` and `atomicNbt`, which swap in a complete file so
 * the previous one stays intact until the new one is on disk.
 */
package fr.galvino.core;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import net.minecraft.SharedConstants;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.storage.LevelResource;

public final class VillageData extends SavedData {
    private static final Gson GSON = new Gson();
    public RegistryState state = new RegistryState();

    public static VillageData get(MinecraftServer server) {
        return server.m_129783_().m_8895_().m_164861_(VillageData::load, () -> {
            // The factory runs only when nothing could be loaded; if the registry file is
            // nonetheless present, throwing halts the server rather than replacing existing data
            // with a blank registry.
            if (Files.exists(server.m_129843_(LevelResource.f_78182_).resolve("data/little_village_life_registry.dat"))) {
                throw new IllegalStateException("Le registre existe mais ne peut pas être chargé : arrêt sans remise à zéro.");
            }
            return new VillageData();
        }, "little_village_life_registry");
    }

    static VillageData load(CompoundTag nbt) {
        String json;
        // The UTF-8 byte form is read first, then the plain string form; when neither key holds
        // its expected tag type, loading stops without touching the file.
        if (nbt.m_128425_("ledger_utf8", 7)) {
            json = new String(nbt.m_128463_("ledger_utf8"), StandardCharsets.UTF_8);
        } else if (nbt.m_128425_("ledger", 8)) {
            json = nbt.m_128461_("ledger");
        } else {
            throw new IllegalStateException("Le fichier du registre Boubous ne contient pas son journal. Sauvegarde conservée, aucune remise à zéro.");
        }
        if (json.isBlank()) {
            throw new IllegalStateException("Le journal Boubous est vide. Sauvegarde conservée ; restaurez une copie valide avant de poursuivre.");
        }
        JsonElement parsed = JsonParser.parseString(json);
        if (!parsed.isJsonObject()) {
            throw new IllegalStateException("Format du journal Boubous invalide.");
        }
        JsonObject root = parsed.getAsJsonObject();
        // Each of these five fields must be present and non-null, so a truncated ledger is refused
        // here instead of deserializing into a partial state.
        for (String field : List.of("schema", "villages", "research", "shipments", "inventoryTransfers")) {
            if (!root.has(field) || root.get(field).isJsonNull()) {
                throw new IllegalStateException("Journal Boubous incomplet : " + field + ". Aucune remise à zéro.");
            }
        }
        VillageData d = new VillageData();
        d.state = GSON.fromJson(root, RegistryState.class);
        // Only schema values 1 and 2 are accepted; a ledger that Gson turns into null is refused
        // the same way.
        if (d.state == null || (d.state.schema != 1 && d.state.schema != 2)) {
            throw new IllegalStateException("Registre Boubous invalide : sauvegarde conservée, aucune remise à zéro automatique.");
        }
        if (d.state.nativeBinTransfers == null) {
            d.state.nativeBinTransfers = new LinkedHashMap<>();
        }
        // Any upgrade below sets this flag so the upgraded state is written back on the next save.
        boolean migrated = false;
        // The raw JSON is inspected because, once deserialized, a missing `arrivalNotified` is
        // indistinguishable from false; delivered shipments saved before that field existed are
        // marked as already notified.
        if (root.get("shipments").isJsonObject()) {
            for (Map.Entry<String, JsonElement> old : root.getAsJsonObject("shipments").entrySet()) {
                RegistryState.Shipment shipment = d.state.shipments.get(old.getKey());
                if (shipment != null && shipment.status == RegistryState.Status.DELIVERED
                        && old.getValue().isJsonObject() && !old.getValue().getAsJsonObject().has("arrivalNotified")) {
                    shipment.arrivalNotified = true;
                    migrated = true;
                }
            }
        }
        // The same raw-JSON check applies to villages saved without `lastHarvestFestivalDay`,
        // which receive -1 instead of the deserialized default.
        for (Map.Entry<String, JsonElement> old : root.getAsJsonObject("villages").entrySet()) {
            RegistryState.Village village = d.state.villages.get(old.getKey());
            if (village != null && old.getValue().isJsonObject()
                    && !old.getValue().getAsJsonObject().has("lastHarvestFestivalDay")) {
                village.lastHarvestFestivalDay = -1L;
                migrated = true;
            }
        }
        // A missing completed set is created empty, but a missing claimed set is an error.
        // `addAll` reports true only when something new is added: claimed {a,b} with completed {a}
        // adds b and sets the flag, while completed {a,b} leaves it unchanged.
        for (RegistryState.Village village : d.state.villages.values()) {
            if (village.completedObjectives == null) {
                village.completedObjectives = new LinkedHashSet<>();
                migrated = true;
            }
            if (village.claimedObjectives == null) {
                throw new IllegalStateException("Registre Boubous invalide : objectifs personnels absents.");
            }
            migrated |= village.completedObjectives.addAll(village.claimedObjectives);
            for (RegistryState.Resident resident : village.residents.values()) {
                migrated |= VillageAffinity.migrate(resident);
            }
        }
        if (migrated) d.m_77762_();
        return d;
    }

    /**
     * The string ledger holds only a schema stub; read alone, it would fail the field check in
     * `load` at "villages", so only the byte ledger can restore the state.
     */
    @Override public CompoundTag m_7176_(CompoundTag nbt) {
        nbt.m_128405_("schema", 1);
        // Le journal réel est l'encodage UTF-8 de "ledger_utf8", lu en priorité au chargement.
        nbt.m_128359_("ledger", "{\"schema\":2}");
        nbt.m_128382_("ledger_utf8", GSON.toJson(state).getBytes(StandardCharsets.UTF_8));
        return nbt;
    }

    /**
     * Nothing is written unless the data is flagged. The payload is nested under "data" with the
     * current data version. The flag is cleared only after the atomic write succeeds, so a failed
     * write leaves it set and surfaces as an unchecked exception.
     */
    @Override public void m_77757_(File file) {
        if (!m_77764_()) return;
        CompoundTag root = new CompoundTag();
        root.m_128365_("data", m_7176_(new CompoundTag()));
        root.m_128405_("DataVersion", SharedConstants.m_183709_().m_183476_().m_193006_());
        try {
            atomicNbt(root, file.toPath());
            m_77760_(false);
        } catch (IOException e) {
            throw new UncheckedIOException("Échec du journal Boubous ; aucune remise a zéro", e);
        }
    }

    /**
     * Flags the data first so the gate in `m_77757_` passes, then writes immediately to the same
     * path that `get` checks.
     */
    public void flush(MinecraftServer server) {
        m_77762_();
        m_77757_(server.m_129843_(LevelResource.f_78182_).resolve("data/little_village_life_registry.dat").toFile());
    }

    /**
     * The temporary file is created beside the target so the move stays on one filesystem and can
     * be atomic. `force(true)` puts its bytes on disk before the rename. After a successful move,
     * the `finally` delete finds nothing; after a failure, it removes the partial file and leaves
     * the target untouched.
     */
    public static void atomicNbt(CompoundTag tag, Path target) throws IOException {
        Files.createDirectories(target.getParent());
        Path temp = Files.createTempFile(target.getParent(), target.getFileName().toString(), ".pending");
        try {
            NbtIo.m_128944_(tag, temp.toFile());
            try (FileChannel channel = FileChannel.open(temp, StandardOpenOption.WRITE)) { channel.force(true); }
            Files.move(temp, target, StandardCopyOption.ATOMIC_MOVE, StandardCopyOption.REPLACE_EXISTING);
        } finally {
            Files.deleteIfExists(temp);
        }
    }
}
