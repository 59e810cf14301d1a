/*
 * Tracks one pending dialog session per player: open issues a random token, an expiry and the
 * allowed choices, and consume accepts a matching three-part command once, then removes the
 * session. Reopening replaces the earlier session.
 */
package fr.galvino.core;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public final class ResidentSessions {
    public record Session(
        UUID player,
        String role,
        String token,
        long expiry,
        Set<String> choices,
        boolean remote
    ) {}

    private final Map<UUID, Session> sessions = new HashMap<>();

    public Session open(
        UUID player,
        String role,
        long now,
        Collection<String> choices,
        boolean remote
    ) {
        // With now 1000 the expiry is 3400, and consume still accepts at now 3400.
        Session value = new Session(
            player,
            role,
            UUID.randomUUID().toString(),
            now + 2_400L,
            Set.copyOf(choices),
            remote
        );
        sessions.put(player, value);
        return value;
    }

    public Session consume(UUID player, String command, long now) {
        if (command == null || command.length() > 180) return null;
        // A limit of -1 keeps trailing empty parts, so a command ending in a space yields an empty
        // choice.
        String[] args = command.split(" ", -1);
        if (args.length != 3 || !args[0].equals("little_village_life_dialog")) return null;
        Session s = sessions.get(player);
        if (
            s == null
            || now > s.expiry
            || !s.token.equals(args[1])
            || !s.choices.contains(args[2])
        ) {
            return null;
        }
        // Only a successful match removes the session; failed attempts leave it usable.
        sessions.remove(player);
        return s;
    }

    public static String action(String command) {
        // With no space, lastIndexOf gives -1, so the whole command is returned.
        return command.substring(command.lastIndexOf(' ') + 1);
    }

    public void close(UUID player) {
        sessions.remove(player);
    }

    public void clear() {
        sessions.clear();
    }
}
