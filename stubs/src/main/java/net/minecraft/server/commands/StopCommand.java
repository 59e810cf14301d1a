// Stand-in for Minecraft 1.20.1's StopCommand: /stop (operator level 4) ends the server, which then saves.
package net.minecraft.server.commands;

import com.mojang.brigadier.CommandDispatcher;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;

public class StopCommand {
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.m_82127_("stop").requires(source -> source.m_6761_(4)).executes(c -> {
            c.getSource().m_288197_(() -> Component.m_237113_("Stopping the server"), true);
            c.getSource().m_81377_().halt();
            return 1;
        }));
    }
}
