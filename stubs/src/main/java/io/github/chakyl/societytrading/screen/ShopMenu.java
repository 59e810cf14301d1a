// Stand-in for Society Trading's ShopMenu: only the members this mod calls.
package io.github.chakyl.societytrading.screen;

import java.util.List;
import java.util.UUID;

import io.github.chakyl.societytrading.data.Shop;
import io.github.chakyl.societytrading.data.ShopRegistry;
import io.github.chakyl.societytrading.trading.ShopOffer;
import io.github.chakyl.societytrading.trading.ShopOffers;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/**
 * A shop's menu: slot 0 shows the selected offer's result, slots 1-36 are the player's inventory
 * (1-27 main rows, 28-36 hotbar). The shop is society_trading:<shopID>.
 */
public class ShopMenu extends AbstractContainerMenu {
    private final Player player;
    private final SimpleContainer preview = new SimpleContainer(1);
    private Shop shop;
    private ShopOffers trades;
    private ShopOffer selectedTrade;

    public ShopMenu(int containerId, Inventory inventory, String shopID, UUID target) {
        super(null, containerId);
        this.player = inventory.f_35978_;
        this.shop = ShopRegistry.INSTANCE.holder(new ResourceLocation("society_trading", shopID)).get();
        this.trades = new ShopOffers(shop == null ? List.of() : shop.trades());
        m_38897_(new Slot(preview, 0, 136, 37) {
            @Override
            public boolean m_5857_(ItemStack stack) {
                return false;
            }

            @Override
            public boolean m_8010_(Player player) {
                return false;
            }
        });
        for (int row = 0; row < 3; ++row) for (int column = 0; column < 9; ++column)
            m_38897_(new Slot(inventory, column + row * 9 + 9, 108 + column * 18, 84 + row * 18));
        for (int column = 0; column < 9; ++column) m_38897_(new Slot(inventory, column, 108 + column * 18, 142));
    }

    public ShopOffers getOffers() {
        return trades;
    }

    public ShopOffer getSelectedTrade() {
        return selectedTrade;
    }

    /** Selects offer index (out of range clears the selection) and shows its result in slot 0. */
    public void setSelectedTrade(int index) {
        selectedTrade = index >= 0 && index < trades.size() ? trades.get(index) : null;
        preview.m_6836_(0, selectedTrade == null ? ItemStack.f_41583_ : selectedTrade.getResult().m_41777_());
    }

    @Override
    public ItemStack m_7648_(Player player, int index) {
        return ItemStack.f_41583_;
    }

    @Override
    public boolean m_6875_(Player player) {
        return true;
    }
}
