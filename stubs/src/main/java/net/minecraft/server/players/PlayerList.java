// Stand-in for Minecraft 1.20.1's PlayerList: the players on the server, their saved data in
// <world>/playerdata/<uuid>.dat, operator levels, and the login and logout events.
package net.minecraft.server.players;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import com.mojang.authlib.GameProfile;

import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.network.Connection;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.OnDatapackSyncEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;

public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new CopyOnWriteArrayList<>();
    private final Map<UUID, Integer> operators = new HashMap<>();
    private final Map<UUID, PlayerAdvancements> advancements = new HashMap<>();

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    /** getServer */
    public MinecraftServer m_7873_() {
        return server;
    }

    /** getPlayers */
    public List<ServerPlayer> m_11314_() {
        return Collections.unmodifiableList(players);
    }

    /** getPlayerCount */
    public int m_11309_() {
        return players.size();
    }

    /** getPlayer by UUID */
    public ServerPlayer m_11259_(UUID id) {
        for (ServerPlayer player : players) if (player.m_20148_().equals(id)) return player;
        return null;
    }

    /** Gives the profile an operator permission level (0 takes it away). */
    public synchronized void op(GameProfile profile, int level) {
        if (level <= 0) operators.remove(profile.getId());
        else operators.put(profile.getId(), level);
    }

    public synchronized int getPermissionLevel(GameProfile profile) {
        return operators.getOrDefault(profile.getId(), 0);
    }

    private Path dataFile(UUID id) {
        return server.m_129843_(LevelResource.f_78176_).resolve(id + ".dat");
    }

    /**
     * placeNewPlayer: reads the player's saved data, joins the player to the server and its level,
     * then posts OnDatapackSyncEvent and PlayerLoggedInEvent.
     */
    public void m_11261_(Connection connection, ServerPlayer player) {
        GameProfile profile = player.m_36316_();
        server.m_129927_().add(profile);
        CompoundTag saved = load(player);
        player.f_8906_ = new ServerGamePacketListenerImpl(server, connection, player);
        players.add(player);
        ServerLevel level = player.m_284548_();
        if (saved != null && saved.m_128441_("Dimension")) {
            ServerLevel savedLevel = server.m_129880_(ResourceKey.m_135785_(Registries.f_256858_,
                    new ResourceLocation(saved.m_128461_("Dimension"))));
            if (savedLevel != null) level = savedLevel;
        }
        if (level != player.m_284548_()) {
            player.m_8999_(level, player.m_20185_(), player.m_20186_(), player.m_20189_(), player.m_146908_(), player.m_146909_());
        } else {
            level.addEntity(player);
        }
        MinecraftForge.EVENT_BUS.post(new OnDatapackSyncEvent(this, player));
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
    }

    /** Reads <uuid>.dat into the player; the saved tag, or null for a new player. */
    private CompoundTag load(ServerPlayer player) {
        File file = dataFile(player.m_20148_()).toFile();
        if (!file.exists()) return null;
        try {
            CompoundTag tag = NbtIo.m_128937_(file);
            player.m_20258_(tag);
            return tag;
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot read the data of " + player.m_36316_().getName(), e);
        }
    }

    /** remove: posts PlayerLoggedOutEvent, saves the player and takes it out of its level. */
    public void m_11286_(ServerPlayer player) {
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        save(player);
        player.m_284548_().removeEntity(player);
        players.remove(player);
        PlayerAdvancements progress;
        synchronized (this) {
            progress = advancements.remove(player.m_20148_());
        }
        if (progress != null) progress.save();
    }

    /** Writes the player's data to <uuid>.dat (through a temporary file). */
    public void save(ServerPlayer player) {
        CompoundTag tag = player.m_20240_(new CompoundTag());
        tag.m_128359_("Dimension", player.m_284548_().m_46472_().m_135782_().toString());
        Path target = dataFile(player.m_20148_());
        try {
            Files.createDirectories(target.getParent());
            Path temp = Files.createTempFile(target.getParent(), player.m_20148_() + "-", ".dat");
            NbtIo.m_128944_(tag, temp.toFile());
            Files.move(temp, target, StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot save the data of " + player.m_36316_().getName(), e);
        }
    }

    public void saveAll() {
        for (ServerPlayer player : new ArrayList<>(players)) save(player);
        List<PlayerAdvancements> progress;
        synchronized (this) {
            progress = new ArrayList<>(advancements.values());
        }
        progress.forEach(PlayerAdvancements::save);
    }

    /** The advancement progress of a player, read from <world>/advancements/<uuid>.json on first use. */
    public synchronized PlayerAdvancements getPlayerAdvancements(ServerPlayer player) {
        return advancements.computeIfAbsent(player.m_20148_(), id -> new PlayerAdvancements(
                server.m_129843_(new LevelResource("advancements")).resolve(id + ".json")));
    }

    /** Logs every player out, as the server does when it stops. */
    public void removeAll() {
        for (ServerPlayer player : new ArrayList<>(players)) m_11286_(player);
    }
}
