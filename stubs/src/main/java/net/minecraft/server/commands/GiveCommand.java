// Stand-in for Minecraft 1.20.1's GiveCommand: /give <player> <item> [<count>] puts the items in the
// player's inventory and drops at the player's feet what does not fit.
package net.minecraft.server.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.ResourceLocationArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

public class GiveCommand {
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.m_82127_("give").requires(source -> source.m_6761_(2))
                .then(Commands.m_82129_("target", EntityArgument.m_91466_())
                        .then(Commands.m_82129_("item", ResourceLocationArgument.id())
                                .executes(c -> give(c.getSource(), EntityArgument.m_91474_(c, "target"), ResourceLocationArgument.getId(c, "item"), 1))
                                .then(Commands.m_82129_("count", IntegerArgumentType.integer(1, 6400))
                                        .executes(c -> give(c.getSource(), EntityArgument.m_91474_(c, "target"),
                                                ResourceLocationArgument.getId(c, "item"), IntegerArgumentType.getInteger(c, "count")))))));
    }

    private static int give(CommandSourceStack source, ServerPlayer player, ResourceLocation id, int count) throws CommandSyntaxException {
        Item item = ForgeRegistries.ITEMS.getValue(id);
        if (item == null || !ForgeRegistries.ITEMS.containsKey(id)) throw new CommandSyntaxException(new LiteralMessage("Unknown item '" + id + "'"));
        for (int left = count; left > 0; ) {
            ItemStack stack = new ItemStack(item, Math.min(left, new ItemStack(item).m_41741_()));
            left -= stack.m_41613_();
            if (!player.m_150109_().m_36054_(stack)) player.m_36176_(stack, false);
        }
        source.m_288197_(() -> Component.m_237113_("Gave " + count + " [" + id + "] to " + player.m_36316_().getName()), true);
        return count;
    }
}
