/*
 * Shows a full-screen welcome page: a solid background, a heading and up to five wrapped,
 * translated paragraphs, with a music toggle and a back button along the bottom. m_7856_ lays out
 * the two buttons from the current screen size. m_88315_ draws the text each frame, then lets the
 * superclass draw the buttons. Closing hands control back to the screen passed to the constructor.
 */
package fr.galvino.client;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class WelcomeScreen extends Screen {
    private final Screen parent;

    public WelcomeScreen(Screen parent) {
        super(Component.m_237115_("ui.little_village_life.the_league_journal_12fc6b2"));
        this.parent = parent;
    }

    @Override
    protected void m_7856_() {
        // The button row is at most 300 wide and keeps 12 pixels clear on each side of narrower
        // screens.
        int width = Math.min(300, this.f_96543_ - 24);
        // The music button gets two thirds of the row after a 5-pixel gap; for width 300, split is
        // 295 * 2 / 3 = 196, and the back button gets 300 - 196 - 5 = 99.
        int split = (width - 5) * 2 / 3;
        int left = (this.f_96543_ - width) / 2;

        m_142416_(BoubousButton.create(Component.m_237113_(musicLabel()),
                button -> {
                    // The label is rebuilt after toggling so it shows the new state read from
                    // BoubousClient.musicEnabled.
                    BoubousClient.toggleMusic();
                    button.m_93666_(Component.m_237113_(musicLabel()));
                }).bounds(left, this.f_96544_ - 35, split, 20).build());

        m_142416_(BoubousButton.create(Component.m_237115_("ui.little_village_life.back_e5befb1"), button -> m_7379_())
                .bounds(left + split + 5, this.f_96544_ - 35, width - split - 5, 20).build());
    }

    private String musicLabel() {
        // Screens narrower than 350 use the shorter music label so it fits the narrower button.
        String name = this.f_96543_ < 350 ? BoubousText.s("ui.little_village_life.music_ba521e0") : BoubousText.s("ui.little_village_life.original_music_47391da");
        return name + (BoubousClient.musicEnabled ? BoubousText.s("ui.little_village_life.on_5898fc8") : BoubousText.s("ui.little_village_life.off_37031f9"));
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        graphics.m_280509_(0, 0, this.f_96543_, this.f_96544_, 0xFF092B30);
        // The text column is centred and at most 400 wide, with at least a 20-pixel margin; on an
        // 854-wide screen, left is 227 and width is 400.
        int left = Math.max(20, this.f_96543_ / 2 - 200);
        int width = Math.min(400, this.f_96543_ - 40);
        int y = 24;
        graphics.m_280056_(f_96547_, BoubousText.s("ui.little_village_life.welcome_to_les_boubous_f3d4107"), left, y, 0xEBCB89, false);
        y += 24;

        for (String paragraph : new String[]{
                BoubousText.s("ui.little_village_life.the_valley_s_lanterns_have_gone_out_grandma_praline_gives__84e42c1"),
                BoubousText.s("ui.little_village_life.each_player_restores_their_own_village_chooses_a_professio_8d4f9e7"),
                BoubousText.s("ui.little_village_life.in_game_n_opens_the_register_the_ftb_quests_book_guides_yo_58b4684"),
                BoubousText.s("ui.little_village_life.farm_cook_and_prepare_evening_deliveries_build_homes_welco_f51a588"),
                BoubousText.s("ui.little_village_life.automation_magic_and_grand_expeditions_enrich_village_life_c241c67")
        }) {
            int lines = f_96547_.m_92923_(Component.m_237113_(paragraph), width).size();
            // Stop before the paragraph would overlap the buttons at the bottom.
            if (y + lines * f_96547_.f_92710_ > this.f_96544_ - 48) break;
            graphics.m_280554_(f_96547_, Component.m_237113_(paragraph), left, y, width, 0xE5E5CF);
            // Each paragraph advances y by its wrapped height plus a 10-pixel gap, and once one
            // paragraph is cut off no later one is drawn.
            y += lines * f_96547_.f_92710_ + 10;
        }
        // The buttons are drawn last so they sit over the background fill and the text.
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public void m_7379_() {
        // The back button routes through this method too, so both ways of leaving return to the
        // parent screen.
        this.f_96541_.m_91152_(parent);
    }
}
