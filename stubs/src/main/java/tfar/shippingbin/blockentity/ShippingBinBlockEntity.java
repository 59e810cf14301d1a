// Stand-in for the Shipping Bin mod's ShippingBinBlockEntity: only the members this mod calls.
package tfar.shippingbin.blockentity;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import org.apache.commons.lang3.tuple.Pair;
import tfar.shippingbin.ShippingBin;
import tfar.shippingbin.inventory.CommonHandler;
import tfar.shippingbin.level.ShippingBinInventories;
import tfar.shippingbin.menu.ShippingBinMenu;

/**
 * A placed bin. Its items live in ShippingBinInventories under the owner's UUID, so every bin of
 * one owner shares the same input and output. H is the handler type of those inventories.
 */
public class ShippingBinBlockEntity<H extends CommonHandler> extends BlockEntity implements MenuProvider {
    private UUID owner;

    public ShippingBinBlockEntity(BlockPos pos, BlockState state) {
        super(ShippingBin.SHIPPING_BIN_ENTITY.get(), pos, state);
    }

    public UUID getOwner() {
        return owner;
    }

    public void setOwner(UUID owner) {
        this.owner = owner;
        m_6596_();
    }

    /** The owner's (input, output) on the server; null without an owner or off the server. */
    public Pair<CommonHandler, CommonHandler> getServerInventory() {
        if (owner == null || !(f_58857_ instanceof ServerLevel level)) return null;
        return ShippingBinInventories.getOrCreateInstance(level.m_7654_()).getOrCreateHandlers(owner);
    }

    @Override
    public Component m_5446_() {
        return Component.m_237115_("container.shippingbin.shipping_bin");
    }

    @Override
    public AbstractContainerMenu m_7208_(int id, Inventory inventory, Player player) {
        Pair<CommonHandler, CommonHandler> handlers = getServerInventory();
        return handlers == null ? null
                : new ShippingBinMenu(ShippingBin.SHIPPING_BIN_MENU.get(), id, inventory, handlers.getLeft(), handlers.getRight());
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        if (owner != null) tag.m_128362_("Owner", owner);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        owner = tag.m_128441_("Owner") ? tag.m_128342_("Owner") : null;
    }
}
