/*
 * Shows a licence's detail in a centred panel. Summary fields from the caller render at once,
 * while detail pages come back from JournalNetwork.requestService and are applied by received.
 * m_7856_ lays out the back, buy and paging buttons, and asks for page 0 while no detail is held;
 * m_88315_ draws the text and an item grid from the first group of the current page. Paging has
 * two levels: itemOffset scrolls inside the loaded page, and at either end navigate requests the
 * next page, with requestedPage and pendingLastPage matching up the reply. The current page is
 * also re-requested every 100 ticks.
 */
package fr.galvino.client;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import fr.galvino.core.JournalNetwork;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

/** Detail page for a licence; summary data is shown while the full item list loads. */
public final class LicenseInfoScreen extends Screen {

    /**
     * Deep copy of the caller's summary. It supplies the licence id and the fallback title, price,
     * held and researchOpen values until the detail carries them.
     */
    private final JsonObject summary;
    /**
     * Service kind and page to return to; back reopens a ServiceScreen for this kind and
     * re-requests this page.
     */
    private final String parentKind;
    private final int parentPage;
    /**
     * Latest accepted server reply for this licence; while it is empty, layout and drawing treat
     * the screen as still loading.
     */
    private JsonObject detail = new JsonObject();
    /**
     * Panel rectangle, recomputed from the screen size in m_7856_; columns(), visibleRows and the
     * grid positions all depend on it.
     */
    private int px;
    private int py;
    private int pw;
    private int ph;
    /**
     * Server page shown in detail, separate from itemOffset, which scrolls within that page.
     */
    private int page;
    private int ticks;
    /**
     * Index of the first drawn item, kept between 0 and maxOffset() by navigate, received and
     * m_7856_.
     */
    private int itemOffset;
    /**
     * Grid rows that fit: one per 30 pixels of panel height left after 124 pixels of header and
     * footer, and at least one.
     */
    private int visibleRows;
    private int gridY;

    /**
     * Requested detail page, or {@code -1} once the server response is applied. Prevents a second
     * request from being sent while one is still pending.
     */
    private int requestedPage = -1;
    /**
     * Set when paging back from the top of a page, so the reply opens at its last screenful rather
     * than its first.
     */
    private boolean pendingLastPage;

    public LicenseInfoScreen(JsonObject summary, String parentKind, int parentPage) {
        super(Component.m_237115_("ui.little_village_life.licence_information_c15140c"));
        this.summary = summary.deepCopy();
        this.parentKind = parentKind;
        this.parentPage = parentPage;
    }

    private String id() {
        // A missing id gives an empty string, so requests and the buy command are built with
        // nothing after the prefix.
        return summary.has("id") ? summary.get("id").getAsString() : "";
    }

    private String text(String key, String fallback) {
        // Reads the detail reply only; callers pass the summary's value as the fallback where the
        // summary has one.
        return BoubousText.json(detail, key, fallback);
    }

    private JsonArray groups() {
        return detail.has("groups") ? detail.getAsJsonArray("groups") : new JsonArray();
    }

    private JsonObject group() {
        // Only the first group of the reply is ever shown.
        return groups().size() > 0 ? groups().get(0).getAsJsonObject() : null;
    }

    private JsonArray items() {
        JsonObject group = group();
        return group == null ? new JsonArray() : group.getAsJsonArray("items");
    }

    private int columns() {
        // Width bands: 540 or more gives 4 columns, 380 to 539 gives 3, narrower gives 2.
        return pw >= 540 ? 4 : pw >= 380 ? 3 : 2;
    }

    private int maxOffset() {
        // Ceiling division. With 10 items, 3 columns and 2 visible rows there are 4 rows, so the
        // result is (4 - 2) * 3 = 6, and the last screen shows items 6 to 9.
        int rows = (items().size() + columns() - 1) / columns();
        return Math.max(0, rows - visibleRows) * columns();
    }

