// Stand-in for Forge 47's FakePlayer: only the members this mod calls.
package net.minecraftforge.common.util;

import com.mojang.authlib.GameProfile;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/** A player that machines and mods act as: never in the player list, tells nobody anything. */
public class FakePlayer extends ServerPlayer {
    public FakePlayer(ServerLevel level, GameProfile profile) {
        super(level.m_7654_(), level, profile);
    }

    @Override
    public void m_213846_(Component message) {}

    @Override
    public void m_5661_(Component message, boolean actionBar) {}

    /** Fake players do not tick. */
    @Override
    public void tick() {}
}
