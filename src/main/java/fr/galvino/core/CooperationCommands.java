/*
 * Implements the village cooperation subcommands: a player can invite others, an invitee can
 * accept or decline, a member can leave, and a mayor can remove members or withdraw invitations.
 * Each handler reads the shared RegistryState through data(player), changes its cooperation record
 * and sends translated notices to the players involved. It then calls changed, which saves the
 * village data and pushes research and journal updates to every online player. Handlers that move
 * a player between villages call prepareSwitch first and contextChanged afterwards, and snapshot
 * builds the JSON view of the same data for the journal screen.
 */
package fr.galvino.core;

import static fr.galvino.core.BoubousCommands.execute;
import static fr.galvino.core.BoubousCore.button;
import static fr.galvino.core.BoubousCore.data;
import static fr.galvino.core.BoubousCore.owner;
import static fr.galvino.core.BoubousCore.playerId;
import static fr.galvino.core.BoubousCore.syncResearch;
import static fr.galvino.core.BoubousCore.tell;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.GameProfileCache;
import net.minecraftforge.common.util.FakePlayer;

public final class CooperationCommands {
    private CooperationCommands() {
    }

    /**
     * Attaches the village subtree to root, where the bare village command opens the journal. Each
     * subcommand hands its work to execute along with the command context, so a handler receives
     * the player and the context from which it reads its arguments.
     */
    public static void register(LiteralArgumentBuilder<CommandSourceStack> root) {
        var village = Commands.m_82127_("village").executes(c -> execute(c,
                (p, ignored) -> JournalNetwork.openJournal(p)));
        // Lists the owner of the caller's village first, then each id that members returns,
        // resolving each through name, and then also opens the journal.
        village.then(Commands.m_82127_("membres").executes(c -> execute(c, (p, ignored) -> {
            RegistryState state = data(p).state;
            tell(p, name(p.f_8924_, owner(p)));
            for (String member : state.cooperation.members(owner(p))) {
                tell(p, name(p.f_8924_, member));
            }
            JournalNetwork.openJournal(p);
        })));
        village.then(Commands.m_82127_("inviter")
                .then(Commands.m_82129_("joueur", EntityArgument.m_91466_())
                        .executes(c -> execute(c, (p, x) ->
                                invite(p, EntityArgument.m_91474_(x, "joueur"))))));
        // Suggestions are the owner ids of invitations that pendingFor returns for the caller at
        // the state's clock. The button sent by invite fills in the same kind of owner id.
        village.then(Commands.m_82127_("accepter")
                .then(Commands.m_82129_("proprietaire", StringArgumentType.word())
                        .suggests((c, b) -> SharedSuggestionProvider.m_82981_(
                                data(c.getSource().m_81375_()).state.cooperation.pendingFor(
                                        playerId(c.getSource().m_81375_()),
                                        data(c.getSource().m_81375_()).state.clock).stream()
                                        .map(i -> i.owner), b))
                        .executes(c -> execute(c, (p, x) ->
                                accept(p, StringArgumentType.getString(x, "proprietaire"))))));
        village.then(Commands.m_82127_("refuser")
                .then(Commands.m_82129_("proprietaire", StringArgumentType.word())
                        .executes(c -> execute(c, (p, x) ->
                                decline(p, StringArgumentType.getString(x, "proprietaire"))))));
        village.then(Commands.m_82127_("quitter")
                .executes(c -> execute(c, (p, x) -> leave(p))));
        // Suggests the members of the village keyed by the caller's own id rather than by owner,
        // which is the same list kick checks against.
        village.then(Commands.m_82127_("exclure")
                .then(Commands.m_82129_("membre", StringArgumentType.word())
                        .suggests((c, b) -> SharedSuggestionProvider.m_82970_(
                                data(c.getSource().m_81375_()).state.cooperation.members(
                                        playerId(c.getSource().m_81375_())), b))
                        .executes(c -> execute(c, (p, x) ->
                                kick(p, StringArgumentType.getString(x, "membre"))))));
        // Withdraws the invitation the caller sent to the given id, passing the id exactly as
        // typed with no name lookup.
        village.then(Commands.m_82127_("annuler")
                .then(Commands.m_82129_("joueur", StringArgumentType.word())
                        .executes(c -> execute(c, (p, x) -> {
                    data(p).state.cooperation.cancelInvite(playerId(p),
                            StringArgumentType.getString(x, "joueur"));
                    notice(p, "cancelled");
                    changed(p.f_8924_);
                }))));
        root.then(village);
    }

    /**
     * Passes the mayor test to RegistryState.check with the mayor_only message; kick calls it
     * before touching any membership.
     */
    public static void requireMayor(ServerPlayer player) {
        RegistryState.check(data(player).state.cooperation.isMayor(playerId(player)),
                VillageText.source("text.little_village_life.coop.error.mayor_only"));
    }

