/*
 * Builds a village journal panel whose buttons depend on four flags and an invitation count read
 * from BoubousClient and CooperationScreen. m_7856_ copies those values into the shown fields and
 * then adds one of three layouts: a counter button for unregistered players, service shortcuts, or
 * a name box with path buttons for a manager who must still name the village. m_88315_ draws the
 * text for the same saved state. received compares fresh values with that saved state and calls
 * m_232761_ only when something differs, while m_86600_ polls JournalNetwork every 60 ticks. On
 * short panels, services and paths are split into pages of four that addPageButton switches
 * between.
 */
package fr.galvino.client;

import fr.galvino.core.JournalNetwork;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/** Village journal page: naming, path choice and service shortcuts. */
public final class VillageScreen extends Screen {
    /**
     * name is non-null only while the naming form is built; refresh counts ticks for polling.
     */
    private EditBox name; private int refresh;
    /**
     * State as of the last build; received and m_88315_ both read these copies, not live values.
     */
    private boolean shownRegistered, shownStarterClaimed, shownNeedsNaming, shownCanManage; private int shownInvitations;
    /**
     * Panel geometry, recomputed by layout at each build and reused by m_88315_.
     */
    private int px, py, pw, ph;
    /**
     * Page indexes of 0 or 1, used only in the condensed layout.
     */
    private int servicePage, orientationPage;

    public VillageScreen() { super(Component.m_237115_("ui.little_village_life.my_village_les_boubous_8603e82")); }

    /**
     * Caps the panel at 650 by 310 px, keeps 10 px side and 8 px top and bottom margins, and
     * centres it.
     */
    private void layout() {
        pw = Math.min(650, this.f_96543_ - 20);
        ph = Math.min(310, this.f_96544_ - 16);
        px = (this.f_96543_ - pw) / 2;
        py = (this.f_96544_ - ph) / 2;
    }

    public void received() {
        // Rebuilding only on a real difference keeps periodic refreshes from recreating the
        // widgets and discarding the name box.
        if (shownRegistered != BoubousClient.registered()
                || shownStarterClaimed != Boolean.parseBoolean(BoubousClient.text("starterClaimed", "false"))
                || shownNeedsNaming != Boolean.parseBoolean(BoubousClient.text("needsNaming", "false"))
                || shownCanManage != CooperationScreen.canManage()
                || shownInvitations != CooperationScreen.incomingCount()) m_232761_();
    }

