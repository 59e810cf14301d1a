// Stand-in for Minecraft 1.20.1's SummonCommand: /summon <entity> [<x> <y> <z>] [<nbt>].
package net.minecraft.server.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.CompoundTagArgument;
import net.minecraft.commands.arguments.ResourceLocationArgument;
import net.minecraft.commands.arguments.coordinates.Vec3Argument;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.MobSpawnEvent;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Spawns a registered entity type at the source (or the given position), loading the NBT when
 * given. Only without NBT is a mob finalized (FinalizeSpawn with COMMAND, then its own setup), as
 * the game does. The entity joins the level from inside this class, so callers can see the command
 * on the stack.
 */
public class SummonCommand {
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.m_82127_("summon").requires(source -> source.m_6761_(2))
                .then(Commands.m_82129_("entity", ResourceLocationArgument.id())
                        .executes(c -> spawn(c.getSource(), ResourceLocationArgument.getId(c, "entity"),
                                new double[] {c.getSource().getX(), c.getSource().getY(), c.getSource().getZ()}, null))
                        .then(Commands.m_82129_("pos", Vec3Argument.vec3())
                                .executes(c -> spawn(c.getSource(), ResourceLocationArgument.getId(c, "entity"),
                                        Vec3Argument.getVec3(c, "pos"), null))
                                .then(Commands.m_82129_("nbt", CompoundTagArgument.compoundTag())
                                        .executes(c -> spawn(c.getSource(), ResourceLocationArgument.getId(c, "entity"),
                                                Vec3Argument.getVec3(c, "pos"),
                                                CompoundTagArgument.getCompoundTag(c, "nbt")))))));
    }

    private static int spawn(CommandSourceStack source, ResourceLocation id, double[] pos, CompoundTag nbt)
            throws CommandSyntaxException {
        EntityType<?> type = ForgeRegistries.ENTITY_TYPES.containsKey(id) ? ForgeRegistries.ENTITY_TYPES.getValue(id) : null;
        if (type == null) {
            throw new CommandSyntaxException(new LiteralMessage("Can't find element '" + id + "' of type 'minecraft:entity_type'"));
        }
        ServerLevel level = source.getLevel();
        Entity entity = type.m_20615_(level);
        if (entity == null) {
            throw new CommandSyntaxException(new LiteralMessage("Unable to summon entity"));
        }
        if (nbt != null) {
            entity.m_20258_(nbt);
        }
        entity.m_7678_(pos[0], pos[1], pos[2], 0f, 0f);
        if (nbt == null && entity instanceof Mob mob) {
            MobSpawnEvent.FinalizeSpawn event = new MobSpawnEvent.FinalizeSpawn(mob, level, MobSpawnType.COMMAND);
            if (!MinecraftForge.EVENT_BUS.post(event)) {
                mob.m_6518_(level, level.m_6436_(mob.m_20183_()), MobSpawnType.COMMAND, null, null);
            }
        }
        if (!level.m_7967_(entity)) {
            throw new CommandSyntaxException(new LiteralMessage("Unable to summon entity due to duplicate UUIDs"));
        }
        source.m_288197_(() -> Component.m_237113_("Summoned new " + id), true);
        return 1;
    }
}