    /**
     * Re-resolves the league of the village keyed by the player's own id, and does nothing for a
     * non-mayor or when that village record is absent. leave and kick call it after the membership
     * change.
     */
    public static void refreshLeague(ServerPlayer player) {
        RegistryState state = data(player).state;
        if (!state.cooperation.isMayor(playerId(player))) {
            return;
        }
        RegistryState.Village village = state.villages.get(playerId(player));
        if (village != null) {
            village.league = LeagueAdapter.resolve(player);
        }
    }

    /**
     * Refuses fake players, then records the invitation with the state clock and the set of
     * existing village owner ids, and notifies both sides. The target also gets a button that runs
     * accepter with the inviter's id, so an acceptance names the invitation by that id.
     */
    private static void invite(ServerPlayer actor, ServerPlayer target) {
        RegistryState.check(!(target instanceof FakePlayer),
                VillageText.source("text.little_village_life.coop.error.invalid_player"));
        RegistryState state = data(actor).state;
        state.cooperation.invite(playerId(actor), playerId(target), state.clock,
                state.villages.keySet());
        notice(actor, "invited", target.m_36316_().getName());
        notice(target, "invite_received", actor.m_36316_().getName(),
                state.require(playerId(actor)).name);
        button(target, VillageText.source("ui.little_village_life.coop.accept"),
                "/boubous village accepter " + playerId(actor));
        changed(actor.f_8924_);
    }

    /**
     * Readies a player for a change of village. Inventory recovery runs before the
     * pending-transfer check so the check sees the recovered state; then m_6915_ is called and any
     * open resident dialog is closed.
     */
    private static void prepareSwitch(ServerPlayer player) {
        InventoryBridge.recover(player);
        RegistryState.check(!InventoryBridge.hasPendingTransfer(player),
                VillageText.source("text.little_village_life.coop.error.pending_transfer"));
        player.m_6915_();
        ResidentDialogs.close(player);
    }

    /**
     * The preparation and its pending-transfer check come before cooperation.accept. The joined
     * notice reads the owner village's name only after the membership has been recorded.
     */
    private static void accept(ServerPlayer player, String owner) {
        RegistryState state = data(player).state;
        prepareSwitch(player);
        state.cooperation.accept(playerId(player), owner, state.clock, state.villages.keySet());
        contextChanged(player);
        notice(player, "joined", state.require(owner).name);
        changed(player.f_8924_);
    }

    /**
     * Follows the same order as accept, with refreshLeague added after the membership is dropped.
     */
    private static void leave(ServerPlayer player) {
        RegistryState state = data(player).state;
        prepareSwitch(player);
        state.cooperation.leave(playerId(player));
        contextChanged(player);
        refreshLeague(player);
        notice(player, "left");
        changed(player.f_8924_);
    }

    /**
     * Only ids in the caller's own member list get past the check. An online target is prepared
     * like a player switching villages, and the later pending-transfer check on the stored state
     * covers targets that are offline as well.
     */
    private static void kick(ServerPlayer mayor, String target) {
        RegistryState state = data(mayor).state;
        requireMayor(mayor);
        RegistryState.check(state.cooperation.members(playerId(mayor)).contains(target),
                VillageText.source("text.little_village_life.coop.error.not_your_member"));
        ServerPlayer online = mayor.f_8924_.m_6846_().m_11259_(
                UUID.fromString(target));
        if (online != null) {
            prepareSwitch(online);
        }
        RegistryState.check(!state.hasPendingTransfer(target),
                VillageText.source("text.little_village_life.coop.error.pending_transfer"));
        state.cooperation.kick(playerId(mayor), target);
        // Only an online target is re-checked and told; the mayor's notice uses name, which falls
        // back to the raw id when no profile is found.
        if (online != null) {
            contextChanged(online);
            refreshLeague(online);
            notice(online, "kicked", state.require(playerId(mayor)).name);
        }
        notice(mayor, "removed", name(mayor.f_8924_, target));
        changed(mayor.f_8924_);
    }

    /**
     * Declining needs no switch preparation because the player's own membership stays as it is.
     */
    private static void decline(ServerPlayer player, String owner) {
        data(player).state.cooperation.decline(playerId(player), owner);
        notice(player, "declined");
        changed(player.f_8924_);
    }

    /**
     * Sends a translatable message whose key is the coop notice prefix plus key, so invited
     * becomes text.little_village_life.coop.notice.invited, with args filled into the translation.
     */
    private static void notice(ServerPlayer player, String key, Object... args) {
        player.m_213846_(Component.m_237110_(
                "text.little_village_life.coop.notice." + key, args));
    }

