// Stand-in for the Shipping Bin mod's ShippingBinBlockEntity: only the members this mod calls.
package tfar.shippingbin.blockentity;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import tfar.shippingbin.ShippingBin;
import tfar.shippingbin.inventory.CommonHandler;

/**
 * A placed bin. Its items live in ShippingBinInventories under the owner's UUID, so every bin of
 * one owner shares the same input and output. H is the handler type of those inventories.
 */
public class ShippingBinBlockEntity<H extends CommonHandler> extends BlockEntity {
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
