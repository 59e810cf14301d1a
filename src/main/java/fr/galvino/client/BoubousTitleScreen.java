/*
 * Builds a title screen with a column of six buttons on the left, drawn over artwork scaled to
 * cover the screen, a translucent side band and heading text. The buttons open world selection,
 * multiplayer, WelcomeScreen, options or the mod list, or call f_96541_.m_91395_(). Both the
 * button layout and the heading switch to a tighter variant when f_96544_ is under 260, so the two
 * methods must keep that threshold in step.
 */
package fr.galvino.client;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.OptionsScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.multiplayer.JoinMultiplayerScreen;
import net.minecraft.client.gui.screens.worldselection.SelectWorldScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.client.gui.ModListScreen;

public final class BoubousTitleScreen extends Screen {
  private static final ResourceLocation BACKGROUND =
      new ResourceLocation("little_village_life", "textures/gui/menu_vallee.png");

  public BoubousTitleScreen() {
    super(Component.m_237113_("Les Boubous"));
  }

  @Override
  protected void m_7856_() {
    // Buttons are at most 220 wide but keep 20 clear on each side in narrow windows; y puts the
    // block a little above mid-height and never starts it above 87.
    int w = Math.min(220, this.f_96543_ - 40);
    int x = 28;
    int y = Math.max(87, this.f_96544_ / 2 - 12);
    int h = 20;
    int gap = 24;

    // Tighter layout for short windows.
    if (this.f_96544_ < 260) {
      x = 20;
      gap = 23;
      // Anchors the five rows to the bottom edge: for f_96544_ = 240, y = max(58, 240 - 124) =
      // 116, so rows sit at 116, 139, 162, 185 and 208, and the last ends 12 above the edge.
      y = Math.max(58, this.f_96544_ - (gap * 4 + h + 12));
    }

    this.m_142416_(BoubousButton
        .create(Component.m_237115_("ui.little_village_life.continue_a_story_651e829"),
            b -> this.f_96541_.m_91152_(new SelectWorldScreen(this)))
        .bounds(x, y, w, h).build());
    this.m_142416_(BoubousButton
        .create(Component.m_237115_("ui.little_village_life.join_the_neighbours_ce2267e"),
            b -> this.f_96541_.m_91152_(new JoinMultiplayerScreen(this)))
        .bounds(x, y + gap, w, h).build());
    this.m_142416_(BoubousButton
        .create(Component.m_237115_("ui.little_village_life.the_league_journal_12fc6b2"),
            b -> this.f_96541_.m_91152_(new WelcomeScreen(this)))
        .bounds(x, y + gap * 2, w, h).build());
    // Options and mods share the fourth row, each w / 2 - 3 wide, with mods starting at x + w / 2
    // + 3; with w = 220 both are 107 wide with a 6-pixel gap, and the row ends flush with the
    // full-width buttons.
    this.m_142416_(BoubousButton
        .create(Component.m_237115_("ui.little_village_life.options_00d6329"),
            b -> this.f_96541_.m_91152_(new OptionsScreen(this, this.f_96541_.f_91066_)))
        .bounds(x, y + gap * 3, w / 2 - 3, h).build());
    this.m_142416_(BoubousButton
        .create(Component.m_237115_("ui.little_village_life.mods_87d42d5"),
            b -> this.f_96541_.m_91152_(new ModListScreen(this)))
        .bounds(x + w / 2 + 3, y + gap * 3, w / 2 - 3, h).build());
    this.m_142416_(BoubousButton
        .create(Component.m_237115_("ui.little_village_life.see_you_soon_a5f5637"),
            b -> this.f_96541_.m_91395_())
        .bounds(x, y + gap * 4, w, h).build());
  }

  @Override
  public void m_88315_(GuiGraphics g, int mx, int my, float dt) {
    g.m_280246_(1F, 1F, 1F, 1F);
    // Scale the artwork to cover the whole screen while keeping its aspect ratio.
    float scale = Math.max(this.f_96543_ / 1672F, this.f_96544_ / 941F);
    int imageWidth = (int) Math.ceil(1672F * scale);
    int imageHeight = (int) Math.ceil(941F * scale);
    g.m_280163_(BACKGROUND, (this.f_96543_ - imageWidth) / 2,
        (this.f_96544_ - imageHeight) / 2, 0, 0, imageWidth, imageHeight,
        imageWidth, imageHeight);
    g.m_280024_(0, 0, Math.min(this.f_96543_, 300), this.f_96544_, 0xDD092B30,
        0xB5092B30);
    g.m_280056_(this.f_96547_,
        BoubousText.s("ui.little_village_life.the_village_league_40912d2"),
        this.f_96544_ < 260 ? 20 : 28, 23, 0xD4B67F, false);
    // The title is drawn at 0,0 after moving to 26,39 and scaling by 2.1 (20,39 and 1.7 on short
    // windows); m_85849_ then undoes that transform, so the following lines are drawn at normal
    // size.
    g.m_280168_().m_85836_();
    g.m_280168_().m_252880_(this.f_96544_ < 260 ? 20F : 26F, 39F, 0F);
    g.m_280168_().m_85841_(this.f_96544_ < 260 ? 1.7F : 2.1F,
        this.f_96544_ < 260 ? 1.7F : 2.1F, 1F);
    g.m_280056_(this.f_96547_, "Les Boubous", 0, 0, 0xFFF1D0, false);
    g.m_280168_().m_85849_();
    // On short windows the tagline and bottom line are skipped because the raised button column
    // reaches the rows where they would be drawn.
    if (this.f_96544_ >= 260)
      g.m_280056_(this.f_96547_,
          BoubousText.s(
              "ui.little_village_life.a_home_good_neighbours_a_thousand_paths_8aca9cf"),
          28, 65, 0xCCDDCD, false);
    if (this.f_96544_ >= 260)
      g.m_280056_(this.f_96547_,
          BoubousText.s(
              "ui.little_village_life.1_20_1_forge_village_life_edition_3691481"),
          28, this.f_96544_ - 15, 0xE8DAB9, false);
    super.m_88315_(g, mx, my, dt);
  }

  @Override
  public boolean m_6913_() {
    return false;
  }

  @Override
  public boolean m_7043_() {
    return false;
  }
}
