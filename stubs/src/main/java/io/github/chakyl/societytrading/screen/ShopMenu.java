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

            /** The selected offer's result can be taken by a player who can pay for it. */
            @Override
            public boolean m_8010_(Player who) {
                return super.m_8010_(who) && selectedTrade != null && canTradeFor(selectedTrade);
            }

            /** Taking the result pays for it; the preview keeps showing the offer. */
            @Override
            public ItemStack m_6201_(int amount) {
                ShopOffer offer = selectedTrade;
                trade(offer, player.m_150109_());
                return offer.getResult().m_41777_();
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

    /** Whether the player's inventory holds both costs of the offer. */
    public boolean canTradeFor(ShopOffer offer) {
        return has(offer.getCostA()) && has(offer.getCostB());
    }

    private boolean has(ItemStack cost) {
        return cost.m_41619_() || player.m_150109_().m_18947_(cost.m_41720_()) >= cost.m_41613_();
    }

    /** Takes the offer's costs out of the inventory. */
    public void trade(ShopOffer offer, Inventory inventory) {
        for (ItemStack cost : new ItemStack[]{offer.getCostA(), offer.getCostB()}) {
            int left = cost.m_41619_() ? 0 : cost.m_41613_();
            for (int i = 0; i < inventory.m_6643_() && left > 0; i++) {
                if (inventory.m_8020_(i).m_150930_(cost.m_41720_())) left -= inventory.m_7407_(i, left).m_41613_();
            }
        }
    }

    /** Shift-click on the result buys the selected offer once into the inventory. */
    @Override
    public ItemStack m_7648_(Player player, int index) {
        if (index != 0 || selectedTrade == null || !canTradeFor(selectedTrade)) return ItemStack.f_41583_;
        trade(selectedTrade, player.m_150109_());
        ItemStack result = selectedTrade.getResult().m_41777_();
        if (!player.m_150109_().m_36054_(result)) player.m_36176_(result, false);
        return ItemStack.f_41583_;
    }

    @Override
    public boolean m_6875_(Player player) {
        return true;
    }
}
