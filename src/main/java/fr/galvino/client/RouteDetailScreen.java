/*
 * Shows one shipment route's details full screen, drawing from a private copy of the route JSON,
 * with Back and Close buttons and up to two action buttons. Setup sizes a centred panel and places
 * the buttons, and drawing then lays out the text inside that same panel. The amount of text shown
 * depends on panel height. Back and every action button return to the shipments service screen and
 * request the page the user came from.
 */
package fr.galvino.client;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import fr.galvino.core.JournalNetwork;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/** Full-screen manifest page for a single route. */
public final class RouteDetailScreen extends Screen {
    private final JsonObject route;
    private final int returnPage;
    private int px, py, pw, ph;

    public RouteDetailScreen(JsonObject route, int returnPage) {
        super(Component.m_237115_("ui.little_village_life.route_manifest_338d04d"));
        // A Gson deep copy means later edits to the caller's object cannot change what this screen
        // shows or which actions it offers.
        this.route = route.deepCopy();
        this.returnPage = returnPage;
    }

    /**
     * Every route field read in this screen goes through here, with the third argument as the
     * fallback text.
     */
    private static String v(JsonObject o, String k, String d) { return BoubousText.json(o, k, d); }

    @Override protected void m_7856_() {
        // Example: on a 480×270 window, pw = min(620, 460) = 460, ph = min(300, 254) = 254, px =
        // 10, py = 8.
        pw = Math.min(620, f_96543_ - 20);
        ph = Math.min(300, f_96544_ - 16);
        px = (f_96543_ - pw) / 2;
        py = (f_96544_ - ph) / 2;
        // The Back width is capped at 142. Below 450 px it is pw-110; from 450 px it is pw-324, so
        // it stays clear of the action-button columns. At pw = 460 it gives 136.
        m_142416_(BoubousButton.create(Component.m_237115_("ui.little_village_life.back_to_routes_43caada"), b -> back()).bounds(px + 12, py + ph - 31, Math.min(142, pw < 450 ? pw - 110 : pw - 324), 20).build());
        m_142416_(BoubousButton.create(Component.m_237115_("ui.little_village_life.close_5ab4ec6"), b -> m_7379_()).bounds(px + pw - 86, py + ph - 31, 74, 20).build());
        // At most two enabled action buttons, and only when the panel is large enough.
        JsonArray actions = route.getAsJsonArray("actions");
        if (actions == null || ph < 245 || pw < 450) return;
        int used = 0;
        for (var e : actions) {
            if (used >= 2) break;
            JsonObject o = e.getAsJsonObject();
            // An action with no "enabled" key counts as enabled.
            if (o.has("enabled") && !o.get("enabled").getAsBoolean()) continue;
            String command = v(o, "command", ""), label = v(o, "label", "");
            // Actions with a blank command or one starting with "@" get no button and do not count
            // toward the limit of two.
            if (command.isBlank() || command.startsWith("@")) continue;
            // Buttons are placed right to left, 107 px apart and 103 wide. The first sits at
            // px+pw-205, leaving 16 px before Close; the second sits at px+pw-312, where Back ends
            // at the latest.
            int x = px + pw - 98 - ++used * 107;
            // Clicking runs the command and then returns to the shipments list.
            m_142416_(BoubousButton.create(Component.m_237113_(label), b -> { BoubousClient.commandKeepingScreen(command); back(); }).bounds(x, py + ph - 31, 103, 20).build());
        }
    }

    /**
     * Opens the shipments screen, then asks the server for the page stored at construction.
     */
    private void back() { f_96541_.m_91152_(new ServiceScreen("shipments")); JournalNetwork.requestService("shipments", returnPage); }

    @Override public void m_88315_(GuiGraphics g, int mx, int my, float dt) {
        BoubousGuiFrame.backdrop(g, f_96543_, f_96544_);
        BoubousGuiFrame.panel(g, px, py, pw, ph);
        g.m_280056_(f_96547_, BoubousText.s("ui.little_village_life.manifest_76c5ee0") + v(route, "shortId", ""), px + 15, py + 15, -12242145, false);
        g.m_280056_(f_96547_, f_96547_.m_92834_(v(route, "from", "?") + "  →  " + v(route, "to", "?"), pw - 30), px + 15, py + 35, -10333893, false);
        BoubousGuiFrame.divider(g, px + 13, py + 50, pw - 26);
        // The cargo box grows with panel height: below 210 it is 45, below 275 it is 64, and
        // otherwise 84. At ph = 254 it is 64.
        int cargoH = ph < 210 ? 45 : ph < 275 ? 64 : 84;
        BoubousGuiFrame.inset(g, px + 13, py + 60, pw - 26, cargoH);
        BoubousItemIcon.draw(g, v(route, "item", ""), px + 20, py + 70);
        g.m_280056_(f_96547_, f_96547_.m_92834_(v(route, "cargo", BoubousText.s("ui.little_village_life.shipment_4a21193")) + " ×" + v(route, "quantity", "0"), pw - 66), px + 44, py + 69, -13290707, false);
        // The price gets its own line only when the box is at least 64 tall. Otherwise it is added
        // to the mode line below.
        if (cargoH >= 64) g.m_280056_(f_96547_, BoubousText.s("ui.little_village_life.contract_50222f2") + v(route, "price", "0") + BoubousText.s("ui.little_village_life.coins_f37f472"), px + 44, py + 88, -11189717, false);
        // Text below the box starts 7 px under its bottom edge.
        int y = py + 60 + cargoH + 7;
        g.m_280056_(f_96547_, f_96547_.m_92834_(v(route, "mode", BoubousText.s("ui.little_village_life.journey_ebd02f9")) + " · " + v(route, "distanceLabel", BoubousText.s("ui.little_village_life.unknown_distance_bb3e0cf")) + (cargoH < 64 ? " · " + v(route, "price", "0") + BoubousText.s("ui.little_village_life.coins_f37f472") : ""), pw - 40), px + 20, y, -12887472, false);
        // Tall panels wrap the travel status over the full width and pin the duration and visual
        // note near the bottom. Shorter panels use single lines, and the time appears only from
        // 245 px up.
        if (ph >= 275) {
            g.m_280554_(f_96547_, Component.m_237113_(v(route, "travelStatus", "")), px + 20, y + 18, pw - 40, -13290707);
            g.m_280056_(f_96547_, f_96547_.m_92834_(BoubousText.s("ui.little_village_life.estimated_time_a5253d3") + v(route, "duration", BoubousText.s("ui.little_village_life.not_guaranteed_8391d29")), pw - 40), px + 20, py + ph - 96, -10067884, false);
            g.m_280056_(f_96547_, f_96547_.m_92834_(v(route, "visualNote", ""), pw - 40), px + 20, py + ph - 79, -10067884, false);
        } else {
            g.m_280056_(f_96547_, f_96547_.m_92834_(v(route, "travelStatus", ""), pw - 40), px + 20, y + 17, -13290707, false);
            if (ph >= 245) g.m_280056_(f_96547_, f_96547_.m_92834_(BoubousText.s("ui.little_village_life.time_fde3198") + v(route, "duration", BoubousText.s("ui.little_village_life.not_guaranteed_8391d29")), pw - 40), px + 20, y + 34, -10067884, false);
        }
        super.m_88315_(g, mx, my, dt);
    }
    @Override public boolean m_7043_() { return false; }
}