    @Override protected void m_7856_() {
        // Read before name is reset so that typed text survives a rebuild; the first build starts
        // from the default village name.
        String draft = name == null ? BoubousText.s("ui.little_village_life.my_village_6a12f6e") : name.m_94155_();
        layout();
        shownRegistered = BoubousClient.registered();
        shownStarterClaimed = Boolean.parseBoolean(BoubousClient.text("starterClaimed", "false"));
        shownNeedsNaming = Boolean.parseBoolean(BoubousClient.text("needsNaming", "false"));
        shownCanManage = CooperationScreen.canManage();
        shownInvitations = CooperationScreen.incomingCount();
        // Cleared so that only the naming branch recreates it, and m_86600_ skips it in the other
        // layouts.
        name = null;
        int inner = pw - 24;
        // Below 230 px the layout is condensed: the bottom row sits 24 px from the edge instead of
        // 31, and lists are paged.
        boolean condensed = ph < 230;
        int bottom = py + ph - (condensed ? 24 : 31);
        boolean compact = pw < 440;
        // The welcome parcel replaces the refresh button only for registered players who have not
        // claimed the starter and need no naming.
        boolean offerParcel = shownRegistered && !shownStarterClaimed && !shownNeedsNaming;
        boolean veryCompact = pw < 365;
        int closeWidth = compact ? 64 : 76;
        int teamWidth = compact ? 102 : 124;
        // The invitation count is added only when positive, for example "(2)", and the label is
        // cut to teamWidth - 8 px.
        String teamLabel = BoubousText.s("ui.little_village_life.coop.open")
                + (shownInvitations > 0 ? " (" + shownInvitations + ")" : "");
        m_142416_(BoubousButton.create(
                Component.m_237113_(f_96547_.m_92834_(teamLabel, teamWidth - 8)),
                b -> { f_96541_.m_91152_(new CooperationScreen()); JournalNetwork.request(); })
                .bounds(px + pw - 12 - teamWidth, py + 12, teamWidth, 20).build());
        m_142416_(BoubousButton.create(Component.m_237115_("ui.little_village_life.close_5ab4ec6"), b -> this.m_7379_())
                .bounds(px + pw - 12 - closeWidth, bottom, closeWidth, 20).build());
        if (offerParcel) {
            m_142416_(BoubousButton.create(Component.m_237113_(veryCompact
                    ? BoubousText.s("ui.little_village_life.parcel_4abb02e") : BoubousText.s("ui.little_village_life.welcome_parcel_b884dcd")), b -> {
                // Sends the claim command while keeping this screen, then opens the stock service
                // and asks for its page 0.
                BoubousClient.commandKeepingScreen("boubous depart");
                f_96541_.m_91152_(new ServiceScreen("stock"));
                JournalNetwork.requestService("stock", 0);
            }).bounds(px + 12, bottom, veryCompact ? 88 : (compact ? 105 : 128), 20).build());
        } else {
            m_142416_(BoubousButton.create(Component.m_237115_("ui.little_village_life.refresh_9d3b2a7"), b -> JournalNetwork.request())
                    .bounds(px + 12, bottom, compact ? 75 : 90, 20).build());
        }
        // Pickup appears only for registered managers whose village is named; it ends 6 px left of
        // the close button.
        if (shownRegistered && !shownNeedsNaming && shownCanManage) {
            int pickupWidth = veryCompact ? 74 : compact ? 125 : 168;
            int actionRight = px + pw - 18 - closeWidth;
            m_142416_(BoubousButton.create(Component.m_237113_(veryCompact
                    ? BoubousText.s("ui.little_village_life.pick_up_ab633b7") : compact ? BoubousText.s("ui.little_village_life.pick_up_counter_6f50a88") : BoubousText.s("ui.little_village_life.pick_up_the_counter_2060dfa")),
                b -> BoubousClient.command("boubous comptoir ramasser"))
                    .bounds(actionRight - pickupWidth, bottom, pickupWidth, 20).build());
        }
        // There are three exclusive cases: unregistered players; registered players with a named
        // village or without manage rights, where services show only if the village is named; and
        // managers who still must name it, who get the form.
        if (!shownRegistered) {
            m_142416_(BoubousButton.create(Component.m_237115_("ui.little_village_life.get_my_counter_fe68a5a"),
                b -> BoubousClient.command("boubous depart")).bounds(px + 12, py + 86, Math.min(180, inner), 20).build());
        } else if (!shownNeedsNaming || !shownCanManage) {
            if (!shownNeedsNaming) {
                if (condensed) addPageButton(false);
                String[] services = {BoubousText.s("ui.little_village_life.village_objectives_7cfa7f2"), BoubousText.s("ui.little_village_life.licences_and_research_d48a586"), BoubousText.s("ui.little_village_life.homes_and_buildings_04527fb"), BoubousText.s("ui.little_village_life.residents_91801f2"), BoubousText.s("ui.little_village_life.depot_and_goods_dedb4c9"), BoubousText.s("ui.little_village_life.routes_and_shipments_4ae9fe4"), BoubousText.s("ui.little_village_life.daily_furnishings_2f327cd"), BoubousText.s("ui.little_village_life.town_hall_and_supplies_876f188")};
                // Indexes match services; residents opens ResidentsScreen, and every other kind
                // opens a ServiceScreen and requests its page 0.
                String[] kinds    = {"objectives", "licenses", "plans", "residents", "stock", "shipments", "supplies", "colony"};
                int gap = 10, width = (inner - gap) / 2;
                // The first row's offset depends on height: 79 when condensed, 125 below 280 px,
                // 155 otherwise.
                int top = py + (condensed ? 79 : (ph < 280 ? 125 : 155));
                // Spreads four rows with spacing clamped to 21..25; for example ph 310 gives
                // bottom = py + 279, and (279 - 155 - 5) / 4 = 29, clamped to 25.
                int spacing = condensed ? 24 : Math.max(21, Math.min(25, (bottom - top - 5) / 4));
                // Condensed page 0 shows entries 0 to 3 and page 1 shows entries 4 to 7; otherwise
                // all eight are shown.
                int first = condensed ? servicePage * 4 : 0;
                int last = condensed ? Math.min(services.length, first + 4) : services.length;
                for (int index = first; index < last; index++) {
                    String kind = kinds[index];
                    int visible = index - first;
                    m_142416_(BoubousButton.create(Component.m_237113_(services[index]), b -> {
                        if (kind.equals("residents")) f_96541_.m_91152_(new ResidentsScreen());
                        else {
                            f_96541_.m_91152_(new ServiceScreen(kind));
                            JournalNetwork.requestService(kind, 0);
                        }
                    }).bounds(px + 12 + (visible % 2) * (width + gap), top + (visible / 2) * spacing, width, 20).build());
                }
            }
        } else {
            if (condensed) addPageButton(true);
            name = new EditBox(f_96547_, px + 12, py + 72, Math.min(270, inner), 20, Component.m_237115_("ui.little_village_life.village_name_a05faab"));
            // Limits the name to 32 characters and restores the saved draft.
            name.m_94199_(32); name.m_94144_(draft); m_142416_(name);
            // ids and labels are parallel, and the ids match the cases in orientation.
            String[] ids = {"terres_fertiles", "forge_carrieres", "sentiers_decouvertes", "jardins_arcaniques", "ruchers_vergers", "artisans_negoce"};
            String[] labels = {BoubousText.s("ui.little_village_life.fertile_lands_c04c95d"), BoubousText.s("ui.little_village_life.forge_and_quarries_d9e945f"), BoubousText.s("ui.little_village_life.trails_and_discoveries_9d04520"), BoubousText.s("ui.little_village_life.arcane_gardens_d3540f5"), BoubousText.s("ui.little_village_life.apiaries_and_orchards_f54b168"), BoubousText.s("ui.little_village_life.crafts_and_trade_12703e0")};
            int gap = 8, width = (inner - gap) / 2;
            // When not condensed, ph lies between 230 and 310, so (ph - 144) / 3 is 28 to 55 and
            // the clamp always gives 25.
            int spacing = condensed ? 22 : Math.max(21, Math.min(25, (ph - 144) / 3));
            int first = condensed ? orientationPage * 4 : 0;
            // Condensed page 1 holds only ids 4 and 5, since there are six paths.
            int last = condensed ? Math.min(ids.length, first + 4) : ids.length;
            for (int index = first; index < last; index++) {
                String id = ids[index];
                int visible = index - first;
                m_142416_(BoubousButton.create(Component.m_237113_(labels[index]), b -> {
                    // keep only letters, digits, spaces, apostrophes and hyphens
                    String cleaned = name.m_94155_().replaceAll("[^\\p{L}\\p{N} '\\-]", "").trim();
                    // Sends the path id followed by the cleaned name in one command.
                    if (!cleaned.isBlank()) BoubousClient.command("boubous definir " + id + " " + cleaned);
                }).bounds(px + 12 + (visible % 2) * (width + gap), py + (condensed ? 94 : 101) + (visible / 2) * spacing, width, 20).build());
            }
        }
    }

