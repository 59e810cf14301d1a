// Stand-in for Society Trading's ShopScreen: a shop's window on the client.
package io.github.chakyl.societytrading.screen;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

/** The shop's offers beside the player's inventory; shown for the shop menu. */
public class ShopScreen extends AbstractContainerScreen<ShopMenu> {
    private static final int ROWS = 7;
    private int first;

    public ShopScreen(ShopMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        f_97726_ = 276;
    }

    /** init: a button per offer that fits in the panel (its price, then its result), selecting it. */
    @Override
    protected void m_7856_() {
        super.m_7856_();
        var offers = f_97732_.getOffers();
        for (int i = first; i < offers.size() && i < first + ROWS; i++) {
            int index = i;
            var offer = offers.get(i);
            Component label = Component.m_237113_(offer.getCostA().m_41786_().getString() + " : " + offer.getResult().m_41613_() + " " + offer.getResult().m_41786_().getString());
            m_142416_(new Button(f_97735_ + 4, f_97736_ + 18 + (i - first) * 20, 96, 18, label, b -> f_97732_.setSelectedTrade(index), Button.f_252438_) {});
        }
    }

    /** mouseScrolled: the wheel scrolls the offers. */
    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        int next = Math.max(0, Math.min(f_97732_.getOffers().size() - ROWS, first - (int) Math.signum(delta)));
        if (next == first) return super.m_6050_(mouseX, mouseY, delta);
        first = next;
        m_232761_();
        return true;
    }

    @Override
    protected void m_7286_(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
    }
}