    private void request(int requested) {
        // Recorded before sending, so received can drop replies for any other page.
        requestedPage = requested;
        JournalNetwork.requestService("license:" + id(), requested);
    }

    public void received(JsonObject value) {
        // Replies for other services or other licences are ignored.
        if (!("license:" + id()).equals(value.has("kind") ? value.get("kind").getAsString() : "")) return;
        int incoming = value.get("page").getAsInt();
        // While a request is pending, replies for any other page (such as an older refresh) are
        // dropped; with none pending (-1), any page is accepted.
        if (requestedPage >= 0 && incoming != requestedPage) return;
        boolean changed = incoming != page;
        detail = value;
        page = incoming;
        requestedPage = -1;
        // detail is assigned first so that maxOffset measures the new item list. A new page starts
        // at offset 0, or at its last screenful after paging back. A refresh of the same page
        // keeps the offset, clamped in case the list shrank.
        itemOffset = changed ? (pendingLastPage ? maxOffset() : 0) : Math.min(itemOffset, maxOffset());
        pendingLastPage = false;
        m_232761_();
    }

    private void back() {
        // Switches to the parent list and then re-requests its page, so it shows fresh data.
        f_96541_.m_91152_(new ServiceScreen(parentKind));
        JournalNetwork.requestService(parentKind, parentPage);
    }

    @Override
    protected void m_7856_() {
        // At most 650 by 398, leaving a 10-pixel side margin and an 8-pixel vertical margin on
        // small screens.
        pw = Math.min(650, f_96543_ - 20);
        ph = Math.min(398, f_96544_ - 16);
        px = (f_96543_ - pw) / 2;
        py = (f_96544_ - ph) / 2;
        visibleRows = Math.max(1, (ph - 124) / 30);
        // A resize can change columns and visibleRows, so the offset is clamped again.
        itemOffset = Math.min(itemOffset, maxOffset());
        gridY = py + 92;
        // Narrow panels get short labels and smaller buttons.
        boolean narrow = pw < 530;
        m_142416_(BoubousButton.create(Component
                        .m_237113_(narrow ? BoubousText.s("ui.little_village_life.back_e5befb1")
                                : BoubousText.s("ui.little_village_life.back_to_licences_2c6febf")),
                        b -> back())
                .bounds(px + 12, py + ph - 31, narrow ? 70 : 152, 20).build());

        String command = "boubous acheter " + id();
        Button buy = m_142416_(BoubousButton.create(
                        Component.m_237115_("ui.little_village_life.buy_53fdf20"),
                        b -> {
                            // After the purchase command is sent, back() returns to the parent
                            // list, which is then reloaded.
                            BoubousClient.commandKeepingScreen(command);
                            back();
                        })
                .bounds(px + pw - (narrow ? 84 : 100), py + ph - 31, narrow ? 72 : 88, 20).build());
        // Detail values win over summary values. A missing price becomes Long.MAX_VALUE, so the
        // coin check fails for any balance below that.
        boolean held = detail.has("held") ? detail.get("held").getAsBoolean()
                : summary.has("held") && summary.get("held").getAsBoolean();
        boolean open = detail.has("researchOpen") ? detail.get("researchOpen").getAsBoolean()
                : summary.has("researchOpen") && summary.get("researchOpen").getAsBoolean();
        long price = detail.has("price") ? detail.get("price").getAsLong()
                : summary.has("price") ? summary.get("price").getAsLong() : Long.MAX_VALUE;
        long coins = Long.parseLong(BoubousClient.text("coins", "0"));
        // Buying needs the licence not held, research open and enough coins.
        buy.f_93623_ = !held && open && coins >= price;

        int pages = detail.has("pages") ? detail.get("pages").getAsInt() : 1;
        // Paging buttons appear only when there are several pages or the current page overflows
        // the grid.
        if (pages > 1 || maxOffset() > 0) {
            int navY = py + ph - 31;
            Button prev = m_142416_(BoubousButton.create(Component.m_237113_("‹"),
                            b -> navigate(-1, false))
                    .bounds(px + pw / 2 - (narrow ? 48 : 55), navY, 28, 20).build());
            // Back is possible if an earlier screenful exists on this page or an earlier page
            // exists.
            prev.f_93623_ = page > 0 || itemOffset > 0;

            Button next = m_142416_(BoubousButton.create(Component.m_237113_("›"),
                            b -> navigate(1, false))
                    .bounds(px + pw / 2 + (narrow ? 20 : 27), navY, 28, 20).build());
            next.f_93623_ = page + 1 < pages || itemOffset < maxOffset();
        }
        // Only the first layout before any reply sends this request; later layouts find detail
        // filled.
        if (detail.size() == 0) request(0);
    }

