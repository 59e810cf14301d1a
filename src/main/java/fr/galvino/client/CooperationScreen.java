/*
 * Shows the player's village cooperation data from the client snapshot as a paged list, with tabs
 * for members, incoming invitations, outgoing invitations and invite candidates. Row buttons send
 * chat commands. The layout pass sizes the panel, derives the page size from the free height,
 * creates the tab, row-action and footer buttons, and records the cooperation object it was built
 * from. Each tick compares that object with the current snapshot, calls m_232761_ when they
 * differ, and asks the server for fresh data every 60 ticks. Rendering reads the same rows, page
 * and pageSize, so drawn rows line up with their buttons.
 */
package fr.galvino.client;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import fr.galvino.core.JournalNetwork;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.ConfirmScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class CooperationScreen extends Screen {
    /**
     * INVITE rows come from the "candidates" array, and the last two tabs are offered only to
     * players who can manage.
     */
    private enum Tab { MEMBERS, INCOMING, OUTGOING, INVITE }
    private Tab tab = Tab.MEMBERS;
    /**
     * Cooperation object as of the last layout pass; m_86600_ compares it with the snapshot to
     * detect new server data.
     */
    private JsonObject observed;
    /**
     * page is zero-based, ticks counts ticks since the last request or sent command, px to ph are
     * the panel bounds, and rowY is the top of the first row.
     */
    private int page, ticks, px, py, pw, ph, rowY, rowHeight, pageSize;

    public CooperationScreen() {
        super(label("title"));
        // A player without a village who has pending invitations opens straight on the incoming
        // tab.
        if (!BoubousClient.registered() && incomingCount() > 0) tab = Tab.INCOMING;
    }

    private static Component label(String key, Object... args) { return Component.m_237110_("ui.little_village_life.coop." + key, args); }
    private static String text(String key, Object... args) { return BoubousText.s("ui.little_village_life.coop." + key, args); }

    /**
     * Falls back to an empty object when the snapshot lacks a cooperation object, so readers get
     * defaults instead of null: canManage is false and every array is empty.
     */
    static JsonObject cooperation() {
        var value = BoubousClient.snapshot.get("cooperation");
        return value != null && value.isJsonObject() ? value.getAsJsonObject() : new JsonObject();
    }
    static boolean canManage() { return cooperation().has("canManage") && cooperation().get("canManage").getAsBoolean(); }
    static int incomingCount() { return array("incoming").size(); }
    private static String value(JsonObject row, String key) { return BoubousText.json(row, key, ""); }
    /**
     * A missing or non-array entry reads as an empty array.
     */
    private static JsonArray array(String key) {
        var value = cooperation().get(key);
        return value != null && value.isJsonArray() ? value.getAsJsonArray() : new JsonArray();
    }

    private List<Tab> tabs() {
        return canManage()
                ? List.of(Tab.MEMBERS, Tab.INCOMING, Tab.OUTGOING, Tab.INVITE)
                : List.of(Tab.MEMBERS, Tab.INCOMING);
    }

    private List<JsonObject> rows() {
        String key = switch (tab) {
            case MEMBERS -> "members";
            case INCOMING -> "incoming";
            case OUTGOING -> "outgoing";
            case INVITE -> "candidates";
        };
        List<JsonObject> result = new ArrayList<>();
        // Non-object entries are dropped, so the row count can be lower than the raw array size.
        for (JsonElement item : array(key)) if (item.isJsonObject()) result.add(item.getAsJsonObject());
        return result;
    }

    /**
     * Ceiling division with a floor of one page: 9 rows at pageSize 4 give (9 + 3) / 4 = 3 pages,
     * and no rows still give 1. It relies on pageSize having been set by the layout pass, which
     * keeps it at least 1.
     */
    private int pages() { return Math.max(1, (rows().size() + pageSize - 1) / pageSize); }

    private String tabKey(Tab selected) { return selected.name().toLowerCase(Locale.ROOT); }

    @Override
    protected void m_7856_() {
        // Recorded first so the tick check measures changes against exactly the data this layout
        // uses.
        observed = cooperation();
        pw = Math.min(590, f_96543_ - 20);
        ph = Math.min(356, f_96544_ - 16);
        px = (f_96543_ - pw) / 2;
        py = (f_96544_ - ph) / 2;
        rowY = py + 96;
        int available = ph - 154;
        // Each row needs about 43 pixels. A 356-high panel leaves 202, giving 4 rows of min(49,
        // 50) = 49 pixels; a 240-high panel leaves 86, giving 2 rows of 43.
        pageSize = Math.max(1, available / 43);
        rowHeight = Math.max(28, Math.min(49, available / pageSize));
        List<Tab> tabs = tabs();
        // A selected tab that is no longer offered, because manage rights were lost, falls back to
        // members.
        if (!tabs.contains(tab)) tab = Tab.MEMBERS;
        // Clamps the page after rows shrink, so page 2 becomes 1 when only 2 pages remain.
        page = Math.min(page, pages() - 1);

        // Tabs share the inner width minus 4-pixel gaps; at width 590 with four tabs, each is (590
        // - 28 - 12) / 4 = 137 pixels.
        int width = (pw - 28 - (tabs.size() - 1) * 4) / tabs.size();
        for (int i = 0; i < tabs.size(); i++) {
            Tab next = tabs.get(i);
            String title = text("tab." + tabKey(next));
            if (next == Tab.INCOMING && incomingCount() > 0) title += " (" + incomingCount() + ")";
            Button button = m_142416_(BoubousButton.create(Component.m_237113_(f_96547_.m_92834_(title, width - 8)), b -> { tab = next; page = 0; m_232761_(); })
                    .bounds(px + 14 + i * (width + 4), py + 68, width, 20).build());
            // The current tab's button is inactive, which marks it as selected.
            button.f_93623_ = next != tab;
            button.m_257544_(Tooltip.m_257550_(label("tab." + tabKey(next))));
        }

        List<JsonObject> rows = rows();
        int begin = page * pageSize;
        for (int i = begin; i < Math.min(rows.size(), begin + pageSize); i++) {
            JsonObject row = rows.get(i);
            // Buttons sit 5 pixels below the row top that the render pass uses for the inset
            // frame.
            int y = rowY + (i - begin) * rowHeight + 5;
            // Incoming rows describe the inviting village's owner, so they are keyed by ownerId
            // and ownerName instead of id and name.
            String id = value(row, tab == Tab.INCOMING ? "ownerId" : "id");
            String name = value(row, tab == Tab.INCOMING ? "ownerName" : "name");
            // At most one action is added per row; ids must pass uuid() and invite names must
            // match the 1 to 16 character pattern before they are put into a command.
            if (tab == Tab.INCOMING && uuid(id)) {
                addAction("accept", "boubous village accepter " + id, px + pw - 154, y, 68, label("confirm.join", value(row, "villageName")));
                addAction("decline", "boubous village refuser " + id, px + pw - 81, y, 67, null);
            } else if (tab == Tab.MEMBERS && canManage() && uuid(id) && !id.equals(value(cooperation(), "ownerId"))) {
                addAction("remove", "boubous village exclure " + id, px + pw - 90, y, 76, label("confirm.remove", name));
            } else if (tab == Tab.OUTGOING && canManage() && uuid(id)) {
                addAction("cancel", "boubous village annuler " + id, px + pw - 90, y, 76, null);
            } else if (tab == Tab.INVITE && canManage() && name.matches("[A-Za-z0-9_]{1,16}")) {
                addAction("invite", "boubous village inviter " + name, px + pw - 90, y, 76, null);
            }
        }

        int bottom = py + ph - 30;
        m_142416_(BoubousButton.create(label("back"), b -> { f_96541_.m_91152_(new VillageScreen()); JournalNetwork.request(); })
                .bounds(px + 14, bottom, 74, 20).build());
        if (pages() > 1) {
            Button previous = m_142416_(BoubousButton.create(Component.m_237113_("‹"), b -> { page--; m_232761_(); }).bounds(px + pw / 2 - 41, bottom, 23, 20).build());
            previous.f_93623_ = page > 0;
            Button next = m_142416_(BoubousButton.create(Component.m_237113_("›"), b -> { page++; m_232761_(); }).bounds(px + pw / 2 + 18, bottom, 23, 20).build());
            next.f_93623_ = page + 1 < pages();
        }
        if (BoubousClient.registered() && !canManage())
            addAction("leave", "boubous village quitter", px + pw - 88, bottom, 74, label("confirm.leave"));
        else
            m_142416_(BoubousButton.create(label("refresh"), b -> JournalNetwork.request()).bounds(px + pw - 88, bottom, 74, 20).build());
    }

    /**
     * Without a confirmation text the command is sent on click; otherwise a ConfirmScreen opens,
     * returns to this same screen instance, and sends the command only if accepted.
     */
    private void addAction(String key, String command, int x, int y, int width, Component confirmation) {
        Button button = m_142416_(BoubousButton.create(label(key), b -> {
            if (confirmation == null) send(command);
            else f_96541_.m_91152_(new ConfirmScreen(accepted -> {
                f_96541_.m_91152_(this);
                if (accepted) send(command);
            }, label("title"), confirmation));
        }).bounds(x, y, width, 20).build());
        button.m_257544_(Tooltip.m_257550_(label("help." + key)));
        if (key.equals("accept") && BoubousClient.registered()) {
            // A registered player may accept only as a manager with no other members.
            // "leave_first" or "has_members" names the reason for refusal, and the empty string
            // means accepting is allowed.
            String denied = !canManage() ? "leave_first" : array("members").size() > 1 ? "has_members" : "";
            if (!denied.isEmpty()) {
                button.f_93623_ = false;
                button.m_257544_(Tooltip.m_257550_(Component.m_237115_("text.little_village_life.coop.error." + denied)));
            }
        }
    }

    /**
     * Accepts only strings that survive a parse and reformat unchanged, so lenient forms such as
     * uppercase hex are rejected.
     */
    private static boolean uuid(String id) { try { return UUID.fromString(id).toString().equals(id); } catch (IllegalArgumentException invalid) { return false; } }
    /**
     * Asks for fresh data right after the command and resets ticks, so the next periodic request
     * comes 60 ticks later.
     */
    private void send(String command) { BoubousClient.commandKeepingScreen(command); JournalNetwork.request(); ticks = 0; }

    @Override public void m_86600_() {
        // Gson compares the objects by content, so only a real change in data calls m_232761_.
        if (!observed.equals(cooperation())) m_232761_();
        if (++ticks % 60 == 0) JournalNetwork.request();
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float delta) {
        BoubousGuiFrame.backdrop(graphics, f_96543_, f_96544_);
        BoubousGuiFrame.panel(graphics, px, py, pw, ph);
        graphics.m_280614_(f_96547_, f_96539_, px + 14, py + 14, 0xFF353535, false);
        String status = BoubousClient.registered() ? BoubousClient.text("name", "") + " · " + text(canManage() ? "mayor" : "member") : text("no_village");
        graphics.m_280056_(f_96547_, f_96547_.m_92834_(status, pw - 28), px + 14, py + 30, 0xFF555555, false);
        String description = text(BoubousClient.registered() ? (canManage() ? "rights.mayor" : "rights.member") : "rights.guest");
        graphics.m_280056_(f_96547_, f_96547_.m_92834_(description, pw - 28), px + 14, py + 49, 0xFF665439, false);

        List<JsonObject> rows = rows();
        Component hoveredRow = null;
        if (rows.isEmpty()) graphics.m_280554_(f_96547_, label("empty." + tabKey(tab)), px + 18, rowY + 10, pw - 36, 0xFF555555);
        int begin = page * pageSize;
        for (int i = begin; i < Math.min(rows.size(), begin + pageSize); i++) {
            JsonObject row = rows.get(i);
            int y = rowY + (i - begin) * rowHeight;
            BoubousGuiFrame.inset(graphics, px + 14, y, pw - 28, rowHeight - 3);
            // Only on the members tab does a row whose id matches the owner id get the bell icon
            // and the mayor label.
            boolean mayor = tab == Tab.MEMBERS && value(row, "id").equals(value(cooperation(), "ownerId"));
            BoubousItemIcon.draw(graphics, mayor ? "minecraft:bell" : tab == Tab.INCOMING || tab == Tab.OUTGOING ? "minecraft:writable_book" : "minecraft:name_tag", px + 20, y + 6);
            String name = value(row, tab == Tab.INCOMING ? "ownerName" : "name");
            String secondary = tab == Tab.INCOMING ? value(row, "villageName") : mayor ? text("mayor") : tab == Tab.MEMBERS ? text("member") : tab == Tab.OUTGOING ? text("waiting") : text("online");
            // Incoming rows reserve more width because they carry two buttons.
            int width = Math.max(35, pw - (tab == Tab.INCOMING ? 208 : 144));
            graphics.m_280056_(f_96547_, f_96547_.m_92834_(name, width), px + 43, y + 6, 0xFF353535, false);
            // The second line is drawn only when rows are at least 37 pixels tall.
            if (rowHeight >= 37) graphics.m_280056_(f_96547_, f_96547_.m_92834_(secondary, width), px + 43, y + 21, 0xFF666666, false);
            // The hover area stops at the text width so it does not overlap the row buttons.
            if (mouseX >= px + 17 && mouseX < px + 43 + width && mouseY >= y && mouseY < y + rowHeight - 3) hoveredRow = Component.m_237113_(name + "\n" + secondary);
        }
        if (pages() > 1) graphics.m_280137_(f_96547_, (page + 1) + "/" + pages(), px + pw / 2, py + ph - 24, 0xFF555555);
        // Server feedback stays visible for 9 seconds after feedbackTime.
        if (System.currentTimeMillis() - BoubousClient.feedbackTime < 9000L)
            graphics.m_280056_(f_96547_, f_96547_.m_92834_(BoubousClient.feedback, pw - 28), px + 14, py + ph - 46, 0xFF665439, false);
        super.m_88315_(graphics, mouseX, mouseY, delta);
        // Tooltips are drawn after the widgets so they stay on top. Hovering the rights line shows
        // its full text, since the drawn line is clipped to the panel width.
        if (hoveredRow != null) graphics.m_280245_(f_96547_, f_96547_.m_92923_(hoveredRow, pw - 40), mouseX, mouseY);
        else if (mouseY >= py + 47 && mouseY <= py + 61 && mouseX >= px + 14 && mouseX < px + pw - 14)
            graphics.m_280245_(f_96547_, f_96547_.m_92923_(Component.m_237113_(description), pw - 32), mouseX, mouseY);
    }

    @Override public boolean m_7043_() { return false; }
}
