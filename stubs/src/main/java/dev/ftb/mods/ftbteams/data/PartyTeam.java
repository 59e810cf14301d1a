// Stand-in for FTB Teams' PartyTeam: a named party with an owner, members and invitations.
package dev.ftb.mods.ftbteams.data;

import com.mojang.authlib.GameProfile;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.server.level.ServerPlayer;

/**
 * Keeps a party's owner, members and invited players as two plain sets of player ids, saved as
 * lists of id strings, with none of the ranks, such as officer or ally, that FTB Teams gives each
 * player in a team.
 */
public class PartyTeam {
    private final TeamManager manager;
    private final UUID id;
    final String name;
    final UUID owner;
    final Set<UUID> members = new LinkedHashSet<>();
    private final Set<UUID> invited = new LinkedHashSet<>();

    PartyTeam(TeamManager manager, UUID id, String name, UUID owner) {
        this.manager = manager;
        this.id = id;
        this.name = name;
        this.owner = owner;
        members.add(owner);
    }

    public UUID getId() {
        return id;
    }

    /** Only a member may invite; the invited players may then join. */
    public void invite(ServerPlayer from, Collection<GameProfile> profiles) {
        if (!members.contains(from.m_20148_())) return;
        for (GameProfile profile : profiles) invited.add(profile.getId());
        manager.m_77762_();
    }

    /** An invited player who is in no other party becomes a member; false otherwise. */
    public boolean join(ServerPlayer player) {
        UUID id = player.m_20148_();
        if (!invited.remove(id) || manager.party(id) != null) return false;
        members.add(id);
        manager.m_77762_();
        return true;
    }

    CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.m_128362_("id", id);
        tag.m_128359_("name", name);
        tag.m_128362_("owner", owner);
        tag.m_128365_("members", ids(members));
        tag.m_128365_("invited", ids(invited));
        return tag;
    }

    static PartyTeam load(TeamManager manager, CompoundTag tag) {
        PartyTeam team = new PartyTeam(manager, tag.m_128342_("id"), tag.m_128461_("name"), tag.m_128342_("owner"));
        ListTag members = tag.m_128437_("members", 8), invited = tag.m_128437_("invited", 8);
        for (int i = 0; i < members.size(); i++) team.members.add(UUID.fromString(members.get(i).getAsString()));
        for (int i = 0; i < invited.size(); i++) team.invited.add(UUID.fromString(invited.get(i).getAsString()));
        return team;
    }

    private static ListTag ids(Set<UUID> ids) {
        ListTag list = new ListTag();
        for (UUID id : ids) list.add(StringTag.valueOf(id.toString()));
        return list;
    }
}
