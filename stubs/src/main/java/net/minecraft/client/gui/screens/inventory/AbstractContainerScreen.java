// Stand-in for Minecraft 1.20.1's AbstractContainerScreen: only the members this mod calls.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;

/**
 * The screen of a menu: a panel of imageWidth by imageHeight centred on the screen, the slots at
 * their menu positions inside it, labels, and the tooltip of the item under the mouse. The
 * in-process client shows the server's own menu.
 */
public abstract class AbstractContainerScreen<T extends AbstractContainerMenu> extends Screen {
    /** menu */
    protected final T f_97732_;
    /** playerInventoryTitle */
    protected final Component f_169604_;
    /** imageWidth, imageHeight */
    protected int f_97726_ = 176, f_97727_ = 166;
    /** titleLabelX, titleLabelY */
    protected int f_97728_ = 8, f_97729_ = 6;
    /** inventoryLabelX, inventoryLabelY */
    protected int f_97730_ = 8, f_97731_ = f_97727_ - 94;
    /** leftPos, topPos */
    protected int f_97735_, f_97736_;

    protected AbstractContainerScreen(T menu, Inventory inventory, Component title) {
        super(title);
        this.f_97732_ = menu;
        this.f_169604_ = Component.m_237115_("container.inventory");
    }

    /** getMenu */
    public T m_6262_() {
        return f_97732_;
    }

    /** Forge: leftPos */
    public int getGuiLeft() {
        return f_97735_;
    }

    /** Forge: topPos */
    public int getGuiTop() {
        return f_97736_;
    }

    @Override
    protected void m_7856_() {
        f_97735_ = (f_96543_ - f_97726_) / 2;
        f_97736_ = (f_96544_ - f_97727_) / 2;
    }

    /** renderBg */
    protected abstract void m_7286_(GuiGraphics graphics, float partialTick, int mouseX, int mouseY);

    /** renderLabels: the title and the inventory title, relative to the panel. */
    protected void m_280003_(GuiGraphics graphics, int mouseX, int mouseY) {
        graphics.m_280614_(f_96547_, f_96539_, f_97728_, f_97729_, 0x404040, false);
        graphics.m_280614_(f_96547_, f_169604_, f_97730_, f_97731_, 0x404040, false);
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        m_7286_(graphics, partialTick, mouseX, mouseY);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        graphics.m_280168_().m_85836_();
        graphics.m_280168_().m_252880_(f_97735_, f_97736_, 0);
        m_280003_(graphics, mouseX, mouseY);
        graphics.m_280168_().m_85849_();
        m_280072_(graphics, mouseX, mouseY);
    }

    /** renderTooltip: the item in the slot under the mouse, unless an item is on the cursor. */
    protected void m_280072_(GuiGraphics graphics, int mouseX, int mouseY) {
        if (!f_97732_.m_142621_().m_41619_()) return;
        for (Slot slot : f_97732_.f_38839_) {
            int x = f_97735_ + slot.f_40220_, y = f_97736_ + slot.f_40221_;
            if (mouseX >= x - 1 && mouseX < x + 17 && mouseY >= y - 1 && mouseY < y + 17 && slot.m_6657_()) {
                graphics.m_280153_(f_96547_, slot.m_7993_(), mouseX, mouseY);
                return;
            }
        }
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    /** onClose: the menu closes on the server too. */
    @Override
    public void m_7379_() {
        if (f_96541_.f_91074_ != null) f_96541_.f_91074_.m_6915_();
        super.m_7379_();
    }
}
