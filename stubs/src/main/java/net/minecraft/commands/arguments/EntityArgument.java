// Stand-in for Minecraft 1.20.1's EntityArgument: only the members this mod calls.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.arguments.selector.EntitySelector;
import net.minecraft.server.level.ServerPlayer;

/** One player, given by name or @s. */
public class EntityArgument implements ArgumentType<EntitySelector> {
    private EntityArgument() {
    }

    /** player */
    public static EntityArgument m_91466_() {
        return new EntityArgument();
    }

    /** getPlayer */
    public static ServerPlayer m_91474_(CommandContext<CommandSourceStack> context, String name)
            throws CommandSyntaxException {
        return context.getArgument(name, EntitySelector.class).findSinglePlayer(context.getSource());
    }

    @Override
    public EntitySelector parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        String text = reader.readWord();
        // Only a plain name or @s is accepted, unlike Minecraft, which also takes selectors such
        // as @p, @a or @e, and UUIDs.
        if (text.startsWith("@") ? !text.equals("@s") : text.isEmpty()
                || !text.chars().allMatch(c -> c == '_' || Character.isLetterOrDigit(c))) {
            reader.setCursor(start);
            throw reader.error("Invalid name or selector");
        }
        return new EntitySelector(text);
    }
}
