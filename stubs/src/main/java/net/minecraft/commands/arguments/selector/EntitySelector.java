// Stand-in for Minecraft 1.20.1's EntitySelector: a player name or @s, resolved when the command runs.
package net.minecraft.commands.arguments.selector;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;

public class EntitySelector {
    private final String text;

    public EntitySelector(String text) {
        this.text = text;
    }

    /** The player named (case ignored) among the server's online players, or the source itself for @s. */
    public ServerPlayer findSinglePlayer(CommandSourceStack source) throws CommandSyntaxException {
        if (text.equals("@s")) {
            return source.m_81375_();
        }
        for (ServerPlayer player : source.m_81377_().m_6846_().m_11314_()) {
            if (player.m_36316_().getName().equalsIgnoreCase(text)) {
                return player;
            }
        }
        throw new CommandSyntaxException(new LiteralMessage("No player was found"));
    }
}
