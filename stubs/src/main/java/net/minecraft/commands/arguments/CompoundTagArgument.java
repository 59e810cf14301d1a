// Stand-in for Minecraft 1.20.1's CompoundTagArgument: an SNBT compound ending the command line.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.TagParser;

public class CompoundTagArgument implements ArgumentType<CompoundTag> {
    public static CompoundTagArgument compoundTag() {
        return new CompoundTagArgument();
    }

    public static CompoundTag getCompoundTag(CommandContext<?> context, String name) {
        return context.getArgument(name, CompoundTag.class);
    }

    @Override
    public CompoundTag parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        try {
            CompoundTag tag = TagParser.m_129359_(reader.getRemaining());
            // Consumes the whole rest of the line, unlike Minecraft, whose parser stops after the
            // compound's closing brace.
            reader.setCursor(reader.getString().length());
            return tag;
        } catch (RuntimeException e) {
            reader.setCursor(start);
            throw reader.error("Invalid NBT: " + e.getMessage());
        }
    }
}
