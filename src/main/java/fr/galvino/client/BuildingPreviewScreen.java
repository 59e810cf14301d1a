/*
 * Shows one building plan held as a JsonObject: a title and price/size header, then either a
 * five-view photo gallery or a paged grid of materials, with back, materials-toggle and buy
 * buttons. m_7856_ sets the panel rectangle px, py, pw, ph, which the render code and every layout
 * helper read. showMaterials, selectedView and materialOffset are changed by the buttons and the
 * mouse wheel. Leaving by back or after buying opens a ServiceScreen for parentKind and asks
 * JournalNetwork for parentPage.
 */
package fr.galvino.client;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import fr.galvino.core.JournalNetwork;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public final class BuildingPreviewScreen extends Screen {
  /**
   * Parallel to VIEW_LABELS: index i is both a tab label and the suffix of that view's photo;
   * indices 0 to 3 are cropped as close faces, and index 4 is drawn whole.
   */
  private static final String[] VIEW_SUFFIXES =
      {"front", "left", "right", "back", "overview"};
  private static final String[] VIEW_LABELS =
      {"ui.little_village_life.front_29b65fd",
          "ui.little_village_life.left_side_a68286a",
          "ui.little_village_life.right_side_7ae8218",
          "ui.little_village_life.back_d56a8e2",
          "ui.little_village_life.overview_23bca78"};
  private final JsonObject plan;
  private final String parentKind;
  private final int parentPage;
  private int px, py, pw, ph;
  private boolean showMaterials;
  private int materialOffset;
  private int selectedView;

  public BuildingPreviewScreen(JsonObject plan, String parentKind, int parentPage) {
    super(Component.m_237115_("ui.little_village_life.building_preview_fe92960"));
    // The deep copy means later changes to the caller's JSON do not alter what this screen shows
    // or buys.
    this.plan = plan.deepCopy();
    this.parentKind = parentKind;
    this.parentPage = parentPage;
  }

  private String text(String key, String fallback) {
    return BoubousText.json(plan, key, fallback);
  }

  private void back() {
    f_96541_.m_91152_(new ServiceScreen(parentKind));
    JournalNetwork.requestService(parentKind, parentPage);
  }

  private void selectView(int index) {
    // Wraps in both directions so the arrows cycle: -1 becomes (-1 + 5) % 5 = 4, and 5 becomes 0.
    selectedView = (index + VIEW_SUFFIXES.length) % VIEW_SUFFIXES.length;
    m_232761_();
  }

  private int tabWidth() {
    // Splits the panel, less 14 of margin per side and four 4-pixel gaps, into five tabs: with pw
    // = 650 each tab is (650 - 44) / 5 = 121 wide, tabs start 125 apart, and the last ends at px +
    // 635.
    return (pw - 28 - 16) / VIEW_SUFFIXES.length;
  }

  private int tabX(int index) {
    return px + 14 + index * (tabWidth() + 4);
  }

  @Override
  protected void m_7856_() {
    // The panel is at most 650 × 424, stays 10 and 8 clear of the window edges horizontally and
    // vertically, and is centred.
    pw = Math.min(650, f_96543_ - 20);
    ph = Math.min(424, f_96544_ - 16);
    px = (f_96543_ - pw) / 2;
    py = (f_96544_ - ph) / 2;

    boolean narrow = pw < 510;
    m_142416_(BoubousButton
        .create(Component.m_237113_(narrow ? BoubousText.s("ui.little_village_life.back_e5befb1")
            : BoubousText.s("ui.little_village_life.back_to_catalogue_01454df")),
            b -> back())
        .bounds(px + 12, py + ph - 31, narrow ? 88 : 147, 20).build());

    // On very narrow pages the materials toggle moves above the footer row,
    // aligned to the right.
    boolean footerToggle = pw >= 290;
    m_142416_(BoubousButton.create(
        Component.m_237113_(
            showMaterials ? BoubousText.s(
                "ui.little_village_life.view_photo_a99412e")
                : BoubousText.s(
                    "ui.little_village_life.materials_e0bd90e")),
        b -> {
          // Resetting materialOffset makes the list reopen at its first row each time it is shown.
          showMaterials = !showMaterials;
          materialOffset = 0;
          m_232761_();
        }).bounds(
            footerToggle ? px + pw / 2 - 44 : px + pw - 100,
            footerToggle ? py + ph - 31 : py + ph - 54,
            footerToggle ? 88 : 86,
            footerToggle ? 20 : 18)
        .build());
    if (!showMaterials) {
      // Wide pages get one tab per view; narrow pages use previous/next arrows.
      if (pw >= 510) {
        for (int i = 0; i < VIEW_LABELS.length; i++) {
          int view = i;
          Button tab = m_142416_(BoubousButton
              .create(Component.m_237115_(VIEW_LABELS[i]),
                  b -> selectView(view))
              .bounds(tabX(i), py + 52, tabWidth(), 20).build());
          tab.f_93623_ = i != selectedView;
        }
      } else {
        m_142416_(BoubousButton
            .create(Component.m_237113_("◀"),
                b -> selectView(selectedView - 1))
            .bounds(px + 14, py + 52, 38, 20).build());
        m_142416_(BoubousButton
            .create(Component.m_237113_("▶"),
                b -> selectView(selectedView + 1))
            .bounds(px + pw - 52, py + 52, 38, 20).build());
      }
    }

    // Only the first purchase action gets a button.
    JsonArray actions = plan.getAsJsonArray("actions");
    // Each action must carry a string command. The first one starting with the purchase prefix
    // becomes the buy button, and its boolean enabled sets f_93623_; the loop then stops. With no
    // actions array, there is no buy button.
    if (actions != null)
      for (JsonElement action : actions) {
        JsonObject a = action.getAsJsonObject();
        String command = a.get("command").getAsString();
        if (!command.startsWith("boubous batiment acheter ")) continue;
        Button buy = m_142416_(BoubousButton
            .create(Component.m_237113_(narrow
                ? BoubousText.s("ui.little_village_life.buy_53fdf20")
                : BoubousText.s(
                    "ui.little_village_life.buy_this_blueprint_ac41bab")),
                b -> {
                  // The purchase command is issued before back() requests the service page again.
                  BoubousClient.commandKeepingScreen(command);
                  back();
                }).bounds(px + pw - (narrow ? 100 : 154), py + ph - 31,
                    narrow ? 88 : 142, 20).build());
        buy.f_93623_ = a.get("enabled").getAsBoolean();
        break;
      }
  }

  @Override
  public void m_88315_(GuiGraphics g, int mx, int my, float dt) {
    BoubousGuiFrame.backdrop(g, f_96543_, f_96544_);
    BoubousGuiFrame.panel(g, px, py, pw, ph);
    g.m_280056_(f_96547_,
        f_96547_.m_92834_(
            text("title",
                BoubousText.s("ui.little_village_life.building_71e6d7f")),
            pw - 26),
        px + 13, py + 13, 0xFF353535, false);
    g.m_280056_(f_96547_,
        f_96547_.m_92834_(text("price", "0")
            + BoubousText.s("ui.little_village_life.coins_size_a2a1c30")
            + text("sizeX", "?") + " × " + text("sizeY", "?") + " × "
            + text("sizeZ", "?")
            + BoubousText.s("ui.little_village_life.blocks_ae3e8d5"),
            pw - 26),
        px + 13, py + 30, 0xFF555046, false);
    BoubousGuiFrame.divider(g, px + 12, py + 45, pw - 24);

    String id = text("id", "");
    // Panels under 300 tall are compact: the gallery gets 22 more pixels of height, and the
    // licence requirement moves to the status line.
    boolean compact = ph < 300;
    if (showMaterials)
      renderMaterials(g, mx, my);
    else {
      // Only ids that are safe as texture paths get a gallery.
      if (id.matches("[a-z0-9_]{1,48}"))
        renderGallery(g, id, compact);
    }
    // Tall layouts draw the licence line at py + ph - 59. The status line at py + ph - 45 shows
    // the unavailable message first; otherwise it shows the requirement only when compact. A plan
    // with no available field counts as unavailable.
    String requirement = text("requiresLicense", "");
    boolean available =
        plan.has("available") && plan.get("available").getAsBoolean();
    if (!compact && !requirement.isBlank())
      g.m_280056_(f_96547_,
          f_96547_.m_92834_(
              BoubousText
                  .s("ui.little_village_life.required_licence_08d2b51")
              + requirement, pw - 28),
          px + 14, py + ph - 59, 0xFF78542D, false);
    // Compact layouts show the licence requirement on the status line instead.
    String state = !available
        ? BoubousText.s(
            "ui.little_village_life.purchase_unavailable_check_the_site_licence_and_treasury_1e6a063")
        : compact && !requirement.isBlank()
            ? BoubousText
                .s("ui.little_village_life.required_licence_08d2b51")
                + requirement
            : "";
    if (!state.isBlank())
      g.m_280056_(f_96547_, f_96547_.m_92834_(state, pw - 28), px + 14,
          py + ph - 45, 0xFF8C583C, false);
    super.m_88315_(g, mx, my, dt);
    // Drawn after the superclass call so it is not covered, the underline spans the selected tab
    // less 2 on each side, across its bottom edge at py + 72.
    if (!showMaterials && pw >= 510) {
      g.m_280509_(tabX(selectedView) + 2, py + 71,
          tabX(selectedView) + tabWidth() - 2, py + 73, 0xFF9E6844);
    }
    if (showMaterials)
      materialTooltip(g, mx, my);
  }

  private void renderGallery(GuiGraphics g, String id, boolean compact) {
    // Narrow panels have arrows instead of tabs, so the current view is named in text centred
    // between them, for example "2 / 5  ·  " followed by the left-side label.
    if (pw < 510) {
      String label = (selectedView + 1) + " / " + VIEW_SUFFIXES.length + "  ·  "
          + BoubousText.s(VIEW_LABELS[selectedView]);
      g.m_280137_(f_96547_,
          f_96547_.m_92834_(label, pw - 112), px + pw / 2, py + 58, 0xFF3C4238);
    }
    String path = "textures/gui/buildings/" + id;
    ResourceLocation selected = new ResourceLocation("little_village_life",
        path + "_" + VIEW_SUFFIXES[selectedView] + "_photo.png");
    ResourceLocation legacy =
        new ResourceLocation("little_village_life", path + "_photo.png");
    // Photos are tried in order: for id mill and view 1, first mill_left_photo.png, then
    // mill_photo.png, and otherwise mill.png unchecked. The first two are taken as 840 × 520
    // sources and the last as 420 × 260.
    boolean hasSelected =
        Minecraft.m_91087_().m_91098_().m_213713_(selected).isPresent();
    boolean hasLegacy = !hasSelected
        && Minecraft.m_91087_().m_91098_().m_213713_(legacy).isPresent();
    // Side photos are cropped to their central area; the overview and the
    // fallback images are drawn whole.
    ResourceLocation texture = hasSelected ? selected
        : hasLegacy ? legacy : new ResourceLocation("little_village_life", path + ".png");
    int sourceW = hasSelected || hasLegacy ? 840 : 420;
    int sourceH = hasSelected || hasLegacy ? 520 : 260;
    // Only a view's own photo for views 0 to 3 is cropped to its central 672 × 416, giving cropX =
    // 84 and cropY = 52; otherwise the whole source is used.
    boolean closeFace = hasSelected && selectedView < 4;
    int viewW = closeFace ? 672 : sourceW;
    int viewH = closeFace ? 416 : sourceH;
    int cropX = (sourceW - viewW) / 2, cropY = (sourceH - viewH) / 2;
    // The image must fit the panel width less 36 and the height left for it, at least 40. For a
    // cropped face with pw = 650 and ph = 424 (not compact), maxHeight is 262 and scale = min(614
    // / 672, 262 / 416) ≈ 0.630, giving 423 × 262 drawn at px + 113.
    int maxHeight = Math.max(40, ph - (compact ? 140 : 162));
    float scale =
        Math.min((pw - 36f) / viewW, (float) maxHeight / viewH);
    int renderW = Math.max(1, Math.round(viewW * scale));
    int renderH = Math.max(1, Math.round(viewH * scale));
    int imageX = px + (pw - renderW) / 2, imageY = py + 79;
    BoubousGuiFrame.inset(g, imageX - 3, imageY - 3, renderW + 6, renderH + 6);
    // Scale the cropped region to the computed on-screen size.
    g.m_280168_().m_85836_();
    g.m_280168_().m_252880_(imageX, imageY, 0);
    // The translate and scale map the viewW × viewH region taken at cropX, cropY onto renderW ×
    // renderH, so the blit itself uses unscaled source coordinates.
    g.m_280168_().m_85841_((float) renderW / viewW, (float) renderH / viewH, 1f);
    g.m_280163_(texture, 0, 0, cropX, cropY, viewW, viewH, sourceW, sourceH);
    g.m_280168_().m_85849_();
    int detailY = imageY + renderH + 7;
    // The caption is shown only on panels at least 350 wide and only if it starts above the footer
    // text; in the 650 × 424 example detailY is py + 348, under the limit py + 362. It names the
    // fallback in use, or shows the plan's details for a real photo.
    if (pw >= 350 && detailY < py + ph - (compact ? 47 : 62)) {
      String detail = hasSelected ? text("details", "")
          : hasLegacy ? BoubousText.s(
              "ui.little_village_life.this_side_has_not_been_photographed_yet_showing_the_overvi_5284a42")
              : BoubousText.s(
                  "ui.little_village_life.photo_coming_soon_illustrative_blueprint_preview_0bf2466");
      g.m_280056_(f_96547_, f_96547_.m_92834_(detail, pw - 30), px + 14,
          detailY, 0xFF3C4238, false);
    }
  }
  private JsonArray materials() {
    return plan.has("materials") ? plan.getAsJsonArray("materials")
        : new JsonArray();
  }
  private int materialColumns() {
    return pw >= 440 ? 2 : 1;
  }
  private int materialRows() {
    // Rows are 24 apart, and at least one is always shown: ph = 424 gives (424 - 134) / 24 = 12
    // rows.
    return Math.max(1, (ph - 134) / 24);
  }
  private int maxMaterialOffset() {
    // Rounds the entry count up to whole rows and returns the first entry of the last full page, a
    // multiple of the column count. For example, 30 entries in 2 columns make 15 rows, so the
    // result is (15 - 12) × 2 = 6; it is 0 when everything fits.
    int rows = (materials().size() + materialColumns() - 1) / materialColumns();
    return Math.max(0, rows - materialRows()) * materialColumns();
  }
  private int materialX(int slot) {
    return px + 22 + (slot % materialColumns()) * ((pw - 48) / materialColumns());
  }
  private int materialY(int slot) {
    return py + 79 + (slot / materialColumns()) * 24;
  }
  private void renderMaterials(GuiGraphics g, int mx, int my) {
    JsonArray list = materials();
    BoubousGuiFrame.inset(g, px + 14, py + 51, pw - 28, ph - 114);
    g.m_280056_(f_96547_,
        BoubousText.s(
            "ui.little_village_life.blueprint_palette_f90d24f")
            + list.size() + BoubousText.s(
                "ui.little_village_life.block_types_80ea8dd"),
        px + 22, py + 58, 0xFF3C4238, false);
    if (list.isEmpty()) {
      g.m_280056_(f_96547_,
          BoubousText.s(
              "ui.little_village_life.materials_list_unavailable_1686b12"),
          px + 22, py + 81, 0xFF795E50, false);
      return;
    }
    // Clamping here as well as on scroll keeps the offset in range if the layout shrinks while the
    // list is open.
    materialOffset = Math.min(materialOffset, maxMaterialOffset());
    int visible = materialRows() * materialColumns();
    for (int slot = 0; slot < visible && materialOffset + slot < list.size();
        slot++) {
      // Each entry needs a string item and an int count; when m_41619_ is true for the item's
      // stack, the raw item string is shown instead of the stack's name.
      JsonObject material = list.get(materialOffset + slot).getAsJsonObject();
      int x = materialX(slot), y = materialY(slot);
      String item = material.get("item").getAsString();
      BoubousItemIcon.draw(g, item, x, y);
      ItemStack stack = BoubousItemIcon.stack(item);
      String label = stack.m_41619_() ? item : stack.m_41786_().getString();
      g.m_280056_(f_96547_,
          f_96547_.m_92834_(material.get("count").getAsInt() + " × " + label,
              (pw - 48) / materialColumns() - 24), x + 21, y + 5, 0xFF4A473F,
          false);
    }
    if (ph >= 260)
      g.m_280056_(f_96547_,
          BoubousText.s(
              "ui.little_village_life.indicative_palette_the_placement_preview_lists_the_exact_b_373f60d"),
          px + 16, py + ph - 48, 0xFF6A6254, false);
  }
  private void materialTooltip(GuiGraphics g, int mx, int my) {
    JsonArray list = materials();
    int visible = materialRows() * materialColumns();
    for (int slot = 0; slot < visible && materialOffset + slot < list.size();
        slot++) {
      int x = materialX(slot), y = materialY(slot);
      // The hit area is the 17 × 17 icon at the slot; only the first hit counts, and nothing is
      // drawn when m_41619_ is true for the stack.
      if (mx >= x && mx < x + 17 && my >= y && my < y + 17) {
        ItemStack stack = BoubousItemIcon.stack(list
            .get(materialOffset + slot).getAsJsonObject().get("item")
            .getAsString());
        if (!stack.m_41619_())
          g.m_280153_(f_96547_, stack, mx, my);
        return;
      }
    }
  }

  @Override
  public boolean m_6050_(double x, double y, double delta) {
    if (showMaterials) {
      // The wheel moves one whole row (one entry per column), forward for negative delta, clamped
      // to 0 through maxMaterialOffset, and the event is consumed; while the gallery is shown it
      // goes to the superclass.
      int step = materialColumns();
      materialOffset = Math.max(0, Math.min(maxMaterialOffset(),
          materialOffset + (delta < 0 ? step : -step)));
      return true;
    }
    return super.m_6050_(x, y, delta);
  }

  @Override
  public boolean m_7043_() {
    return false;
  }
}
