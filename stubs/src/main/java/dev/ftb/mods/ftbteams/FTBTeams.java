// Stand-in for FTB Teams' mod class: the /ftbteams party commands players use to share a team.
package dev.ftb.mods.ftbteams;

import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;

import dev.ftb.mods.ftbteams.api.FTBTeamsAPI;
import dev.ftb.mods.ftbteams.data.PartyTeam;
import dev.ftb.mods.ftbteams.data.TeamManager;

import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.fml.common.Mod;

/** /ftbteams party create <name> | invite <player> | join <name>, each answered in chat. */
@Mod("ftbteams")
public class FTBTeams {
    public FTBTeams() {
        MinecraftForge.EVENT_BUS.addListener(FTBTeams::commands);
    }

    private static void commands(RegisterCommandsEvent event) {
        // Only create, invite and join exist here; FTB Teams' party command has more subcommands,
        // such as leave, kick and settings.
        event.getDispatcher().register(Commands.m_82127_("ftbteams").then(Commands.m_82127_("party")
                .then(Commands.m_82127_("create").then(Commands.m_82129_("name", StringArgumentType.word())
                        .executes(c -> answer(c, manager().createParty(c.getSource().m_81375_(),
                                StringArgumentType.getString(c, "name")).getRight() != null, "Party created", "You are already in a party"))))
                .then(Commands.m_82127_("invite").then(Commands.m_82129_("player", EntityArgument.m_91466_())
                        .executes(c -> {
                            ServerPlayer player = c.getSource().m_81375_();
                            PartyTeam team = manager().getTeamForPlayer(player).orElse(null);
                            ServerPlayer invited = EntityArgument.m_91474_(c, "player");
                            if (team != null) team.invite(player, List.of(invited.m_36316_()));
                            return answer(c, team != null, "Invited " + invited.m_36316_().getName(), "You are in no party");
                        })))
                .then(Commands.m_82127_("join").then(Commands.m_82129_("name", StringArgumentType.word())
                        .executes(c -> {
                            ServerPlayer player = c.getSource().m_81375_();
                            return answer(c, manager().getTeamByName(StringArgumentType.getString(c, "name"))
                                    .map(team -> team.join(player)).orElse(false), "Joined the party", "No invitation to that party");
                        })))));
    }

    private static TeamManager manager() {
        return FTBTeamsAPI.api().getManager();
    }

    /**
     * Replies are fixed English text, where FTB Teams sends translatable messages.
     */
    private static int answer(CommandContext<CommandSourceStack> c, boolean done, String success, String failure) {
        if (!done) {
            c.getSource().m_81352_(Component.m_237113_(failure));
            return 0;
        }
        c.getSource().m_288197_(() -> Component.m_237113_(success), false);
        return 1;
    }
}
