// Stand-in for Forge 47's ForgeHooks: the hooks the mod calls.
package net.minecraftforge.common;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.common.loot.IGlobalLootModifier;
import net.minecraftforge.common.loot.LootModifierManager;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;

public class ForgeHooks {
    /**
     * An item used on a block, with the level's block changes captured. Once the use took effect,
     * EntityPlaceEvent fires for each block it placed; a cancel puts back every captured block and
     * the stack's count, and the use fails.
     */
    public static InteractionResult onPlaceItemIntoWorld(UseOnContext context) {
        Level level = context.m_43725_();
        ItemStack stack = context.m_43722_();
        int count = stack.m_41613_();
        level.captureBlockSnapshots = true;
        InteractionResult result;
        try {
            result = stack.m_41720_().m_6225_(context);
        } finally {
            level.captureBlockSnapshots = false;
        }
        List<Map.Entry<BlockPos, BlockState>> replaced =
                new ArrayList<>(level.capturedBlockSnapshots.entrySet());
        level.capturedBlockSnapshots.clear();
        if (!result.m_19077_()) return result;
        for (var change : replaced) {
            BlockState placed = level.m_8055_(change.getKey());
            if (placed.m_60795_() || !MinecraftForge.EVENT_BUS.post(
                    new BlockEvent.EntityPlaceEvent(level, change.getKey(), placed, context.m_43723_()))) continue;
            for (int i = replaced.size() - 1; i >= 0; i--) level.m_7731_(replaced.get(i).getKey(), replaced.get(i).getValue(), 11);
            stack.m_41764_(count);
            return InteractionResult.FAIL;
        }
        return result;
    }

    /** Posts RightClickBlock for a right click on pos and gives the event back. */
    public static PlayerInteractEvent.RightClickBlock onRightClickBlock(Player player, InteractionHand hand, BlockPos pos, BlockHitResult hit) {
        PlayerInteractEvent.RightClickBlock event = new PlayerInteractEvent.RightClickBlock(player, hand, pos, hit.m_82434_());
        MinecraftForge.EVENT_BUS.post(event);
        return event;
    }

    /** Runs every loaded global loot modifier, in order, on the drops of a loot roll. */
    public static ObjectArrayList<ItemStack> modifyLoot(ObjectArrayList<ItemStack> generatedLoot, LootContext context) {
        for (IGlobalLootModifier modifier : LootModifierManager.getAllLootMods()) {
            generatedLoot = modifier.apply(generatedLoot, context);
        }
        return generatedLoot;
    }
}
