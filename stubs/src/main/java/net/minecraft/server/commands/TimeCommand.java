// Stand-in for Minecraft 1.20.1's TimeCommand: /time set <ticks> and /time add <ticks> move the day time of every level.
package net.minecraft.server.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;

public class TimeCommand {
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.m_82127_("time").requires(source -> source.m_6761_(2))
                .then(Commands.m_82127_("set").then(Commands.m_82129_("time", IntegerArgumentType.integer(0))
                        .executes(c -> set(c.getSource(), IntegerArgumentType.getInteger(c, "time"), false))))
                .then(Commands.m_82127_("add").then(Commands.m_82129_("time", IntegerArgumentType.integer(0))
                        .executes(c -> set(c.getSource(), IntegerArgumentType.getInteger(c, "time"), true)))));
    }

    private static int set(CommandSourceStack source, int time, boolean add) {
        for (ServerLevel level : source.m_81377_().m_129785_()) level.m_8615_(add ? level.m_46468_() + time : time);
        int now = (int) (source.m_81377_().m_129783_().m_46468_() % 24000L);
        source.m_288197_(() -> Component.m_237113_("Set the time to " + now), true);
        return now;
    }
}
