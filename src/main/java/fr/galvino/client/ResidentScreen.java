/*
 * Shows one resident, found by role id in BoubousClient.snapshot, and offers the actions the
 * player can take with them. Every lookup goes through resident(), which scans the residents array
 * again on each call, so both the widget-building method m_7856_ and the drawing method m_88315_
 * read the latest data. Layout depends on panel size: compact() switches to a short layout with
 * paged action buttons, and widths under 590 move the gift guide onto its own page, which the
 * tastes flag selects. m_86600_ calls JournalNetwork.request() on every 40th call, and received()
 * calls m_232761_ only when the resident's data or the first-welcome flag has changed.
 */
package fr.galvino.client;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import fr.galvino.core.JournalNetwork;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

public final class ResidentScreen extends Screen {
    /**
     * Resident id compared with each snapshot entry's "id"; also used to build the command strings
     * and the portrait texture path.
     */
    private final String role;
    /**
     * Selects the gift-guide page when the panel is compact or narrower than 590; the gift-guide
     * buttons set it and the back button clears it.
     */
    private boolean tastes;
    /**
     * Fingerprint of the resident JSON plus the firstWelcomeAvailable text, compared by received()
     * so that m_232761_ is skipped when nothing changed.
     */
    private String lastState = "";
    /**
     * Page of the compact action buttons; clamped in m_7856_ and advanced modulo the page count.
     */
    private int page;
    private int ticks;

    public ResidentScreen(String role) {
        super(Component.m_237115_("ui.little_village_life.residents_91801f2"));
        this.role = role;
    }

    /**
     * Linear search for the entry whose id equals role. When the array is absent or no entry
     * matches, it returns an empty object, so callers fall back to their defaults instead of
     * handling null.
     */
    private JsonObject resident() {
        JsonArray all = BoubousClient.snapshot.getAsJsonArray("residents");
        if (all != null) for (JsonElement element : all) if (element.getAsJsonObject().get("id").getAsString().equals(role)) return element.getAsJsonObject();
        return new JsonObject();
    }

    private static String value(JsonObject o, String n, String d) { return BoubousText.json(o, n, d); }
    /**
     * A missing key reads as false.
     */
    private static boolean flag(JsonObject o, String n) { return o.has(n) && o.get(n).getAsBoolean(); }

    /**
     * Joins the display names of up to count items listed under category, skipping ids for which
     * the registry returns null. For example, with count 2 and ids [a, unknown, b, c], it joins a
     * and b and stops. Returns a dash when the category is missing, is not an array, or yields no
     * names.
     */
    private static String example(JsonObject guide, String category, int count) {
        if (!guide.has(category) || !guide.get(category).isJsonArray()) return "—";
        StringBuilder names = new StringBuilder();
        int taken = 0;
        for (JsonElement element : guide.getAsJsonArray(category)) {
            Item item = ForgeRegistries.ITEMS.getValue(new ResourceLocation(element.getAsString()));
            if (item == null) continue;
            // taken is incremented after the test, so a separator goes before every name except
            // the first.
            if (taken++ > 0) names.append(", ");
            names.append(new ItemStack(item).m_41786_().getString());
            if (taken >= count) break;
        }
        return names.length() == 0 ? "—" : names.toString();
    }

    /**
     * The panel is capped at 674 by 366 and otherwise shrinks to f_96543_ minus 20 and f_96544_
     * minus 16; panelX and panelY centre it.
     */
    private int panelWidth() { return Math.min(674, f_96543_ - 20); }
    private int panelHeight() { return Math.min(366, f_96544_ - 16); }
    private int panelX() { return (f_96543_ - panelWidth()) / 2; }
    private int panelY() { return (f_96544_ - panelHeight()) / 2; }
    /**
     * For example, when f_96544_ is 300 the panel height is 284, so the compact layout is used.
     */
    private boolean compact() { return panelHeight() < 330; }

