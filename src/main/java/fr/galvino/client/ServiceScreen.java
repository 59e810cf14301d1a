/*
 * Shows one kind of village service as a list of rows, each with up to three action buttons, built
 * from JSON sent by the server. received accepts only payloads whose kind matches this screen,
 * stores them in data and calls m_232761_. m_7856_ then builds the header and row buttons from
 * data, and m_88315_ draws the same rows using the same rowOffset and visibleRows, so the text and
 * buttons line up. Paging has two levels: rowOffset steps through the rows already held, and only
 * past either end is another server page requested. Every 40 ticks the current page is requested
 * again.
 */
package fr.galvino.client;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import fr.galvino.core.JournalNetwork;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public final class ServiceScreen extends Screen {
    /**
     * data starts as an empty object so drawing works before the first reply arrives; page is the
     * server page index and rowOffset is the first row shown from that page's rows.
     */
    private final String kind; private JsonObject data = new JsonObject(); private int page; private int ticks; private int rowOffset; private int visibleRows;
    /**
     * Panel bounds and row geometry are set by layout() and shared by button building, drawing and
     * hover checks.
     */
    private int px, py, pw, ph, rowY, rowHeight;
    public ServiceScreen(String kind) { super(Component.m_237115_("ui.little_village_life.village_services_269f378")); this.kind = kind; }
    private static String text(JsonObject o, String k, String fallback) { return BoubousText.json(o, k, fallback); }
    public void received(JsonObject value) {
        // A reply whose kind differs from this screen's is ignored, so it cannot replace the list
        // shown here.
        if (!kind.equals(text(value, "kind", ""))) return;
        data = value;
        page = value.has("page") ? value.get("page").getAsInt() : 0;
        // rowOffset is clamped so the last chunk stays full. With 5 rows and 4 visible, an offset
        // of 4 becomes min(4, 1) = 1. A missing rows array counts as 0 rows and gives offset 0.
        JsonArray rows = data.getAsJsonArray("rows"); rowOffset = Math.min(rowOffset, Math.max(0, (rows == null ? 0 : rows.size()) - visibleRows)); m_232761_();
    }
    /**
     * A 854×480 window gives pw 760, ph 392, px 47, py 44 and 4 rows from py+88, each min(62,
     * (392-88-35)/4 = 67) = 62 high. A 400×240 window gives ph 224, so 2 rows start at py+75, each
     * (224-75-35)/2 = 57 high. rowHeight never drops below 22.
     */
    private void layout() { pw = Math.min(760, f_96543_ - 20); ph = Math.min(392, f_96544_ - 16); px = (f_96543_ - pw) / 2; py = (f_96544_ - ph) / 2; visibleRows = ph < 230 ? 2 : 4; rowY = py + (ph < 280 ? 75 : 88); rowHeight = Math.max(22, Math.min(62, (ph - (ph < 280 ? 75 : 88) - 35) / visibleRows)); }
    @Override protected void m_7856_() {
        // The offset is clamped again here because layout() may have just changed visibleRows.
        // Below 410 px of panel width the footer buttons shrink and use short labels.
        layout(); JsonArray rows = data.getAsJsonArray("rows"); rowOffset = Math.min(rowOffset, Math.max(0, (rows == null ? 0 : rows.size()) - visibleRows)); boolean narrow = pw < 410;
        // Switches to the village screen and asks for fresh journal data.
        m_142416_(BoubousButton.create(Component.m_237113_(narrow ? BoubousText.s("ui.little_village_life.village_1be3c78") : BoubousText.s("ui.little_village_life.my_village_6a12f6e")), b -> { f_96541_.m_91152_(new VillageScreen()); JournalNetwork.request(); }).bounds(px + 12, py + ph - 31, narrow ? 70 : 108, 20).build());
        m_142416_(BoubousButton.create(Component.m_237115_("ui.little_village_life.close_5ab4ec6"), b -> m_7379_()).bounds(px + pw - (narrow ? 72 : 88), py + ph - 31, narrow ? 60 : 76, 20).build());
        int pages = data.has("pages") ? data.get("pages").getAsInt() : 1;
        // Arrows appear when the server reports more than one page, or when this page holds more
        // rows than fit.
        if (pages > 1 || rows != null && rows.size() > visibleRows) {
            // Back is active when earlier rows exist on this page or an earlier page exists; next
            // follows the same rule going forward.
            Button prev = m_142416_(BoubousButton.create(Component.m_237113_("‹"), b -> navigate(-1)).bounds(px + pw / 2 - (narrow ? 38 : 58), py + ph - 31, narrow ? 24 : 27, 20).build()); prev.f_93623_ = page > 0 || rowOffset > 0;
            Button next = m_142416_(BoubousButton.create(Component.m_237113_("›"), b -> navigate(1)).bounds(px + pw / 2 + (narrow ? 14 : 31), py + ph - 31, narrow ? 24 : 27, 20).build()); next.f_93623_ = page + 1 < pages || rows != null && rowOffset + visibleRows < rows.size();
        }
        // At most three header actions share the width. With pw 760 and three actions,
        // (760-28-10)/3 = 240 is capped to 158 px each. They get a null row, so the @plan,
        // @license, @item and @route branches do nothing for them.
        JsonArray header = data.getAsJsonArray("actions"); if (header != null) { int count = Math.min(3, header.size()); int bw = count == 0 ? 0 : Math.min(158, (pw - 28 - (count - 1) * 5) / count); for (int i = 0; i < count; i++) addAction(header.get(i).getAsJsonObject(), null, px + 14 + i * (bw + 5), py + 53, bw); }
        if (rows == null) return;
        // Buttons are added only for rows in the visible window, at the same y used when drawing
        // those rows.
        for (int i = rowOffset; i < Math.min(rowOffset + visibleRows, rows.size()); i++) {
            JsonObject row = rows.get(i).getAsJsonObject(); JsonArray actions = row.getAsJsonArray("actions"); if (actions == null) continue;
            // This uses the same bw and gap formula as m_88315_, which relies on it to keep title
            // text clear of the buttons, so both must change together.
            int count = Math.min(3, actions.size()); int bw = pw < 400 ? 48 : Math.max(62, Math.min(112, (pw - 68) / 5)); int gap = pw < 400 ? 2 : 4;
            for (int j = 0; j < count; j++) {
                // Buttons are right-aligned. With pw 760, bw 112 and gap 4, the first of three
                // starts at px+760-17-3*116 = px+395.
                int bx = px + pw - 17 - (count - j) * (bw + gap);
                // Rows under 29 px tall get a 1 px top inset instead of 5, so the 20 px button
                // fits.
                addAction(actions.get(j).getAsJsonObject(), row, bx, rowY + (i - rowOffset) * rowHeight + (rowHeight < 29 ? 1 : 5), bw);
            }
        }
    }
    private void navigate(int direction) {
        JsonArray rows = data.getAsJsonArray("rows");
        // Moves one visible chunk at a time within the page. Going back from the first chunk of a
        // later page sets rowOffset to visibleRows before the request, and received clamps it:
        // with 4 visible and 6 rows on that page, the view opens at row 2, its last chunk.
        if (direction < 0) {
            if (rowOffset > 0) { rowOffset = Math.max(0, rowOffset - visibleRows); m_232761_(); }
            else if (page > 0) { rowOffset = visibleRows; JournalNetwork.requestService(kind, page - 1); }
        } else if (rows != null && rowOffset + visibleRows < rows.size()) { rowOffset += visibleRows; m_232761_(); }
        else if (page + 1 < (data.has("pages") ? data.get("pages").getAsInt() : 1)) { rowOffset = 0; JournalNetwork.requestService(kind, page + 1); }
    }
    /**
     * Builds and adds one button from an action object; row is null for header actions.
     */
    private void addAction(JsonObject action, JsonObject row, int x, int y, int width) {
        String command = text(action, "command", ""); String label = text(action, "label", BoubousText.s("ui.little_village_life.choose_b030d59"));
        // At 48 px or less, which is every row button when pw < 400, a recognised command prefix
        // swaps in a short translated label. An unmatched command keeps the full label.
        if (width <= 48) {
            String shortKey = command.startsWith("boubous depot retirer ") ? "withdraw" : command.startsWith("boubous vendre ") ? "sell" : command.startsWith("@offer ") ? "contract" : command.startsWith("@license ") ? "info" : (command.startsWith("@plan ") || command.startsWith("@item ")) ? "view" : command.equals("@route") ? "manifest" : command.startsWith("boubous route accepter ") ? "accept" : command.startsWith("boubous route annuler ") ? "cancel" : command.startsWith("boubous habitant rappeler ") ? "recall" : command.contains(" acheter ") ? "buy" : "";
            if (!shortKey.isEmpty()) label = BoubousText.s("ui.little_village_life.action.short." + shortKey);
        }
        // Commands starting with @ are handled on the client by opening another screen or sending
        // a fixed command. Any other non-blank command is sent as written, and the screen stays
        // open.
        Button button = BoubousButton.create(Component.m_237113_(label), b -> {
            // @offer needs exactly two arguments, the first being 8 lowercase hex digits or a full
            // UUID; otherwise the click does nothing.
            if (command.startsWith("@offer ")) { String[] parts = command.split(" "); if (parts.length == 3 && parts[1].matches("[a-f0-9]{8}(?:(?:-[a-f0-9]{4}){3}-[a-f0-9]{12})?")) f_96541_.m_91152_(new RouteOfferScreen(parts[1], Integer.parseInt(parts[2]))); }
            else if (command.startsWith("@plan ") && row != null) f_96541_.m_91152_(new BuildingPreviewScreen(row, kind, page));
            else if (command.startsWith("@license ") && row != null) f_96541_.m_91152_(new LicenseInfoScreen(row, kind, page));
            else if (command.startsWith("@item ") && row != null) f_96541_.m_91152_(new ItemPreviewScreen(row, kind, page));
            else if (command.equals("@route") && row != null) f_96541_.m_91152_(new RouteDetailScreen(row, page));
            else if (command.equals("@deposit")) BoubousClient.command("boubous depot ouvrir");
            else if (command.startsWith("@service ")) { String next = command.substring(9); if (next.equals("festival") || next.equals("objectives")) { f_96541_.m_91152_(new ServiceScreen(next)); JournalNetwork.requestService(next, 0); } }
            else if (!command.isBlank()) { BoubousClient.commandKeepingScreen(command); ticks = 30; }
        }).bounds(x, y, width, 20).build();
        // A blank command always disables the button. Otherwise a missing enabled flag counts as
        // true.
        button.f_93623_ = !command.isBlank() && (!action.has("enabled") || action.get("enabled").getAsBoolean());
        // A tooltip appears only on row buttons whose row has a description, and it joins the
        // action label to that description.
        if (row != null && row.has("description")) button.m_257544_(Tooltip.m_257550_(Component.m_237113_(text(action, "label", "") + " · " + text(row, "description", ""))));
        m_142416_(button);
    }
    /**
     * ticks rises on each call and triggers a refresh of this page and of the journal on every
     * multiple of 40. Setting ticks to 30 after a sent command brings that refresh 10 ticks later.
     */
    @Override public void m_86600_() { if (++ticks % 40 == 0) { JournalNetwork.requestService(kind, page); JournalNetwork.request(); } }
    /**
     * Draws the panel, header, rows, page indicator and recent feedback, then the buttons through
     * super, then at most one hover tooltip.
     */
    @Override public void m_88315_(GuiGraphics g, int mx, int my, float dt) {
        BoubousGuiFrame.backdrop(g, f_96543_, f_96544_); BoubousGuiFrame.panel(g, px, py, pw, ph);
        g.m_280056_(f_96547_, f_96547_.m_92834_(text(data, "title", BoubousText.s("ui.little_village_life.loading_the_register_e5d9640")), pw - 28), px + 14, py + 14, -13355980, false);
        // The objectives view shows progress in the subtitle; every other kind shows the coin
        // count.
        String subtitle = kind.equals("objectives") ? BoubousClient.text("name", BoubousText.s("ui.little_village_life.my_village_6a12f6e")) + " · " + text(data, "progress", BoubousText.s("ui.little_village_life.personal_milestones_de80ea1")) : BoubousClient.text("name", BoubousText.s("ui.little_village_life.my_village_6a12f6e")) + "  ·  " + BoubousClient.text("coins", "0") + BoubousText.s("ui.little_village_life.coins_f37f472");
        g.m_280056_(f_96547_, f_96547_.m_92834_(subtitle, pw - 28), px + 14, py + 31, -10329502, false);
        BoubousGuiFrame.divider(g, px + 13, py + 47, pw - 26);
        JsonArray rows = data.getAsJsonArray("rows");
        if (rows != null) for (int i = rowOffset; i < Math.min(rowOffset + visibleRows, rows.size()); i++) {
            JsonObject row = rows.get(i).getAsJsonObject(); int y = rowY + (i - rowOffset) * rowHeight; BoubousGuiFrame.inset(g, px + 14, y, pw - 28, rowHeight - 3);
            // A picture replaces the item icon only when rows are at least 43 px tall, the same
            // test that decides whether the description line is drawn.
            String icon = text(row, "item", ""); boolean image = rowHeight >= 43 && row.has("image");
            if (image) drawRowImage(g, text(row, "image", ""), px + 19, y + 5); else BoubousItemIcon.draw(g, icon, px + 20, y + 5);
            int count = row.has("actions") ? Math.min(3, row.getAsJsonArray("actions").size()) : 0; int bw = pw < 400 ? 48 : Math.max(62, Math.min(112, (pw - 68) / 5)); int gap = pw < 400 ? 2 : 4;
            // tw leaves room for the row's buttons but never goes below 42 px.
            int left = image ? px + 70 : px + 43; int tw = Math.max(42, pw - (left - px) - 23 - count * (bw + gap));
            g.m_280056_(f_96547_, f_96547_.m_92834_(text(row, "title", ""), tw), left, y + 5, -13290187, false); if (rowHeight >= 43) g.m_280056_(f_96547_, f_96547_.m_92834_(text(row, "description", ""), tw), left, y + 19, -10066330, false);
        }
        // With fewer than 4 visible rows a suffix marks the chunk: page 0 of 3 reads 1/3a at
        // offset 0 and 1/3b at any later offset.
        int pages = data.has("pages") ? data.get("pages").getAsInt() : 1; if (pages > 1 || rows != null && rows.size() > visibleRows) g.m_280137_(f_96547_, page + 1 + "/" + pages + (visibleRows < 4 ? (rowOffset > 0 ? "b" : "a") : ""), px + pw / 2, py + ph - 24, -11184811);
        // Feedback stays on screen for 9 seconds after BoubousClient.feedbackTime.
        if (System.currentTimeMillis() - BoubousClient.feedbackTime < 9000) g.m_280056_(f_96547_, f_96547_.m_92834_(BoubousClient.feedback, pw - 28), px + 14, py + ph - 45, -9940701, false);
        super.m_88315_(g, mx, my, dt);
        // Hover checks run after the buttons are drawn. The icon area shows the item's own tooltip
        // unless a picture replaced it, and the left half of the row text shows title and
        // description. The first match returns.
        if (rows != null) for (int i = rowOffset; i < Math.min(rowOffset + visibleRows, rows.size()); i++) { JsonObject row = rows.get(i).getAsJsonObject(); int y = rowY + (i - rowOffset) * rowHeight; if (mx >= px + 19 && mx < px + 38 && my >= y + 4 && my < y + 24 && (rowHeight < 43 || !row.has("image"))) { ItemStack stack = BoubousItemIcon.stack(text(row, "item", "")); if (!stack.m_41619_()) g.m_280153_(f_96547_, stack, mx, my); return; } if (mx >= px + 43 && mx < px + pw / 2 && my >= y && my < y + rowHeight - 3) { g.m_280245_(f_96547_, f_96547_.m_92923_(Component.m_237113_(text(row, "title", "") + "\n" + text(row, "description", "")), Math.min(330, pw - 40)), mx, my); return; } }
    }
    private void drawRowImage(GuiGraphics g, String image, int x, int y) {
        // Any name not under buildings/ or chapters/ with a short lowercase name draws nothing, so
        // the texture path stays inside textures/gui.
        if (!image.matches("(?:buildings|chapters)/[a-z0-9_]{1,48}")) return;
        int originalWidth = image.startsWith("buildings/") ? 420 : 1254;
        int originalHeight = image.startsWith("buildings/") ? 260 : 1254;
        // The whole texture is scaled to fit 46×42. A 420×260 building uses min(0.1095, 0.1615)
        // and comes out about 46×28 px; a 1254 square chapter uses 42/1254 and comes out about
        // 42×42.
        float scale = Math.min(46.0F / originalWidth, 42.0F / originalHeight);
        g.m_280168_().m_85836_(); g.m_280168_().m_252880_(x, y, 0); g.m_280168_().m_85841_(scale, scale, 1);
        g.m_280163_(new ResourceLocation("little_village_life", "textures/gui/" + image + ".png"), 0, 0, 0, 0, originalWidth, originalHeight, originalWidth, originalHeight);
        g.m_280168_().m_85849_();
    }
    @Override public boolean m_7043_() { return false; }
}
