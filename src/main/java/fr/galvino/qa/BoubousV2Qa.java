/*
 * Runs server QA fixture helpers from BoubousServerQa, but only after guard confirms an opted-in
 * dedicated server in the expected isolated directory. The PLAYERS map is the shared state. Login
 * adds a fixture session to it and logout removes it. Counter, currentDialogSession and logout
 * accept only the exact player instance that login returned, so login must come first.
 * currentDialogSession reads private dialog state by reflection, and parseSequence checks whether
 * JSON maps to a usable DialogSequence.
 */
package fr.galvino.qa;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import fr.galvino.core.ResidentDialogs;
import fr.galvino.core.ResidentSessions;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.dedicated.DedicatedServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.server.ServerLifecycleHooks;

import top.yourzi.dialog.model.DialogSequence;

public final class BoubousV2Qa {
    private static final Path QA_SUFFIX = Path.of("work", "v2-refonte", "qa-server");
    private static final String QA_MARKER = "BOUBOUS_V2_ISOLATED_FIXTURE";
    /**
     * Keyed by player UUID. Only login adds entries and only logout removes them, so guard treats
     * any online player missing here as foreign.
     */
    private static final Map<UUID, BoubousServerQa.TestSession> PLAYERS = new HashMap<>();

    /**
     * Checks three things in turn: the boubous.qa.server system property with a DedicatedServer
     * whose m_18695_() is true, then the directory and marker file, then the online players. Any
     * failure throws IllegalStateException, and a server with no players passes the last check.
     */
    private static void guard(MinecraftServer server) {
        if (!Boolean.getBoolean("boubous.qa.server")
                || !(server instanceof DedicatedServer) || !server.m_18695_())
            throw new IllegalStateException("V2 QA requires its dedicated opt-in server thread.");
        try {
            // toRealPath resolves symlinks before the check. endsWith compares whole path
            // elements, so a directory such as "xqa-server" does not match.
            Path root = server.m_6237_().getCanonicalFile().toPath().toRealPath();
            if (!root.endsWith(QA_SUFFIX)) {
                throw new IllegalStateException("V2 QA refuses this server directory.");
            }
            Path marker = root.resolve(".boubous-v2-fixture");
            // The marker must not be a symlink and must be at most 128 bytes before it is read.
            // Surrounding whitespace is stripped, so a trailing newline still matches.
            if (!Files.isRegularFile(marker, LinkOption.NOFOLLOW_LINKS)
                    || Files.size(marker) > 128
                    || !QA_MARKER.equals(Files.readString(marker, StandardCharsets.UTF_8).strip())) {
                throw new IllegalStateException("V2 QA requires its explicit isolated-fixture marker.");
            }
        } catch (IOException e) {
            throw new IllegalStateException("Cannot verify the isolated V2 QA directory.", e);
        }
        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            if (!PLAYERS.containsKey(player.m_20148_()))
                throw new IllegalStateException("V2 QA refuses a server containing a non-fixture player.");
        }
    }

    public static ServerPlayer login(MinecraftServer server, UUID id, String name,
            BlockPos pos) {
        guard(server);
        // Rejects an id that is already tracked or that m_11259_ already finds online.
        if (PLAYERS.containsKey(id) || server.m_6846_().m_11259_(id) != null)
            throw new IllegalStateException("Fixture player already present.");
        BoubousServerQa.TestSession session =
                BoubousServerQa.login(server, id, name, pos);
        PLAYERS.put(id, session);
        return session.player();
    }

    public static void logout(MinecraftServer server, ServerPlayer player) {
        guard(server);
        BoubousServerQa.TestSession session = requirePlayer(player);
        // The finally block drops the entry even if the inner logout throws, so the same id can
        // log in again.
        try {
            BoubousServerQa.logout(server, session);
        } finally {
            PLAYERS.remove(player.m_20148_());
        }
    }

    public static void platform(ServerLevel level, BlockPos pos) {
        guard(level.m_7654_());
        BoubousServerQa.makePlatform(level, pos);
    }

    public static void counter(ServerPlayer player, BlockPos pos) {
        guard(player.f_8924_);
        requirePlayer(player);
        BoubousServerQa.counter(player, pos);
    }

    public static ResidentSessions.Session currentDialogSession(ServerPlayer player) {
        guard(player.f_8924_);
        requirePlayer(player);
        try {
            // Reads the static SESSIONS field, then its private sessions map. Renaming either
            // field fails here at runtime. Returns null when the player has no session.
            Field field = ResidentDialogs.class.getDeclaredField("SESSIONS");
            field.setAccessible(true);
            Field values = ResidentSessions.class.getDeclaredField("sessions");
            values.setAccessible(true);
            @SuppressWarnings("unchecked")
            Map<UUID, ResidentSessions.Session> sessions =
                    (Map<UUID, ResidentSessions.Session>) values.get(field.get(null));
            return sessions.get(player.m_20148_());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot inspect the QA dialog session.", e);
        }
    }

    public static boolean parseSequence(JsonObject json) {
        guard(ServerLifecycleHooks.getCurrentServer());
        DialogSequence sequence =
                new Gson().fromJson(json, DialogSequence.class);
        // Returns false when Gson produces null or a sequence without a first entry.
        return sequence != null && sequence.getFirstEntry() != null;
    }

    private static BoubousServerQa.TestSession requirePlayer(ServerPlayer player) {
        BoubousServerQa.TestSession session = PLAYERS.get(player.m_20148_());
        // Compares by identity, so a different object that carries a registered UUID is rejected.
        if (session == null || session.player() != player)
            throw new IllegalStateException("Not this fixture's canonical player.");
        return session;
    }
}
