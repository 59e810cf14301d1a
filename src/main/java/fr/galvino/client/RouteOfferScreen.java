/*
 * A form for proposing a route contract to another player, with fields for name, quantity and
 * total price. Setup fills a list of the other players' names known to the client connection and
 * pre-fills the fields. Each tick re-runs the validation that enables Propose. Propose sends a
 * chat command and opens the shipments screen, while Back opens the stock screen. Drawing
 * recomputes the setup's column position so the labels line up with the fields.
 */
package fr.galvino.client;

import fr.galvino.core.JournalNetwork;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/** Screen for proposing a route contract to a neighbour. */
public final class RouteOfferScreen extends Screen {
    private final String stockId;
    private final int available;
    private EditBox target, quantity, price;
    private Button send;
    private List<String> neighbors = List.of();
    private int selected;
    public RouteOfferScreen(String stockId, int available) {
        super(Component.m_237115_("ui.little_village_life.a_contract_between_neighbours_77b286f")); this.stockId = stockId; this.available = available;
    }
    /**
     * Windows shorter than 245 px move every row up and drop the help text.
     */
    private boolean compact() { return f_96544_ < 245; }
    @Override protected void m_7856_() {
        int x = Math.max(24, f_96543_/2 - 180), w = Math.min(360, f_96543_ - 48);
        int targetY = compact() ? 66 : 79, valuesY = compact() ? 111 : 125;
        // The names are sorted, and the local player's own name is removed when a player is
        // present.
        if (f_96541_.m_91403_() != null) neighbors = f_96541_.m_91403_().m_105142_().stream().map(p -> p.m_105312_().getName())
            .filter(n -> f_96541_.f_91074_ == null || !n.equals(f_96541_.f_91074_.m_36316_().getName())).sorted().toList();
        target = new EditBox(f_96547_, x, targetY, w - 92, 20, Component.m_237115_("ui.little_village_life.neighbour_s_name_815759b")); target.m_94199_(16); if (!neighbors.isEmpty()) target.m_94144_(neighbors.get(0)); m_142416_(target);
        // Each press increments selected before taking it modulo the list size. Index 0 is
        // pre-filled, so with three names the presses show 1, 2, 0, 1 and so on. The button is
        // inactive when the list is empty.
        Button cycle = BoubousButton.create(Component.m_237115_("ui.little_village_life.next_neighbour_fa05164"), b -> { if (!neighbors.isEmpty()) target.m_94144_(neighbors.get(++selected % neighbors.size())); }).bounds(x + w - 88, targetY, 88, 20).build(); cycle.f_93623_ = !neighbors.isEmpty(); m_142416_(cycle);
        // The three-character limit allows up to 999, so the real upper bound comes from valid().
        // The default is the available amount, capped at 64.
        quantity = new EditBox(f_96547_, x, valuesY, w/2 - 6, 20, Component.m_237115_("ui.little_village_life.quantity_09a38fd")); quantity.m_94199_(3); quantity.m_94144_(Integer.toString(Math.min(64, available))); m_142416_(quantity);
        price = new EditBox(f_96547_, x + w/2 + 6, valuesY, w/2 - 6, 20, Component.m_237115_("ui.little_village_life.total_price_in_coins_b6d6631")); price.m_94199_(9); price.m_94144_("100"); m_142416_(price);
        // The click checks valid() again. It sends "boubous route proposer <name> <stockId>
        // <quantity> <price>" and opens shipments page 0.
        send = m_142416_(BoubousButton.create(Component.m_237115_("ui.little_village_life.propose_contract_96c698a"), b -> { if (valid()) { BoubousClient.commandKeepingScreen("boubous route proposer " + target.m_94155_() + " " + stockId + " " + quantity.m_94155_() + " " + price.m_94155_()); f_96541_.m_91152_(new ServiceScreen("shipments")); JournalNetwork.requestService("shipments", 0); } }).bounds(x, f_96544_ - 36, w - 94, 22).build());
        m_142416_(BoubousButton.create(Component.m_237115_("ui.little_village_life.back_e5befb1"), b -> { f_96541_.m_91152_(new ServiceScreen("stock")); JournalNetwork.requestService("stock", 0); }).bounds(x + w - 88, f_96544_ - 36, 88, 22).build());
    }
    /**
     * The name must be 1–16 letters, digits or underscores. Quantity must be between 1 and
     * min(512, available); with available = 40, a quantity of 41 fails. Price must be a
     * non-negative long. Any parse error returns false instead of throwing.
     */
    private boolean valid() { try { return target.m_94155_().matches("[A-Za-z0-9_]{1,16}") && Integer.parseInt(quantity.m_94155_()) > 0 && Integer.parseInt(quantity.m_94155_()) <= Math.min(512, available) && Long.parseLong(price.m_94155_()) >= 0; } catch (RuntimeException e) { return false; } }
    /**
     * Send is enabled or disabled every tick, so it tracks edits as they are typed.
     */
    @Override public void m_86600_() { target.m_94120_(); quantity.m_94120_(); price.m_94120_(); send.f_93623_ = valid(); }
    @Override public void m_88315_(GuiGraphics g,int mx,int my,float dt){ int x = Math.max(24, f_96543_/2 - 180), w = Math.min(360, f_96543_ - 48); g.m_280509_(0,0,f_96543_,f_96544_,-66507984);
        // Each label sits 15 px above its field row: 51/63 above the name row at 66/79, and 96/110
        // above the values row at 111/125.
        g.m_280509_(0,0,f_96543_,49,-15582402); g.m_280056_(f_96547_,BoubousText.s("ui.little_village_life.a_contract_between_neighbours_f3c531e"),x,18,15914127,false); g.m_280056_(f_96547_,BoubousText.s("ui.little_village_life.destination_village_e86a752"),x,compact()?51:63,14542287,false); g.m_280056_(f_96547_,BoubousText.s("ui.little_village_life.quantity_max_d137408") + Math.min(512, available) + ")",x,compact()?96:110,14542287,false); g.m_280056_(f_96547_,BoubousText.s("ui.little_village_life.total_price_coins_8bb2bdd"),x+w/2+6,compact()?96:110,14542287,false);
        if (!compact()) g.m_280554_(f_96547_, Component.m_237115_("ui.little_village_life.your_neighbour_reviews_and_accepts_the_offer_in_their_regi_edb5748"), x, 159, w, 12111295);
        // The second note appears only on windows taller than 275 px, where y = 208 falls below
        // the first note.
        if (f_96544_ > 275) g.m_280554_(f_96547_, Component.m_237115_("ui.little_village_life.both_villages_need_a_counter_long_journeys_require_authori_d162393"), x, 208, w, 12111295);
        super.m_88315_(g,mx,my,dt);}
    @Override public boolean m_7043_(){return false;}
}
