/*
 * Lists every resident in the client snapshot as a grid of cards, each with a portrait and a
 * button that opens ResidentScreen for that resident's id. The grid's shape comes from the panel
 * size: one or two columns, two to four rows, and a page size of columns times rows. m_7856_
 * places the buttons and m_88315_ draws the matching card frames and portraits using the same
 * index-to-position arithmetic, so the two must change together. page is the shared state, and the
 * page button advances it.
 */
package fr.galvino.client;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import fr.galvino.core.JournalNetwork;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public final class ResidentsScreen extends Screen {
    /**
     * Current page of the grid; clamped in m_7856_ whenever the resident count shrinks.
     */
    private int page;

    public ResidentsScreen() { super(Component.m_237115_("ui.little_village_life.village_residents_88aac15")); }

    private int panelWidth() { return Math.min(484, f_96543_ - 20); }
    private int panelHeight() { return Math.min(334, f_96544_ - 16); }
    private int panelX() { return (f_96543_ - panelWidth()) / 2; }
    private int panelY() { return (f_96544_ - panelHeight()) / 2; }
    /**
     * Two columns are used once the panel is at least 345 wide.
     */
    private int columns() { return panelWidth() >= 345 ? 2 : 1; }
    /**
     * A height of 300 or more gives 4 rows, 220 to 299 gives 3, and anything lower gives 2.
     */
    private int rowsPerPage() { return panelHeight() >= 300 ? 4 : panelHeight() >= 220 ? 3 : 2; }
    /**
     * 96 pixels are reserved for the header and footer; for example, height 334 with 4 rows gives
     * (334 - 96) / 4 = 59-pixel rows.
     */
    private int rowHeight() { return (panelHeight() - 96) / rowsPerPage(); }
    private int pageSize() { return columns() * rowsPerPage(); }

    /**
     * A missing residents array becomes an empty list, so the loops below simply draw nothing.
     */
    private JsonArray residents() {
        JsonArray list = BoubousClient.snapshot.getAsJsonArray("residents");
        return list == null ? new JsonArray() : list;
    }

    @Override
    protected void m_7856_() {
        JsonArray list = residents();
        // Ceiling division with a minimum of 1: 9 residents with a page size of 8 give 2 pages,
        // and 0 residents give 1 page, so page clamps to 0.
        int pages = Math.max(1, (list.size() + pageSize() - 1) / pageSize());
        page = Math.min(page, pages - 1);
        int x = panelX(), y = panelY(), w = panelWidth();
        // For example, w = 484 with two columns gives (484 - 35 - 8) / 2 = 220 per card, with 8
        // pixels between cards.
        int cardW = (w - 35 - (columns() - 1) * 8) / columns();
        int rh = rowHeight();
        // The icon is at most 46 pixels and always 8 less than the row height, so it fits inside
        // the card frame.
        int icon = Math.min(46, rh - 8);

        for (int i = page * pageSize(); i < Math.min(list.size(), (page + 1) * pageSize()); i++) {
            JsonObject resident = list.get(i).getAsJsonObject();
            int index = i - page * pageSize();
            // Cards fill rows from left to right: with 2 columns, index 3 lands in column 1 of row
            // 1.
            int rowX = x + 17 + (index % columns()) * (cardW + 8);
            int rowY = y + 52 + (index / columns()) * rh;
            String name = BoubousText.json(resident, "name", "");
            boolean invited = resident.has("invited") && resident.get("invited").getAsBoolean();
            // Invited entries show their friendship score out of 500, which requires a friendship
            // field, otherwise getAsInt fails; other entries show the invite suffix.
            String label = invited ? name + " · " + resident.get("friendship").getAsInt() + "/500" : name + BoubousText.s("ui.little_village_life.invite_575ac40");
            // The button takes the card width left after the icon but never less than 58; the
            // label is then cut to fit inside it.
            int buttonW = Math.max(58, cardW - icon - 10);
            label = f_96547_.m_92834_(label, buttonW - 10);
            String role = resident.get("id").getAsString();
            m_142416_(BoubousButton.create(Component.m_237113_(label), button -> f_96541_.m_91152_(new ResidentScreen(role)))
                    .bounds(rowX + icon + 5, rowY + Math.max(2, (rh - 20) / 2), buttonW, 20).build());
        }
        m_142416_(BoubousButton.create(Component.m_237115_("ui.little_village_life.my_village_6a12f6e"), button -> { f_96541_.m_91152_(new VillageScreen()); JournalNetwork.request(); })
                .bounds(x + 15, y + panelHeight() - 29, 112, 20).build());
        if (pages > 1) m_142416_(BoubousButton.create(Component.m_237113_(BoubousText.s("ui.little_village_life.page_108d9ea") + (page + 1) + "/" + pages), button -> { page = (page + 1) % pages; m_232761_(); })
                .bounds(x + w - 108, y + panelHeight() - 29, 93, 20).build());
    }

    @Override
    public void m_88315_(GuiGraphics g, int mx, int my, float delta) {
        int x = panelX(), y = panelY(), w = panelWidth(), h = panelHeight();
        BoubousGuiFrame.backdrop(g, f_96543_, f_96544_); BoubousGuiFrame.panel(g, x, y, w, h);
        g.m_280056_(f_96547_, BoubousText.s("ui.little_village_life.residents_91801f2"), x + 15, y + 13, 0xFF383838, false);
        g.m_280056_(f_96547_, f_96547_.m_92834_(BoubousClient.text("name", BoubousText.s("ui.little_village_life.your_village_1764ee5")), w - 30), x + 15, y + 28, 0xFF646464, false);
        BoubousGuiFrame.divider(g, x + 14, y + 44, w - 28);

        JsonArray list = residents();
        int cardW = (w - 35 - (columns() - 1) * 8) / columns();
        int rh = rowHeight();
        int icon = Math.min(46, rh - 8);
        // Uses the same slicing and position arithmetic as m_7856_ so each frame and portrait
        // lines up with its button.
        for (int i = page * pageSize(); i < Math.min(list.size(), (page + 1) * pageSize()); i++) {
            int index = i - page * pageSize();
            int rowX = x + 17 + (index % columns()) * (cardW + 8);
            int rowY = y + 52 + (index / columns()) * rh;
            BoubousGuiFrame.inset(g, rowX - 3, rowY - 2, cardW + 6, rh - 3);
            String role = list.get(i).getAsJsonObject().get("id").getAsString();
            g.m_280163_(new ResourceLocation("little_village_life", "textures/gui/residents/" + role + ".png"), rowX, rowY + 1, 0.0F, 0.0F, icon, icon, icon, icon);
        }
        super.m_88315_(g, mx, my, delta);
    }

    @Override
    public boolean m_7043_() { return false; }
}
