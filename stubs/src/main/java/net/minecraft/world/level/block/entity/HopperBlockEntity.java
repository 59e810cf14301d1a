// Stand-in for Minecraft 1.20.1's HopperBlockEntity, moving items through Forge's item handlers as
// Forge's hopper hooks do: five slots; one item out and one in at most every 8 ticks.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.HopperMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.HopperBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.items.IItemHandler;

public class HopperBlockEntity extends BaseContainerBlockEntity implements MenuProvider {
    private int cooldown = -1;

    public HopperBlockEntity(BlockPos pos, BlockState state) {
        super(BlockEntityType.HOPPER, pos, state, 5);
    }

    /**
     * pushItemsTick: off cooldown, puts one item into the item handler of the block it faces (on
     * the side facing it) and takes one from the handler of the block above (its bottom side);
     * either move starts the 8-tick cooldown.
     */
    public static void tick(Level level, BlockPos pos, BlockState state, HopperBlockEntity hopper) {
        if (--hopper.cooldown > 0) return;
        hopper.cooldown = 0;
        Direction facing = state.m_61143_(HopperBlock.FACING);
        if (hopper.push(handler(level, pos.m_121945_(facing), facing.getOpposite())) | hopper.pull(handler(level, pos.m_7494_(), Direction.DOWN))) {
            hopper.cooldown = 8;
            hopper.m_6596_();
        }
    }

    private static IItemHandler handler(Level level, BlockPos pos, Direction side) {
        BlockEntity entity = level.m_7702_(pos);
        return entity == null ? null : entity.getCapability(ForgeCapabilities.ITEM_HANDLER, side).resolve().orElse(null);
    }

    /** One item of the first slot the target takes (in any of its slots). */
    private boolean push(IItemHandler target) {
        if (target == null) return false;
        for (int slot = 0; slot < items.length; slot++) {
            if (items[slot].m_41619_()) continue;
            ItemStack one = items[slot].m_41777_();
            one.m_41764_(1);
            for (int i = 0; i < target.getSlots() && !one.m_41619_(); i++) one = target.insertItem(i, one, false);
            if (one.m_41619_()) {
                m_7407_(slot, 1);
                return true;
            }
        }
        return false;
    }

    /** One item of the first source slot that gives one and has room here. */
    private boolean pull(IItemHandler source) {
        if (source == null) return false;
        for (int i = 0; i < source.getSlots(); i++) {
            ItemStack one = source.extractItem(i, 1, true);
            if (one.m_41619_()) continue;
            for (int slot = 0; slot < items.length; slot++) {
                ItemStack held = items[slot];
                if (!held.m_41619_() && (held.m_41613_() >= held.m_41741_() || !ItemStack.m_150942_(held, one))) continue;
                one = source.extractItem(i, 1, false);
                if (held.m_41619_()) items[slot] = one;
                else held.m_41769_(one.m_41613_());
                return true;
            }
        }
        return false;
    }

    @Override
    public Component m_5446_() {
        return Component.m_237115_("container.hopper");
    }

    @Override
    public AbstractContainerMenu m_7208_(int containerId, Inventory inventory, Player player) {
        return new HopperMenu(containerId, inventory, this);
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        tag.m_128405_("TransferCooldown", cooldown);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        cooldown = tag.m_128451_("TransferCooldown");
    }
}
