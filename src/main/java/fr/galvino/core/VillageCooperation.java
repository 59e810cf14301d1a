/*
 * Keeps village membership and timed invitations in two plain collections: memberOf maps each
 * member to the owner they belong to, and invitations holds sent invites stamped with the game
 * clock. The lookups read only memberOf. Each change hands its condition to RegistryState.check
 * along with a translated error key. Invitations expire by comparing the caller's clock with their
 * send time, so every call that filters or prunes them needs the current clock.
 */
package fr.galvino.core;

import static fr.galvino.core.RegistryState.check;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * Who lives in whose village. A player who is nobody's member is the mayor of their own village.
 * Stored with the registry by Gson, so it keeps plain fields.
 */
public final class VillageCooperation {
    /** An invitation stays valid for one game day after it is sent. */
    private static final long INVITATION_TICKS = 24_000L;

    /**
     * One sent invitation: owner and invitee are player ids, and sent is the clock value at
     * sending, later compared in valid.
     */
    public static final class Invitation {
        public String owner, invitee;
        public long sent;
    }

    /** Member id to the id of the village owner they act for. */
    public Map<String, String> memberOf = new LinkedHashMap<>();
    /**
     * Expired entries stay here until invite prunes them; pendingFor and pendingFrom only filter
     * them out.
     */
    public List<Invitation> invitations = new ArrayList<>();

    /**
     * A player with no entry is their own owner; with memberOf {B→A}, owner(B) is A and owner(A)
     * is A.
     */
    public String owner(String playerId) {
        return memberOf.getOrDefault(playerId, playerId);
    }

    public boolean isMayor(String playerId) {
        return !memberOf.containsKey(playerId);
    }

    /**
     * Scans every entry, in the map's insertion order; the result is empty for a player whom
     * nobody has joined.
     */
    public List<String> members(String ownerId) {
        List<String> members = new ArrayList<>();
        for (Map.Entry<String, String> entry : memberOf.entrySet()) {
            if (entry.getValue().equals(ownerId)) members.add(entry.getKey());
        }
        return members;
    }

    public List<Invitation> pendingFor(String inviteeId, long clock) {
        return invitations.stream().filter(i -> i.invitee.equals(inviteeId) && valid(i, clock)).toList();
    }

    /**
     * Keyed by the sender rather than the invitee; like pendingFor, it skips expired invitations
     * without removing them.
     */
    public List<Invitation> pendingFrom(String ownerId, long clock) {
        return invitations.stream().filter(i -> i.owner.equals(ownerId) && valid(i, clock)).toList();
    }

    /**
     * The owner must be a mayor with a village, and the invitee a mayor with no members of their
     * own, so nobody who heads a group is invited.
     */
    public void invite(String owner, String invitee, long clock, Set<String> villageOwners) {
        check(!owner.equals(invitee), error("invalid_player"));
        check(isMayor(owner), error("mayor_only"));
        check(villageOwners.contains(owner), error("no_village"));
        check(isMayor(invitee), error("leave_first"));
        check(members(invitee).isEmpty(), error("has_members"));
        // The && binds tighter than the ||, so this drops expired entries plus any earlier invite
        // between the same pair, which leaves one live invite per pair and restarts its day-long
        // window.
        invitations.removeIf(i -> !valid(i, clock) || i.owner.equals(owner) && i.invitee.equals(invitee));
        Invitation invitation = new Invitation();
        invitation.owner = owner;
        invitation.invitee = invitee;
        invitation.sent = clock;
        invitations.add(invitation);
    }

    public void accept(String player, String owner, long clock, Set<String> villageOwners) {
        // Only an unexpired invitation from this owner counts, and the owner must still be a mayor
        // with a village when it is accepted, not just when it was sent.
        check(pendingFor(player, clock).stream().anyMatch(i -> i.owner.equals(owner)), error("no_invitation"));
        check(villageOwners.contains(owner) && isMayor(owner), error("no_village"));
        check(isMayor(player), error("leave_first"));
        check(members(player).isEmpty(), error("has_members"));
        memberOf.put(player, owner);
        // A member neither receives nor sends invitations any more.
        invitations.removeIf(i -> i.invitee.equals(player) || i.owner.equals(player));
    }

    /**
     * Removes every invitation from that owner to this player, whatever its age; the check fails
     * only when none existed.
     */
    public void decline(String player, String owner) {
        check(invitations.removeIf(i -> i.invitee.equals(player) && i.owner.equals(owner)), error("no_invitation"));
    }

    /**
     * Removing the entry makes the player a mayor of their own village again; a mayor calling this
     * fails because they have no entry.
     */
    public void leave(String player) {
        check(memberOf.remove(player) != null, error("not_member"));
    }

    public void kick(String mayor, String target) {
        check(isMayor(mayor), error("mayor_only"));
        // A target with no entry gives null, which fails this check just like a member of another
        // village.
        check(Objects.equals(memberOf.get(target), mayor), error("not_your_member"));
        memberOf.remove(target);
    }

    public void cancelInvite(String owner, String invitee) {
        check(invitations.removeIf(i -> i.owner.equals(owner) && i.invitee.equals(invitee)), error("no_invitation"));
    }

    /**
     * Inclusive bound: an invite sent at 1000 is still valid at 25000 (difference 24000) and
     * expired at 25001.
     */
    private static boolean valid(Invitation invitation, long clock) {
        return clock - invitation.sent <= INVITATION_TICKS;
    }

    /**
     * Turns a short reason such as mayor_only into the full coop error key before passing it to
     * VillageText.source.
     */
    private static String error(String key) {
        return VillageText.source("text.little_village_life.coop.error." + key);
    }
}
