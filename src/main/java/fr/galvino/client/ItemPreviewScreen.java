/*
 * Shows one market offer in detail: its title, a large icon of its item, its description, and a
 * buy button when the offer carries a purchase action. The offer is copied on construction. Both
 * the back button and a purchase return to ServiceScreen for parentKind and request parentPage
 * again. Layout and drawing switch to smaller sizes on narrow or short windows.
 */
package fr.galvino.client;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import fr.galvino.core.JournalNetwork;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;

public final class ItemPreviewScreen extends Screen {
    private final JsonObject offer;
    private final String parentKind;
    private final int parentPage;
    private int px, py, pw, ph;

    public ItemPreviewScreen(JsonObject offer, String parentKind, int parentPage) {
        super(Component.m_237115_("ui.little_village_life.view_this_furnishing_2eb6e24"));
        // The deep copy keeps this screen's data fixed even if the caller later changes its
        // object.
        this.offer = offer.deepCopy();
        this.parentKind = parentKind;
        this.parentPage = parentPage;
    }

    private String text(String key, String fallback) { return BoubousText.json(offer, key, fallback); }
    /**
     * Reopens the parent list and asks the server for the page the player came from.
     */
    private void back() { f_96541_.m_91152_(new ServiceScreen(parentKind)); JournalNetwork.requestService(parentKind, parentPage); }

    @Override
    protected void m_7856_() {
        pw = Math.min(430, f_96543_ - 20);
        ph = Math.min(310, f_96544_ - 16);
        px = (f_96543_ - pw) / 2;
        py = (f_96544_ - ph) / 2;
        // Below 300 pixels of width, the back button uses the short label and a 94-pixel width.
        boolean compact = pw < 300;
        m_142416_(BoubousButton.create(Component.m_237113_(compact ? BoubousText.s("ui.little_village_life.back_e5befb1") : BoubousText.s("ui.little_village_life.back_to_market_24fe0f8")), b -> back()).bounds(px + 12, py + ph - 31, compact ? 94 : 132, 20).build());
        JsonArray actions = offer.getAsJsonArray("actions");
        if (actions != null) for (JsonElement element : actions) {
            JsonObject action = element.getAsJsonObject();
            String command = action.get("command").getAsString();
            // Only the first action whose command starts with the buy prefix becomes a button;
            // other commands are skipped, and the loop stops once the button is added.
            if (!command.startsWith("boubous fournitures acheter ")) continue;
            Button buy = m_142416_(BoubousButton.create(Component.m_237115_("ui.little_village_life.buy_53fdf20"), b -> { BoubousClient.commandKeepingScreen(command); back(); }).bounds(px + pw - 100, py + ph - 31, 88, 20).build());
            // The button stays visible but inactive when the action's enabled flag is false.
            buy.f_93623_ = action.get("enabled").getAsBoolean();
            break;
        }
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float delta) {
        BoubousGuiFrame.backdrop(graphics, f_96543_, f_96544_);
        BoubousGuiFrame.panel(graphics, px, py, pw, ph);
        graphics.m_280056_(f_96547_, f_96547_.m_92834_(text("title", BoubousText.s("ui.little_village_life.furnishing_0c459d4")), pw - 28), px + 14, py + 13, 0xFF343434, false);
        BoubousGuiFrame.divider(graphics, px + 13, py + 31, pw - 26);
        ItemStack stack = BoubousItemIcon.stack(text("item", ""));
        // Below 220 pixels of height, the icon box shrinks from 96 to 64 pixels and the text moves
        // up.
        boolean compact = ph < 220;
        int box = compact ? 64 : 96, ix = px + (compact ? 26 : 32), iy = py + (compact ? 49 : 62);
        BoubousGuiFrame.inset(graphics, px + 17, py + (compact ? 40 : 45), box, box);
        if (!stack.m_41619_()) {
            // The item is drawn at ix, iy, scaled by 3 in compact mode or by 4 otherwise.
            graphics.m_280168_().m_85836_(); graphics.m_280168_().m_252880_(ix, iy, 0); graphics.m_280168_().m_85841_(compact ? 3f : 4f, compact ? 3f : 4f, 1f);
            graphics.m_280480_(stack, 0, 0); graphics.m_280168_().m_85849_();
            int size = compact ? 48 : 64;
            // The hover square of 48 or 64 pixels matches that scale and shows the item's tooltip.
            if (mouseX >= ix && mouseX < ix + size && mouseY >= iy && mouseY < iy + size) graphics.m_280153_(f_96547_, stack, mouseX, mouseY);
        }
        int tx = px + (compact ? 92 : 127), tw = pw - (compact ? 108 : 145);
        if (compact) {
            // Compact mode wraps the description itself and keeps only the first four lines, 10
            // pixels apart, so they end above the item name at py + 100.
            List<FormattedCharSequence> lines = f_96547_.m_92923_(Component.m_237113_(text("description", "")), tw);
            for (int i = 0; i < Math.min(4, lines.size()); i++)
                graphics.m_280649_(f_96547_, lines.get(i), tx, py + 45 + i * 10, 0xFF4B483F, false);
            if (!stack.m_41619_()) graphics.m_280056_(f_96547_, f_96547_.m_92834_(stack.m_41786_().getString(), tw), tx, py + 100, 0xFF4A6441, false);
        } else {
            graphics.m_280554_(f_96547_, Component.m_237113_(text("description", "")), tx, py + 51, tw, 0xFF4B483F);
            if (!stack.m_41619_()) graphics.m_280056_(f_96547_, f_96547_.m_92834_(stack.m_41786_().getString(), tw), tx, py + 122, 0xFF4A6441, false);
            // The footer note is drawn only when the panel is at least 260 pixels high.
            if (ph >= 260) graphics.m_280554_(f_96547_, Component.m_237115_("ui.little_village_life.the_offer_changes_each_in_game_day_purchases_arrive_in_you_7e4e762"), px + 18, py + 164, pw - 36, 0xFF5C594D);
        }
        super.m_88315_(graphics, mouseX, mouseY, delta);
    }

    @Override public boolean m_7043_() { return false; }
}
