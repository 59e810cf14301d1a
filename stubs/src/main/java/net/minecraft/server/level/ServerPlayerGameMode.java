// Stand-in for Minecraft 1.20.1's ServerPlayerGameMode: only the members this mod calls.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Abilities;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;

/** A player's game mode and what the player does to blocks and with items. */
public class ServerPlayerGameMode {
    protected final ServerPlayer player;
    private GameType gameType = GameType.SURVIVAL;

    public ServerPlayerGameMode(ServerPlayer player) {
        this.player = player;
    }

    /** getGameModeForPlayer */
    public GameType m_9290_() { return gameType; }

    /** changeGameModeForPlayer: false when already in that mode. */
    public boolean m_143473_(GameType type) {
        if (type == gameType) return false;
        gameType = type;
        Abilities abilities = player.m_150110_();
        abilities.f_35937_ = type == GameType.CREATIVE;
        abilities.f_35934_ = type == GameType.CREATIVE || type == GameType.SPECTATOR;
        abilities.f_35936_ = abilities.f_35934_;
        if (!abilities.f_35936_) abilities.f_35935_ = false;
        abilities.f_35938_ = !type.m_46407_();
        return true;
    }

    /** isCreative */
    public boolean m_9295_() { return gameType == GameType.CREATIVE; }

    /**
     * destroyBlock: fires BreakEvent (a cancel keeps the block), then removes the block; outside
     * creative the block's drops (Block.getDrops, with the held tool) fall where it stood, to be
     * picked up after 10 ticks.
     */
    public boolean m_9280_(BlockPos pos) {
        ServerLevel level = player.m_284548_();
        BlockState state = level.m_8055_(pos);
        if (state.m_60795_() || gameType.m_46407_()) return false;
        if (MinecraftForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level, pos, state, player))) return false;
        BlockEntity blockEntity = level.m_7702_(pos);
        if (!level.m_7471_(pos, false)) return false;
        if (!m_9295_()) {
            for (ItemStack drop : Block.m_49874_(state, level, pos, blockEntity, player, player.m_21205_())) {
                if (drop.m_41619_()) continue;
                ItemEntity item = new ItemEntity(level, pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5, drop);
                item.setPickUpDelay(10);
                level.m_7967_(item);
            }
        }
        return true;
    }

    /**
     * useItemOn: fires RightClickBlock (a cancel returns its result); then the block's use unless
     * the player sneaks holding something; then, if the block passed, the held item's useOn.
     * Creative players keep their stack.
     */
    public InteractionResult m_7179_(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand, BlockHitResult hit) {
        BlockPos pos = hit.m_82425_();
        PlayerInteractEvent.RightClickBlock event = new PlayerInteractEvent.RightClickBlock(player, hand, pos, hit.m_82434_());
        if (MinecraftForge.EVENT_BUS.post(event)) return event.getCancellationResult();
        if (gameType == GameType.SPECTATOR) return InteractionResult.PASS;
        boolean bypass = player.m_6144_() && (!player.m_21205_().m_41619_() || !player.m_21206_().m_41619_());
        if (!bypass) {
            BlockState state = level.m_8055_(pos);
            InteractionResult result = state.m_60734_().m_6227_(state, level, pos, player, hand, hit);
            if (result.m_19077_()) return result;
        }
        if (stack.m_41619_()) return InteractionResult.PASS;
        UseOnContext context = new UseOnContext(player, hand, hit);
        if (m_9295_()) {
            int count = stack.m_41613_();
            InteractionResult result = stack.m_41661_(context);
            stack.m_41764_(count);
            return result;
        }
        return stack.m_41661_(context);
    }

    /** useItem: fires RightClickItem (a cancel returns its result), then the item's use; the hand gets what use returns. */
    public InteractionResult m_6261_(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand) {
        if (gameType == GameType.SPECTATOR) return InteractionResult.PASS;
        PlayerInteractEvent.RightClickItem event = new PlayerInteractEvent.RightClickItem(player, hand);
        if (MinecraftForge.EVENT_BUS.post(event)) return event.getCancellationResult();
        int count = stack.m_41613_();
        InteractionResultHolder<ItemStack> result = stack.m_41682_(level, player, hand);
        ItemStack after = result.m_19095_();
        if (m_9295_() && after == stack) after.m_41764_(count);
        if (after != stack || after.m_41619_()) player.m_21008_(hand, after.m_41619_() ? ItemStack.f_41583_ : after);
        return result.m_19089_();
    }
}