    /**
     * Assumes exactly two pages: the label reads n/2, and a click flips the index between 0 and 1
     * and rebuilds.
     */
    private void addPageButton(boolean orientation) {
        int page = orientation ? orientationPage : servicePage;
        m_142416_(BoubousButton.create(Component.m_237113_((page + 1) + "/2 ›"), b -> {
            if (orientation) orientationPage = 1 - orientationPage; else servicePage = 1 - servicePage;
            m_232761_();
        }).bounds(px + pw - 66, py + 52, 54, 20).build());
    }

    @Override public boolean m_7043_() { return false; }
    /**
     * The name box is ticked only when the naming form exists.
     */
    @Override public void m_86600_() { if (++refresh % 60 == 0) JournalNetwork.request(); if (name != null) name.m_94120_(); }
    @Override public void m_88315_(GuiGraphics g, int mx, int my, float delta) {
        BoubousGuiFrame.backdrop(g, f_96543_, f_96544_);
        BoubousGuiFrame.panel(g, px, py, pw, ph);
        // Header band behind the white title lines.
        g.m_280509_(px + 9, py + 9, px + pw - 9, py + 48, 0xFF807A68);
        // The title's width leaves room for the cooperation button at the top right, narrower when
        // pw is under 440.
        g.m_280056_(f_96547_, f_96547_.m_92834_(BoubousText.s("ui.little_village_life.village_register_19dab55"), pw - (pw < 440 ? 132 : 154)), px + 15, py + 16, 0xFFFFFFFF, false);
        g.m_280056_(f_96547_, f_96547_.m_92834_(shownRegistered ? BoubousClient.text("name", BoubousText.s("ui.little_village_life.my_village_6a12f6e")) : BoubousText.s("ui.little_village_life.your_new_story_starts_here_d59ab3c"), pw - 30), px + 15, py + 33, 0xFFFFFFFF, false);
        if (shownRegistered && !shownNeedsNaming) {
            // In the condensed layout the treasury line is cut to pw - 90 px, leaving room for the
            // page button.
            g.m_280056_(f_96547_, f_96547_.m_92834_(BoubousText.s("ui.little_village_life.treasury_212c79f") + BoubousClient.text("coins", "0") + BoubousText.s("ui.little_village_life.coins_f37f472"), ph < 230 ? pw - 90 : pw - 30), px + 15, py + 59, 0xFF35332D, false);
            // The path line appears only from 250 px up, with the stored id turned into its label.
            if (ph >= 250) g.m_280056_(f_96547_, BoubousText.s("ui.little_village_life.village_path_95dffab") + orientation(BoubousClient.text("orientation", "")), px + 15, py + 76, 0xFF35332D, false);
            // At 280 px or more a three-line summary is drawn; from 230 to 279 px a single
            // milestones line; below 230 px neither.
            if (ph >= 280) {
                BoubousGuiFrame.inset(g, px + 12, py + 89, pw - 24, 57);
                g.m_280056_(f_96547_, f_96547_.m_92834_(BoubousText.s("ui.little_village_life.deliveries_c0cb612") + BoubousClient.text("shipmentsDelivered", "0") + BoubousText.s("ui.little_village_life.village_depot_3e8dbf0") + BoubousClient.text("stockCount", "0") + BoubousText.s("ui.little_village_life.items_9542314"), pw - 38), px + 19, py + 97, 0xFF35332D, false);
                g.m_280056_(f_96547_, f_96547_.m_92834_(BoubousText.s("ui.little_village_life.my_village_bc21160") + BoubousClient.text("objectiveProgress", "0/0") + BoubousText.s("ui.little_village_life.personal_milestones_fc688c9") + BoubousClient.text("objectiveRewards", "0") + BoubousText.s("ui.little_village_life.rewards_to_claim_444ddae"), pw - 38), px + 19, py + 113, 0xFF55422B, false);
                // A linked colony shows its name and town-hall state; otherwise the text depends
                // on whether the link was verified.
                String colony = "true".equals(BoubousClient.text("colonyLinked", "false")) ? ("MineColonies : " + BoubousClient.text("colonyName", BoubousText.s("ui.little_village_life.colony_9bd6548"))
                        + ("true".equals(BoubousClient.text("colonyTownHall", "false")) ? BoubousText.s("ui.little_village_life.town_hall_established_5798ea9") : BoubousText.s("ui.little_village_life.build_a_town_hall_2c9e79a"))) : ("true".equals(BoubousClient.text("colonyVerified", "false")) ? BoubousText.s("ui.little_village_life.minecolonies_your_personal_town_hall_can_define_its_territ_07097b6") : BoubousText.s("ui.little_village_life.minecolonies_link_needs_verification_bff261f"));
                g.m_280056_(f_96547_, f_96547_.m_92834_(colony, pw - 38), px + 19, py + 129, 0xFF35332D, false);
            } else if (ph >= 230) {
                BoubousGuiFrame.inset(g, px + 12, py + 91, pw - 24, 26);
                g.m_280056_(f_96547_, f_96547_.m_92834_(BoubousText.s("ui.little_village_life.personal_milestones_510fdc1") + BoubousClient.text("objectiveProgress", "0/0") + BoubousText.s("ui.little_village_life.rewards_17b120f") + BoubousClient.text("objectiveRewards", "0"), pw - 38), px + 19, py + 99, 0xFF55422B, false);
            }
        } else if (shownNeedsNaming) {
            // Non-managers see a waiting message in place of the naming prompt.
            g.m_280056_(f_96547_, f_96547_.m_92834_(BoubousText.s(shownCanManage ? "ui.little_village_life.name_your_village_and_choose_its_path_d4e2407" : "ui.little_village_life.coop.waiting_for_mayor"), ph < 230 && shownCanManage ? pw - 90 : pw - 30), px + 15, py + 56, 0xFF35332D, false);
            if (ph >= 310 && shownCanManage) g.m_280554_(f_96547_, Component.m_237115_("ui.little_village_life.your_first_choice_is_free_other_paths_remain_available_as__2481257"), px + 15, py + 192, pw - 30, 0xFF4C4A42);
        } else {
            g.m_280056_(f_96547_, BoubousText.s("ui.little_village_life.place_the_counter_to_found_your_village_c836027"), px + 15, py + 65, 0xFF35332D, false);
            if (ph >= 270) g.m_280554_(f_96547_, Component.m_237115_("ui.little_village_life.collect_your_free_counter_here_place_it_then_choose_your_v_f072c37"), px + 15, py + 130, pw - 30, 0xFF4C4A42);
        }
        super.m_88315_(g, mx, my, delta);
    }
    /**
     * Ids outside the six known paths are shown as they are.
     */
    private static String orientation(String id) { return switch (id) { case "terres_fertiles" -> BoubousText.s("ui.little_village_life.fertile_lands_c04c95d"); case "forge_carrieres" -> BoubousText.s("ui.little_village_life.forge_and_quarries_d9e945f"); case "sentiers_decouvertes" -> BoubousText.s("ui.little_village_life.trails_and_discoveries_9d04520"); case "jardins_arcaniques" -> BoubousText.s("ui.little_village_life.arcane_gardens_d3540f5"); case "ruchers_vergers" -> BoubousText.s("ui.little_village_life.apiaries_and_orchards_f54b168"); case "artisans_negoce" -> BoubousText.s("ui.little_village_life.crafts_and_trade_12703e0"); default -> id; }; }
}