    /**
     * Recomputes the same fingerprint that m_7856_ stores, so a refresh that brings unchanged data
     * keeps the current widgets and page.
     */
    public void received() {
        String fresh = resident().toString() + BoubousClient.text("firstWelcomeAvailable", "false");
        if (!fresh.equals(lastState)) {
            lastState = fresh;
            m_232761_();
        }
    }

    @Override
    protected void m_7856_() {
        JsonObject r = resident();
        // Stored here as well, so the first received() after this build sees a change only if the
        // data really differs.
        lastState = r.toString() + BoubousClient.text("firstWelcomeAvailable", "false");
        boolean invited = flag(r, "invited");
        int x = panelX(), y = panelY(), w = panelWidth(), h = panelHeight();
        // Buttons are at most 250 wide and keep a 15-pixel margin on each side in narrower panels.
        int bw = Math.min(250, w - 30);
        boolean compact = compact();
        // The guide gets a page of its own only where it cannot sit beside the actions: in compact
        // panels or at widths under 590.
        boolean tastesPage = tastes && (compact || w < 590);

        // The bottom-left button either leaves the guide page by clearing tastes and calling
        // m_232761_, or opens VillageScreen and requests fresh journal data.
        m_142416_(BoubousButton.create(Component.m_237113_(tastesPage ? BoubousText.s("ui.little_village_life.back_e5befb1") : compact ? BoubousText.s("ui.little_village_life.village_1be3c78") : BoubousText.s("ui.little_village_life.my_village_6a12f6e")), button -> {
            if (tastesPage) { tastes = false; m_232761_(); } else { f_96541_.m_91152_(new VillageScreen()); JournalNetwork.request(); }
        }).bounds(x + 14, y + h - 30, compact ? 78 : 108, 20).build());
        m_142416_(BoubousButton.create(Component.m_237113_(compact ? BoubousText.s("ui.little_village_life.close_5ab4ec6") : BoubousText.s("ui.little_village_life.goodbye_ce1deb6")), button -> m_7379_())
                .bounds(x + w - (compact ? 84 : 103), y + h - 30, compact ? 70 : 89, 20).build());
        // On the guide page only the two bottom buttons exist; m_88315_ draws the guide text.
        if (tastesPage) return;
        // A resident who is not invited gets a single action: the welcome command when
        // firstWelcomeAvailable parses as true, otherwise the invite command. Both are sent
        // through commandKeepingScreen.
        if (!invited) {
            boolean first = Boolean.parseBoolean(BoubousClient.text("firstWelcomeAvailable", "false"));
            String command = first ? "boubous accueil " + role : "boubous habitant inviter " + role;
            String label = first ? BoubousText.s("ui.little_village_life.first_resident_is_free_656e260") : BoubousText.s("ui.little_village_life.invite_to_village_75_coins_42e0346");
            m_142416_(BoubousButton.create(Component.m_237113_(label), button -> BoubousClient.commandKeepingScreen(command)).bounds(x + 16, y + (compact ? 109 : 148), compact ? w - 32 : bw, 20).build());
            return;
        }
        // The compact layout shows two actions per page: talk, bed and recall, plus the gift guide
        // when giftGuide is present. With 4 actions, page 0 holds talk and bed and page 1 holds
        // recall and guide; with 3 actions, page 1 holds only recall.
        if (compact) {
            boolean hasGuide = r.has("giftGuide");
            int count = hasGuide ? 4 : 3;
            int pages = (count + 1) / 2;
            // (count + 1) / 2 is 2 for both 3 and 4 actions, so this clamp keeps a page carried
            // over from an earlier build within 0..1.
            page = Math.min(page, pages - 1);
            int actionWidth = (w - 40) / 2;
            for (int i = page * 2; i < Math.min(count, page * 2 + 2); i++) {
                // Copied into a separate local so each lambda keeps its own action index.
                int action = i;
                String label = switch (i) {
                    case 0 -> BoubousText.s("ui.little_village_life.talk_8c95371");
                    case 1 -> BoubousText.s("ui.little_village_life.choose_a_bed_23893d2");
                    case 2 -> BoubousText.s("ui.little_village_life.recall_404489a");
                    default -> BoubousText.s("ui.little_village_life.gift_guide_fa2aa2b");
                };
                // Horizontal position comes from the slot within the page, so the second button
                // sits actionWidth + 8 to the right of the first.
                m_142416_(BoubousButton.create(Component.m_237113_(label), button -> {
                    switch (action) {
                        case 0 -> { f_96541_.m_91152_(null); BoubousClient.commandKeepingScreen("boubous habitant parler " + role); }
                        // Stores role in BoubousClient.houseRole, passes null to m_91152_, and
                        // posts the instruction message only when f_91074_ is non-null.
                        case 1 -> { BoubousClient.houseRole = role; f_96541_.m_91152_(null); if (f_96541_.f_91074_ != null) f_96541_.f_91074_.m_5661_(Component.m_237115_("ui.little_village_life.right_click_the_chosen_bed_n_cancels_the_selection_25aa231"), false); }
                        case 2 -> { f_96541_.m_91152_(null); BoubousClient.commandKeepingScreen("boubous habitant rappeler " + role); }
                        default -> { tastes = true; m_232761_(); }
                    }
                }).bounds(x + 16 + (i - page * 2) * (actionWidth + 8), y + 109, actionWidth, 20).build());
            }
            // Pages wrap around, and the label shows the 1-based page, e.g. "2/2 ›".
            if (pages > 1) m_142416_(BoubousButton.create(Component.m_237113_((page + 1) + "/" + pages + " ›"), button -> { page = (page + 1) % pages; m_232761_(); }).bounds(x + w / 2 - 26, y + h - 30, 52, 20).build());
            return;
        }
        // The talk, bed and recall buttons are stacked 30 pixels apart starting at y + 148.
        if (!tastes || w >= 590) {
            m_142416_(BoubousButton.create(Component.m_237113_(BoubousText.s("ui.little_village_life.talk_to_2220d71") + value(r, "name", BoubousText.s("ui.little_village_life.the_resident_5025ff3"))), button -> { f_96541_.m_91152_(null); BoubousClient.commandKeepingScreen("boubous habitant parler " + role); }).bounds(x + 16, y + 148, bw, 20).build());
            m_142416_(BoubousButton.create(Component.m_237115_("ui.little_village_life.choose_a_bed_23893d2"), button -> {
                BoubousClient.houseRole = role;
                f_96541_.m_91152_(null);
                if (f_96541_.f_91074_ != null) f_96541_.f_91074_.m_5661_(Component.m_237115_("ui.little_village_life.right_click_the_bed_to_assign_it_n_cancels_this_selection_a0bd562"), false);
            }).bounds(x + 16, y + 178, bw, 20).build());
            m_142416_(BoubousButton.create(Component.m_237115_("ui.little_village_life.recall_to_village_b3eb14a"), button -> { f_96541_.m_91152_(null); BoubousClient.commandKeepingScreen("boubous habitant rappeler " + role); }).bounds(x + 16, y + 208, bw, 20).build());
        }
        // In narrow non-compact panels the guide has no room beside the actions, so a button below
        // them opens it; wide panels draw the guide directly.
        if (w < 590 && !tastes && r.has("giftGuide")) {
            m_142416_(BoubousButton.create(Component.m_237115_("ui.little_village_life.gift_guide_fa2aa2b"), button -> { tastes = true; m_232761_(); }).bounds(x + 16, y + 243, bw, 20).build());
        }
    }

