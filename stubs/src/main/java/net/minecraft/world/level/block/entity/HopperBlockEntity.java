// Stand-in for Minecraft 1.20.1's HopperBlockEntity, moving items through Forge's item handlers as
// Forge's hopper hooks do: five slots; one item out and one in at most every 8 ticks.
package net.minecraft.world.level.block.entity;

import java.util.Arrays;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.Container;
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

public class HopperBlockEntity extends BlockEntity implements Container, MenuProvider {
    private final ItemStack[] items = new ItemStack[5];
    private int cooldown = -1;

    public HopperBlockEntity(BlockPos pos, BlockState state) {
        super(BlockEntityType.HOPPER, pos, state);
        Arrays.fill(items, ItemStack.f_41583_);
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
    public int m_6643_() {
        return items.length;
    }

    @Override
    public ItemStack m_8020_(int slot) {
        return items[slot];
    }

    @Override
    public void m_6836_(int slot, ItemStack stack) {
        items[slot] = stack;
        m_6596_();
    }

    /** stillValid: in place and within 8 blocks of the player. */
    @Override
    public boolean m_6542_(Player player) {
        return !m_58901_() && f_58857_ != null && f_58857_.m_7702_(f_58858_) == this
                && player.m_20275_(f_58858_.m_123341_() + 0.5, f_58858_.m_123342_() + 0.5, f_58858_.m_123343_() + 0.5) <= 64.0;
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
        ListTag list = new ListTag();
        for (int slot = 0; slot < items.length; slot++) {
            if (items[slot].m_41619_()) continue;
            CompoundTag entry = items[slot].m_41739_(new CompoundTag());
            entry.m_128344_("Slot", (byte) slot);
            list.add(entry);
        }
        tag.m_128365_("Items", list);
        tag.m_128405_("TransferCooldown", cooldown);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        Arrays.fill(items, ItemStack.f_41583_);
        ListTag list = tag.m_128437_("Items", 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.m_128728_(i);
            int slot = entry.m_128445_("Slot") & 255;
            if (slot < items.length) items[slot] = ItemStack.m_41712_(entry);
        }
        cooldown = tag.m_128451_("TransferCooldown");
    }
}