    /**
     * Updates BlueprintGuard with the new membership, then enforces equipment rules through
     * LicenseGuard for the player's new village context.
     */
    private static void contextChanged(ServerPlayer player) {
        BlueprintGuard.membershipChanged(player);
        LicenseGuard.enforceEquipment(player);
    }

    /**
     * Saves the village data first, then resends research and a journal snapshot to every online
     * player. One membership change alters the member, invitation and candidate lists that other
     * players see too.
     */
    private static void changed(MinecraftServer server) {
        VillageData.get(server).flush(server);
        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            syncResearch(player);
            JournalNetwork.sendSnapshot(player);
        }
    }

    /**
     * Turns an id into a display name. A string that is not a UUID is returned as is, and null
     * becomes an empty string, since UUID.fromString throws on both. A UUID prefers an online
     * player's profile name, then the server profile cache, and otherwise the id itself; so alice
     * returns alice, and an unknown UUID returns its own text.
     */
    public static String name(MinecraftServer server, String id) {
        UUID uuid;
        try {
            uuid = UUID.fromString(id);
        } catch (RuntimeException ignored) {
            return id == null ? "" : id;
        }
        ServerPlayer online = server.m_6846_().m_11259_(uuid);
        if (online != null) {
            return online.m_36316_().getName();
        }
        GameProfileCache profiles = server.m_129927_();
        return profiles == null ? id : profiles.m_11002_(uuid)
                .map(GameProfile::getName).orElse(id);
    }

    /**
     * Builds the JSON cooperation view for the player's journal. ownerId is the village the player
     * currently belongs to. personalVillageStored is true when that is someone else's village
     * while a village keyed by the player's own id still exists.
     */
    public static JsonObject snapshot(ServerPlayer player) {
        RegistryState state = data(player).state;
        String player_id = playerId(player);
        String owner_id = owner(player);
        RegistryState.Village owner_village = state.villages.get(owner_id);
        boolean mayor = state.cooperation.isMayor(player_id);
        JsonObject view = new JsonObject();
        view.addProperty("isMayor", mayor);
        view.addProperty("canManage", mayor && owner_village != null);
        view.addProperty("ownerId", owner_id);
        view.addProperty("ownerName", name(player.f_8924_, owner_id));
        view.addProperty("personalVillageStored",
                !owner_id.equals(player_id) && state.villages.containsKey(player_id));
        JsonArray members = new JsonArray();
        JsonArray incoming = new JsonArray();
        JsonArray outgoing = new JsonArray();
        JsonArray candidates = new JsonArray();
        // The owner is listed first only while their village record exists, followed by the
        // members.
        if (owner_village != null) {
            members.add(person(player.f_8924_, owner_id));
        }
        for (String member : state.cooperation.members(owner_id)) {
            members.add(person(player.f_8924_, member));
        }
        // Invitations whose owner no longer has a village are left out, because each row needs
        // that village's name.
        for (VillageCooperation.Invitation invite
                : state.cooperation.pendingFor(player_id, state.clock)) {
            RegistryState.Village village = state.villages.get(invite.owner);
            if (village == null) {
                continue;
            }
            JsonObject row = new JsonObject();
            row.addProperty("ownerId", invite.owner);
            row.addProperty("ownerName", name(player.f_8924_, invite.owner));
            row.addProperty("villageName", village.name);
            incoming.add(row);
        }
        // Outgoing invitations and candidates are filled only for a mayor whose village exists,
        // matching canManage.
        if (mayor && owner_village != null) {
            Set<String> invited = new HashSet<>();
            for (VillageCooperation.Invitation invite
                    : state.cooperation.pendingFrom(player_id, state.clock)) {
                outgoing.add(person(player.f_8924_, invite.invitee));
                invited.add(invite.invitee);
            }
            // Candidates are other online, non-fake players who are not already invited and are
            // mayors with no members of their own. The size is checked after each add, so at most
            // 64 are listed.
            for (ServerPlayer online : player.f_8924_.m_6846_().m_11314_()) {
                String id = playerId(online);
                if (!id.equals(player_id) && !invited.contains(id)
                        && !(online instanceof FakePlayer)
                        && state.cooperation.isMayor(id)
                        && state.cooperation.members(id).isEmpty()) {
                    candidates.add(person(player.f_8924_, id));
                    if (candidates.size() >= 64) {
                        break;
                    }
                }
            }
        }
        view.add("members", members);
        view.add("incoming", incoming);
        view.add("outgoing", outgoing);
        view.add("candidates", candidates);
        return view;
    }

    private static JsonObject person(MinecraftServer server, String id) {
        JsonObject player = new JsonObject();
        player.addProperty("id", id);
        player.addProperty("name", name(server, id));
        return player;
    }
}