    @Override
    public void m_86600_() { if (++ticks % 40 == 0) JournalNetwork.request(); }

    @Override
    public void m_88315_(GuiGraphics g, int mx, int my, float dt) {
        // The resident is read again on every draw, so the text shows the latest snapshot even
        // before received() triggers a rebuild.
        JsonObject r = resident();
        int x = panelX(), y = panelY(), w = panelWidth(), h = panelHeight();
        BoubousGuiFrame.backdrop(g, f_96543_, f_96544_); BoubousGuiFrame.panel(g, x, y, w, h);
        if (compact()) {
            if (tastes) {
                g.m_280056_(f_96547_, BoubousText.s("ui.little_village_life.gift_guide_eb029a5") + value(r, "name", BoubousText.s("ui.little_village_life.resident_c88e9f6")), x + 15, y + 13, 0xFF3B3B3B, false);
                BoubousGuiFrame.divider(g, x + 14, y + 27, w - 28);
                if (r.has("giftGuide")) {
                    JsonObject guide = r.getAsJsonObject("giftGuide");
                    String[][] rows = {{BoubousText.s("ui.little_village_life.loves_c34d3e5"), "adored"}, {BoubousText.s("ui.little_village_life.likes_f2eb56a"), "liked"}, {BoubousText.s("ui.little_village_life.accepts_3475c14"), "ordinary"}, {BoubousText.s("ui.little_village_life.dislikes_39ff09a"), "disliked"}, {BoubousText.s("ui.little_village_life.hates_7cb23d4"), "hated"}};
                    // The first two rows (loves, likes) list up to two items and the other rows
                    // one item; each line is passed through m_92834_ with w - 34.
                    for (int i = 0; i < rows.length; i++) g.m_280056_(f_96547_, f_96547_.m_92834_(rows[i][0] + " : " + example(guide, rows[i][1], i < 2 ? 2 : 1), w - 34), x + 17, y + 37 + i * 16, 0xFF4A4A4A, false);
                }
            } else {
                BoubousGuiFrame.inset(g, x + 13, y + 12, 54, 54);
                ResourceLocation portrait = new ResourceLocation("little_village_life", "textures/gui/residents/" + role + ".png");
                g.m_280163_(portrait, x + 15, y + 14, 0.0F, 0.0F, 50, 50, 50, 50);
                g.m_280056_(f_96547_, f_96547_.m_92834_(value(r, "name", BoubousText.s("ui.little_village_life.resident_c88e9f6")), w - 90), x + 76, y + 17, 0xFF3B3B3B, false);
                g.m_280056_(f_96547_, f_96547_.m_92834_(value(r, "greeting", BoubousText.s("ui.little_village_life.the_village_square_is_coming_back_to_life_b42a41f")), w - 90), x + 76, y + 38, 0xFF4A4A4A, false);
                BoubousGuiFrame.divider(g, x + 14, y + 70, w - 28);
                // hearts is clamped to 0..5 so both repeat counts stay non-negative; for example,
                // 7 gives five filled hearts and no empty ones. A non-numeric value makes parseInt
                // throw.
                int hearts = Math.max(0, Math.min(5, Integer.parseInt(value(r, "hearts", "0"))));
                g.m_280056_(f_96547_, f_96547_.m_92834_(BoubousText.s("ui.little_village_life.friendship_f80d465") + "♥".repeat(hearts) + "♡".repeat(5 - hearts) + "  " + value(r, "friendship", "0") + "/500", w - 32), x + 16, y + 80, 0xFF454545, false);
                // Gift status is shown only for invited residents: either that a gift is available
                // or the number of days from giftWaitDays.
                if (flag(r, "invited")) g.m_280056_(f_96547_, f_96547_.m_92834_(flag(r, "giftAvailable") ? BoubousText.s("ui.little_village_life.gift_available_8c5e0a7") : BoubousText.s("ui.little_village_life.next_gift_in_8db00fc") + value(r, "giftWaitDays", "0") + BoubousText.s("ui.little_village_life.day_s_d1a0bb3"), w - 32), x + 16, y + 94, 0xFF606060, false);
            }
            super.m_88315_(g, mx, my, dt); return;
        }
        // The full layout uses an 80-pixel portrait, with the name and wrapped greeting to its
        // right.
        BoubousGuiFrame.inset(g, x + 13, y + 12, 84, 84);
        ResourceLocation portrait = new ResourceLocation("little_village_life", "textures/gui/residents/" + role + ".png");
        g.m_280163_(portrait, x + 15, y + 14, 0.0F, 0.0F, 80, 80, 80, 80);
        g.m_280056_(f_96547_, value(r, "name", BoubousText.s("ui.little_village_life.resident_c88e9f6")), x + 107, y + 16, 0xFF3B3B3B, false);
        // The wrap width never drops below 126, even when w - 125 is smaller.
        g.m_280554_(f_96547_, Component.m_237113_(value(r, "greeting", BoubousText.s("ui.little_village_life.the_village_square_is_coming_back_to_life_b42a41f"))), x + 107, y + 37, Math.max(126, w - 125), 0xFF4A4A4A);

        BoubousGuiFrame.divider(g, x + 14, y + 103, w - 28);
        int hearts = Math.max(0, Math.min(5, Integer.parseInt(value(r, "hearts", "0"))));
        // This layout also appends the player's coin count from BoubousClient to the friendship
        // line.
        g.m_280056_(f_96547_, BoubousText.s("ui.little_village_life.friendship_f80d465") + "♥".repeat(hearts) + "♡".repeat(5 - hearts) + "  " + value(r, "friendship", "0") + "/500  ·  " + BoubousClient.text("coins", "0") + BoubousText.s("ui.little_village_life.coins_f37f472"), x + 16, y + 113, 0xFF454545, false);
        if (flag(r, "invited")) g.m_280056_(f_96547_, flag(r, "giftAvailable") ? BoubousText.s("ui.little_village_life.gift_available_8c5e0a7") : BoubousText.s("ui.little_village_life.next_gift_in_8db00fc") + value(r, "giftWaitDays", "0") + BoubousText.s("ui.little_village_life.day_s_d1a0bb3"), x + 16, y + 130, 0xFF606060, false);
        // The guide box needs an invited resident with giftGuide. It sits to the right of the
        // actions at x + 290 when w is at least 590, otherwise under the header at x + 16 on the
        // tastes page.
        if (flag(r, "invited") && r.has("giftGuide") && (w >= 590 || tastes)) {
            int gx = w >= 590 ? x + 290 : x + 16, gy = w >= 590 ? y + 149 : y + 154;
            int gw = w >= 590 ? w - 305 : w - 32;
            // The box is 128 high: five rows start at gy + 22 and are spaced 18 apart, so the last
            // is at gy + 94, and the hint line follows at gy + 113.
            BoubousGuiFrame.inset(g, gx - 3, gy - 5, gw + 6, 128);
            g.m_280056_(f_96547_, BoubousText.s("ui.little_village_life.gift_guide_fa2aa2b"), gx + 4, gy + 3, 0xFF3D3D3D, false);
            JsonObject guide = r.getAsJsonObject("giftGuide");
            String[][] rows = {{BoubousText.s("ui.little_village_life.loves_c34d3e5"), "adored"}, {BoubousText.s("ui.little_village_life.likes_f2eb56a"), "liked"}, {BoubousText.s("ui.little_village_life.accepts_3475c14"), "ordinary"}, {BoubousText.s("ui.little_village_life.dislikes_39ff09a"), "disliked"}, {BoubousText.s("ui.little_village_life.hates_7cb23d4"), "hated"}};
            for (int i = 0; i < rows.length; i++) {
                String line = rows[i][0] + " : " + example(guide, rows[i][1], i < 2 ? 2 : 1);
                g.m_280056_(f_96547_, f_96547_.m_92834_(line, gw - 12), gx + 4, gy + 22 + i * 18, 0xFF4A4A4A, false);
            }
            g.m_280056_(f_96547_, f_96547_.m_92834_(BoubousText.s("ui.little_village_life.talk_to_them_to_offer_a_gift_39d6f09"), gw - 12), gx + 4, gy + 113, 0xFF686868, false);
        }
        // Recent feedback is shown for 12 seconds after feedbackTime, measured in milliseconds,
        // and only when the panel is taller than 315.
        if (h > 315 && System.currentTimeMillis() - BoubousClient.feedbackTime < 12000L) g.m_280056_(f_96547_, f_96547_.m_92834_(BoubousClient.feedback, w - 32), x + 16, y + h - 46, 0xFF6C542A, false);
        super.m_88315_(g, mx, my, dt);
    }

    @Override
    public boolean m_7043_() { return false; }
}