    private void navigate(int direction, boolean wheel) {
        // The wheel moves one row, the buttons one screenful. With 3 columns and 4 visible rows,
        // that is 3 items or 12 items.
        int step = columns() * (wheel ? 1 : visibleRows);
        if (direction < 0) {
            if (itemOffset > 0) {
                itemOffset = Math.max(0, itemOffset - step);
                m_232761_();
            } else if (page > 0 && requestedPage < 0) {
                pendingLastPage = true;
                request(page - 1);
            }
        } else if (itemOffset < maxOffset()) {
            itemOffset = Math.min(maxOffset(), itemOffset + step);
            m_232761_();
        } else if (page + 1 < (detail.has("pages") ? detail.get("pages").getAsInt() : 1)) {
            // Forward paging clears the flag so the next page opens at its top.
            pendingLastPage = false;
            if (requestedPage < 0) request(page + 1);
        }
    }

    /** Periodically refreshes the current page while no request is pending. */
    @Override
    public void m_86600_() {
        // The refresh is skipped while any request is pending, so it never competes with a page
        // change.
        if (++ticks % 100 == 0 && requestedPage < 0) request(page);
    }

    @Override
    public boolean m_6050_(double x, double y, double delta) {
        // A negative delta (scrolling down) moves forward; the event is always reported as
        // handled.
        navigate(delta < 0 ? 1 : -1, true);
        return true;
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        BoubousGuiFrame.backdrop(graphics, f_96543_, f_96544_);
        BoubousGuiFrame.panel(graphics, px, py, pw, ph);
        graphics.m_280056_(f_96547_, f_96547_.m_92834_(text("title", BoubousText.json(summary, "title", "")), pw - 28),
                px + 14, py + 11, 0xFF343434, false);
        boolean held = detail.has("held") ? detail.get("held").getAsBoolean()
                : summary.has("held") && summary.get("held").getAsBoolean();
        boolean open = detail.has("researchOpen") ? detail.get("researchOpen").getAsBoolean()
                : summary.has("researchOpen") && summary.get("researchOpen").getAsBoolean();
        // Held takes priority over research state in the status text.
        String state = held ? BoubousText.s("ui.little_village_life.owned_727a560") : open
                ? BoubousText.s("ui.little_village_life.research_unlocked_12748e6")
                : BoubousText.s("ui.little_village_life.boss_required_f456cad");
        graphics.m_280056_(f_96547_, f_96547_.m_92834_(text("price", BoubousText.json(summary, "price", "…"))
                + BoubousText.s("ui.little_village_life.coins_a84f92b") + state + " · "
                + text("totalItems", "…") + BoubousText.s("ui.little_village_life.items_9542314"), pw - 28),
                px + 14, py + 26, 0xFF655849, false);
        graphics.m_280056_(f_96547_, f_96547_.m_92834_(BoubousText.s("ui.little_village_life.requirement_8a73f85")
                        + text("boss", BoubousText.s("ui.little_village_life.loading_5547a88")), pw - 28),
                px + 14, py + 42, 0xFF705A3F, false);
        BoubousGuiFrame.divider(graphics, px + 13, py + 57, pw - 26);

        JsonObject group = group();
        JsonArray items = items();
        BoubousGuiFrame.inset(graphics, px + 14, py + 65, pw - 28, ph - 107);
        if (group == null) {
            // With no group, an empty detail means the reply is still loading; otherwise the
            // licence has no items.
            graphics.m_280056_(f_96547_, detail.size() == 0 ? BoubousText.s("ui.little_village_life.loading_unlocks_19d4b52")
                        : BoubousText.s("ui.little_village_life.no_items_are_registered_for_this_licence_86e5ee0"),
                    px + 22, py + 74, 0xFF555555, false);
        } else {
            String name = group.get("mod").getAsString() + " · "
                    + group.get("count").getAsInt() + BoubousText.s("ui.little_village_life.affected_items_25ba2ec");
            int parts = group.has("parts") ? group.get("parts").getAsInt() : 1;
            // Multi-part groups get a "part/parts" suffix, such as 2/3.
            if (parts > 1) name += BoubousText.s("ui.little_village_life.section_01c7aff") + group.get("part").getAsInt() + "/" + parts;
            graphics.m_280056_(f_96547_, f_96547_.m_92834_(name, pw - 45), px + 22, py + 72, 0xFF3D3D3D, false);

            // Stops at a full grid or at the end of the item list, whichever comes first.
            for (int slot = 0; slot < visibleRows * columns() && itemOffset + slot < items.size(); slot++) {
                int index = itemOffset + slot;
                int ix = itemX(slot);
                int iy = itemY(slot);
                String item = items.get(index).getAsString();
                BoubousItemIcon.draw(graphics, item, ix, iy);
                // Names are drawn only at 380 pixels and wider, in each column's width minus 23
                // pixels for the icon.
                if (pw >= 380) {
                    ItemStack stack = BoubousItemIcon.stack(item);
                    if (!stack.m_41619_()) graphics.m_280056_(f_96547_,
                            f_96547_.m_92834_(stack.m_41786_().getString(),
                                    (pw - 50) / columns() - 23), ix + 19, iy + 4, 0xFF555555, false);
                }
            }
        }
        int pages = detail.has("pages") ? detail.get("pages").getAsInt() : 1;
        // Equivalent to the paging-button condition, because maxOffset() is positive exactly when
        // items exceed visibleRows * columns().
        if (pages > 1 || items.size() > visibleRows * columns()) {
            graphics.m_280137_(f_96547_, (page + 1) + "/" + pages,
                    px + pw / 2, py + ph - 24, 0xFF555555);
        }
        if (ph >= 330) {
            graphics.m_280056_(f_96547_,
                    BoubousText.s("ui.little_village_life.scroll_to_browse_this_mod_s_items_hover_over_an_icon_for_d_b5f1305"),
                    px + 16, py + ph - 49, 0xFF676456, false);
        }
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        // This hover pass runs after super.m_88315_, so the tooltip is drawn after the widgets. It
        // stops at the first icon under the pointer.
        for (int slot = 0; slot < visibleRows * columns() && itemOffset + slot < items.size(); slot++) {
            int ix = itemX(slot);
            int iy = itemY(slot);
            // Hit box is 17 by 17 pixels from the icon's corner.
            if (mouseX >= ix && mouseX < ix + 17 && mouseY >= iy && mouseY < iy + 17) {
                ItemStack stack = BoubousItemIcon.stack(items.get(itemOffset + slot).getAsString());
                if (!stack.m_41619_()) graphics.m_280153_(f_96547_, stack, mouseX, mouseY);
                break;
            }
        }
    }

    /**
     * With pw 600 there are 4 columns, each (600 - 50) / 4 = 137 pixels wide, so slot 5 sits in
     * column 1 at px + 22 + 137.
     */
    private int itemX(int slot) { return px + 22 + slot % columns() * ((pw - 50) / columns()); }
    private int itemY(int slot) { return gridY + slot / columns() * 30; }

    @Override
    public boolean m_7043_() { return false; }
}
