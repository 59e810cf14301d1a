// Stand-in for Minecraft 1.20.1's ReloadCommand: /reload reads the data again and sends it to the players.
package net.minecraft.server.commands;

import com.mojang.brigadier.CommandDispatcher;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;

public class ReloadCommand {
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.m_82127_("reload").requires(source -> source.m_6761_(2)).executes(c -> {
            c.getSource().m_288197_(() -> Component.m_237113_("Reloading!"), true);
            c.getSource().m_81377_().reloadResources();
            return 0;
        }));
    }
}
