// Stand-in for Minecraft 1.20.1's PlaceCommand: /place structure <id> [<x> <y> <z>] builds a structure there.
package net.minecraft.server.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BiConsumer;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.ResourceLocationArgument;
import net.minecraft.commands.arguments.coordinates.Vec3Argument;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;

/** Structures are the ones mods add to STRUCTURES: each builds itself (blocks, its mobs) at a position. */
public class PlaceCommand {
    public static final Map<ResourceLocation, BiConsumer<ServerLevel, BlockPos>> STRUCTURES = new LinkedHashMap<>();

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.m_82127_("place").requires(source -> source.m_6761_(2))
                .then(Commands.m_82127_("structure").then(Commands.m_82129_("structure", ResourceLocationArgument.id())
                        .executes(c -> place(c.getSource(), ResourceLocationArgument.getId(c, "structure"),
                                new double[] {c.getSource().getX(), c.getSource().getY(), c.getSource().getZ()}))
                        .then(Commands.m_82129_("pos", Vec3Argument.vec3())
                                .executes(c -> place(c.getSource(), ResourceLocationArgument.getId(c, "structure"), Vec3Argument.getVec3(c, "pos")))))));
    }

    private static int place(CommandSourceStack source, ResourceLocation id, double[] at) throws CommandSyntaxException {
        BiConsumer<ServerLevel, BlockPos> structure = STRUCTURES.get(id);
        if (structure == null) throw new CommandSyntaxException(new LiteralMessage("There is no structure with type \"" + id + "\""));
        BlockPos pos = BlockPos.m_274561_(at[0], at[1], at[2]);
        structure.accept(source.getLevel(), pos);
        source.m_288197_(() -> Component.m_237113_("Generated structure " + id + " at " + pos.m_123341_() + ", " + pos.m_123342_() + ", " + pos.m_123343_()), true);
        return 1;
    }
}
