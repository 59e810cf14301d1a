// Stand-in for FTB Teams' TeamManager: the server's parties, saved with the overworld.
package dev.ftb.mods.ftbteams.data;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraftforge.server.ServerLifecycleHooks;
import org.apache.commons.lang3.tuple.Pair;

/** A player belongs to at most one party; a player in no party has no team. */
public class TeamManager extends SavedData {
    private final Map<UUID, PartyTeam> parties = new LinkedHashMap<>();

    PartyTeam party(UUID player) {
        for (PartyTeam team : parties.values()) if (team.members.contains(player)) return team;
        return null;
    }

    public Optional<PartyTeam> getTeamForPlayer(ServerPlayer player) {
        return Optional.ofNullable(party(player.m_20148_()));
    }

    public Optional<PartyTeam> getTeamByName(String name) {
        return parties.values().stream().filter(team -> team.name.equals(name)).findFirst();
    }

    /** A new party owned by the player, with 1 as the first value; 0 and no party if the player is in one already. */
    public Pair<Integer, PartyTeam> createParty(ServerPlayer player, String name) {
        if (party(player.m_20148_()) != null) return Pair.of(0, null);
        PartyTeam team = new PartyTeam(this, UUID.randomUUID(), name, player.m_20148_());
        parties.put(team.getId(), team);
        m_77762_();
        return Pair.of(1, team);
    }

    public boolean arePlayersInSameTeam(UUID first, UUID second) {
        PartyTeam team = party(first);
        return team != null && team.members.contains(second);
    }

    /** Writes the parties now. */
    public void saveNow() {
        m_77762_();
        ServerLifecycleHooks.getCurrentServer().m_129783_().m_8895_().save();
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag list = new ListTag();
        for (PartyTeam team : parties.values()) list.add(team.save());
        tag.m_128365_("parties", list);
        return tag;
    }

    public static TeamManager load(CompoundTag tag) {
        TeamManager manager = new TeamManager();
        ListTag list = tag.m_128437_("parties", 10);
        for (int i = 0; i < list.size(); i++) {
            PartyTeam team = PartyTeam.load(manager, list.m_128728_(i));
            manager.parties.put(team.getId(), team);
        }
        return manager;
    }
}
