// Stand-in for Minecraft 1.20.1's ResourceLocationArgument: a namespaced id such as minecraft:zombie.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.resources.ResourceLocation;

public class ResourceLocationArgument implements ArgumentType<ResourceLocation> {
    public static ResourceLocationArgument id() {
        return new ResourceLocationArgument();
    }

    public static ResourceLocation getId(CommandContext<?> context, String name) {
        return context.getArgument(name, ResourceLocation.class);
    }

    @Override
    public ResourceLocation parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        // The text is read with Brigadier's readWord, unlike Minecraft, which reads the characters
        // a resource location allows.
        String text = reader.readWord();
        ResourceLocation id = ResourceLocation.m_135820_(text);
        if (text.isEmpty() || id == null) {
            reader.setCursor(start);
            throw reader.error("Invalid ID '" + text + "'");
        }
        return id;
    }
}
