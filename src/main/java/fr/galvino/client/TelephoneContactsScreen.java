/*
 * Shows the village's residents as a paged contact book with a call button on each row, read from
 * the residents array of BoubousClient.snapshot. m_7856_ adds the buttons for the current page and
 * saves the list's JSON text in contactRevision. m_88315_ draws the panel and, at the same row
 * positions, each resident's portrait, name and status. m_86600_ asks JournalNetwork for fresh
 * data every 40 ticks, and received compares the new list with contactRevision to decide whether
 * to call m_232761_.
 */
package fr.galvino.client;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import fr.galvino.core.JournalNetwork;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public final class TelephoneContactsScreen extends Screen {
    /**
     * Zero-based page index; m_7856_ clamps it when the list shrinks.
     */
    private int page;
    private int ticks;
    /**
     * Serialized residents array as of the last layout, compared in received.
     */
    private String contactRevision = "";

    public TelephoneContactsScreen() { super(Component.m_237115_("ui.little_village_life.village_telephone_3114111")); }

    /**
     * An absent residents entry yields an empty array, so callers loop zero times instead of
     * failing on null.
     */
    private JsonArray contacts() { var residents = BoubousClient.snapshot.getAsJsonArray("residents"); return residents == null ? new JsonArray() : residents; }
    private int panelWidth()  { return Math.min(414, this.f_96543_ - 20); }
    private int panelHeight() { return Math.min(314, this.f_96544_ - 16); }
    private int panelX()      { return (this.f_96543_ - panelWidth())  / 2; }
    private int panelY()      { return (this.f_96544_ - panelHeight()) / 2; }
    /**
     * Tall panels fit four rows, others three; for example a 314 px panel gets 4.
     */
    private int rowsPerPage() { return panelHeight() >= 264 ? 4 : 3; }
    /**
     * Reserves 87 px for the header (rows start 43 px down) and the footer buttons; for example
     * (314 - 87) / 4 = 56 px per row.
     */
    private int rowHeight()   { return (panelHeight() - 87) / rowsPerPage(); }

    @Override protected void m_7856_() {
        JsonArray residents = contacts();
        contactRevision = residents.toString();
        int rows = rowsPerPage();
        // Ceiling division with at least one page: 7 residents at 3 rows gives 3 pages, and an
        // empty list gives 1.
        int totalPages = Math.max(1, (residents.size() + rows - 1) / rows);
        // Keeps the page in range if residents left since the last build.
        page = Math.min(page, totalPages - 1);
        int x = panelX();
        int y = panelY();
        int panelWidth = panelWidth();
        int rowHeight = rowHeight();

        for (int index = page * rows; index < Math.min(residents.size(), (page + 1) * rows); index++) {
            JsonObject resident = residents.get(index).getAsJsonObject();
            String id = resident.get("id").getAsString();
            // A resident without an invited entry counts as not invited.
            boolean available = resident.has("invited") && resident.get("invited").getAsBoolean();
            // Same row formula as m_88315_, so the buttons line up with the drawn rows.
            int rowY = y + 43 + (index - page * rows) * rowHeight;

            // The button sits 103 px from the right edge and is centred in the row, but never
            // closer than 2 px to the row's top.
            BoubousButton button = BoubousButton.create(Component.m_237113_(available
                    ? BoubousText.s("ui.little_village_life.call_de49ee0") : BoubousText.s("ui.little_village_life.not_invited_ea0891a")),
                b -> BoubousClient.command("boubous telephone appeler " + id))
                .bounds(x + panelWidth - 103, rowY + Math.max(2, (rowHeight - 20) / 2), 88, 20).build();
            // Uninvited residents still get a button, labelled not invited, with f_93623_ set
            // false.
            button.f_93623_ = available;
            m_142416_(button);
        }

        m_142416_(BoubousButton.create(
                Component.m_237113_(BoubousText.s("ui.little_village_life.page_108d9ea") + (page + 1) + "/" + totalPages), b -> {
            // Wraps to the first page; with 3 pages, page index 2 goes back to 0.
            page = (page + 1) % totalPages;
            m_232761_();
        }).bounds(x + 14, y + panelHeight() - 30, 108, 20).build());

        m_142416_(BoubousButton.create(Component.m_237115_("ui.little_village_life.hang_up_11c3ddb"),
                b -> BoubousClient.command("boubous telephone raccrocher"))
                .bounds(x + panelWidth - 119, y + panelHeight() - 30, 104, 20).build());
    }

    /**
     * Polls only on every 40th tick.
     */
    @Override public void m_86600_() { if (++ticks % 40 == 0) JournalNetwork.request(); }
    @Override public boolean m_7043_() { return false; }

    // Rebuild only when the contact list actually changed.
    public void received() {
        // Comparing the serialized text means a change to any field, not only to who is listed,
        // triggers the rebuild.
        if (!contacts().toString().equals(contactRevision)) m_232761_();
    }

    @Override
    public void m_88315_(GuiGraphics g, int mx, int my, float delta) {
        int x = panelX();
        int y = panelY();
        int panelWidth = panelWidth();
        int panelHeight = panelHeight();
        int rowHeight = rowHeight();
        BoubousGuiFrame.backdrop(g, f_96543_, f_96544_);
        BoubousGuiFrame.panel(g, x, y, panelWidth, panelHeight);
        g.m_280056_(this.f_96547_, BoubousText.s("ui.little_village_life.contact_book_ab9ddc5"), x + 14, y + 13, 0xFF343434, false);
        // The village name is cut to panelWidth - 150 px.
        g.m_280056_(this.f_96547_, this.f_96547_.m_92834_(BoubousClient.text("name", BoubousText.s("ui.little_village_life.my_village_6a12f6e")), panelWidth - 150), x + 14, y + 28, 0xFF5E5E5E, false);
        BoubousGuiFrame.divider(g, x + 13, y + 39, panelWidth - 26);

        JsonArray residents = contacts();
        int rows = rowsPerPage();
        for (int index = page * rows; index < Math.min(residents.size(), (page + 1) * rows); index++) {
            JsonObject resident = residents.get(index).getAsJsonObject();
            int rowY = y + 43 + (index - page * rows) * rowHeight;
            String id = resident.get("id").getAsString();
            // The portrait is square, capped at 40 px and shrinking with short rows: a 56 px row
            // gives 40, a 46 px row gives 39.
            int portrait = Math.min(40, rowHeight - 7);
            BoubousGuiFrame.inset(g, x + 13, rowY, panelWidth - 26, rowHeight - 3);
            g.m_280163_(new ResourceLocation("little_village_life", "textures/gui/residents/" + id + ".png"), x + 16, rowY + 3, 0.0F, 0.0F, portrait, portrait, portrait, portrait);
            int textX = x + 22 + portrait;
            // Leaves 109 px on the right for the call button, but keeps at least 45 px for text.
            int textWidth = Math.max(45, x + panelWidth - 109 - textX);
            g.m_280056_(this.f_96547_, this.f_96547_.m_92834_(BoubousText.json(resident, "name", ""), textWidth), textX, rowY + 7, 0xFF383838, false);
            // With four rows the panel is at least 264 px high, so rows are at least 44 px and the
            // status always shows; with three rows it needs a panel of at least 210 px.
            if (rowHeight >= 41) {
                boolean available = resident.has("invited") && resident.get("invited").getAsBoolean();
                // Invited residents must carry a friendship value, shown out of 500.
                String status = available ? BoubousText.s("ui.little_village_life.friendship_f80d465") + resident.get("friendship").getAsInt() + "/500"
                        : BoubousText.s("ui.little_village_life.not_in_the_village_yet_31d3f80");
                g.m_280056_(this.f_96547_, this.f_96547_.m_92834_(status, textWidth), textX, rowY + 22, 0xFF686868, false);
            }
        }
        // super is called last so the widgets are drawn over the panel.
        super.m_88315_(g, mx, my, delta);
    }
}
