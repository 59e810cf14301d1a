// Stand-in for Minecraft 1.20.1's CommandSourceStack: only the members this mod calls.
package net.minecraft.commands;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

/**
 * Who runs a command: the server console (no entity) or a player, with a permission level
 * (0 = anyone, 2 = cheats/command blocks, 4 = owner). Player output goes to the player's chat;
 * console output is printed on stdout as "[Server] text".
 */
public class CommandSourceStack implements SharedSuggestionProvider {
    private static final SimpleCommandExceptionType NOT_PLAYER =
            new SimpleCommandExceptionType(new LiteralMessage("A player is required to run this command here"));

    private final MinecraftServer server;
    private final ServerLevel level;
    private final double x;
    private final double y;
    private final double z;
    private final Entity entity;
    private final int permission;
    private final String name;

    private CommandSourceStack(MinecraftServer server, ServerLevel level, double x, double y, double z,
            Entity entity, int permission, String name) {
        this.server = server;
        this.level = level;
        this.x = x;
        this.y = y;
        this.z = z;
        this.entity = entity;
        this.permission = permission;
        this.name = name;
    }

    /** The console: in the overworld at its spawn point. */
    public CommandSourceStack(MinecraftServer server, int permission) {
        this(server, server.m_129783_(), spawn(server).m_123341_() + 0.5, spawn(server).m_123342_(),
                spawn(server).m_123343_() + 0.5, null, permission, "Server");
    }

    /** A player, where the player stands. */
    public CommandSourceStack(ServerPlayer player, int permission) {
        this(player.f_8924_, player.m_284548_(), player.m_20185_(), player.m_20186_(), player.m_20189_(), player,
                permission, player.m_36316_().getName());
    }

    private static BlockPos spawn(MinecraftServer server) {
        return server.m_129783_().m_220360_();
    }

    /** hasPermission */
    public boolean m_6761_(int level) {
        return permission >= level;
    }

    /** withPermission */
    public CommandSourceStack m_81325_(int level) {
        return new CommandSourceStack(server, this.level, x, y, z, entity, level, name);
    }

    /** getServer */
    public MinecraftServer m_81377_() {
        return server;
    }

    /** getPlayerOrException */
    public ServerPlayer m_81375_() throws CommandSyntaxException {
        if (entity instanceof ServerPlayer player) {
            return player;
        }
        throw NOT_PLAYER.create();
    }

    public ServerLevel getLevel() {
        return level;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    /** sendSuccess: the message goes to the player's chat, or is printed for the console. */
    public void m_288197_(Supplier<Component> message, boolean broadcastToAdmins) {
        send(message.get());
    }

    /** sendFailure */
    public void m_81352_(Component message) {
        send(message);
    }

    private void send(Component message) {
        if (entity instanceof ServerPlayer player) {
            player.m_213846_(message);
        } else if (entity == null) {
            System.out.println("[" + name + "] " + message.getString());
        }
    }
}
