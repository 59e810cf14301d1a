/*
 * Lists a home's candidate residents as pages of buttons. Each button calls
 * ResidentFoyerNetwork.select with the home's dimension, position and that entry's role, and an
 * unassign button sends an empty role while someone is bound. m_7856_ derives the row count from
 * the screen height and must set rows before the panel helpers are used, because panelHeight reads
 * it. m_88315_ draws only the frame, headings and an empty-list hint around those buttons.
 */
package fr.galvino.client;

import fr.galvino.core.ResidentFoyerNetwork;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/** Lets the player choose which village resident lives in this home. */
public final class ResidentFoyerScreen extends Screen {

    private final ResidentFoyerNetwork.Open home;
    private int page;
    private int rows;

    public ResidentFoyerScreen(ResidentFoyerNetwork.Open home) {
        super(Component.m_237115_("ui.little_village_life.village_home_1074f68"));
        this.home = home;
    }

    private int panelWidth() { return Math.min(390, f_96543_ - 20); }
    /**
     * 80 pixels plus 23 per row, at least 154, and capped at the screen height minus 16; for
     * example, 5 rows give 195.
     */
    private int panelHeight() { return Math.min(f_96544_ - 16, Math.max(154, 80 + rows * 23)); }
    private int panelX() { return (f_96543_ - panelWidth()) / 2; }
    private int panelY() { return (f_96544_ - panelHeight()) / 2; }

    @Override
    protected void m_7856_() {
        // Between 2 and 9 rows of 23 pixels after 102 reserved pixels; a screen 300 pixels high
        // gives 198 / 23 = 8 rows.
        rows = Math.max(2, Math.min(9, (f_96544_ - 102) / 23));
        // With 10 entries and 4 rows this is 9 / 4 = 2, so pages 0 to 2; an empty list gives 0.
        int maxPage = Math.max(0, (home.entries().size() - 1) / rows);
        // Clamped because a resize can shrink rows and leave the old page past the end.
        page = Math.min(page, maxPage);
        int x = panelX();
        int y = panelY();
        int w = panelWidth();
        int h = panelHeight();

        for (int i = page * rows; i < Math.min(home.entries().size(), (page + 1) * rows); i++) {
            ResidentFoyerNetwork.Entry entry = home.entries().get(i);
            // Marks the resident already bound to this home.
            boolean same = entry.role().equals(home.boundRole());
            String label = entry.name() + (same ? BoubousText.s("ui.little_village_life.lives_here_510de3f")
                    : entry.housed() ? BoubousText.s("ui.little_village_life.already_housed_35ffadd")
                    : BoubousText.s("ui.little_village_life.available_eb65dd7"));
            BoubousButton button = BoubousButton.create(Component.m_237113_(label),
                    b -> ResidentFoyerNetwork.select(home.dimension(), home.pos(), entry.role()))
                    .bounds(x + 14, y + 48 + (i - page * rows) * 23, w - 28, 20).build();
            // Residents housed elsewhere are disabled; the current resident and unhoused ones stay
            // selectable.
            button.f_93623_ = same || !entry.housed();
            m_142416_(button);
        }

        // Page buttons appear only when a neighbouring page exists.
        if (page > 0) m_142416_(BoubousButton.create(Component.m_237113_("‹"),
                        b -> { page--; m_232761_(); })
                .bounds(x + 14, y + h - 27, 24, 20).build());
        if (page < maxPage) m_142416_(BoubousButton.create(Component.m_237113_("›"),
                        b -> { page++; m_232761_(); })
                .bounds(x + 42, y + h - 27, 24, 20).build());
        // Unassigning is offered only while a role is bound, and sends an empty role.
        if (!home.boundRole().isEmpty()) m_142416_(BoubousButton
                .create(Component.m_237115_("ui.little_village_life.unassign_9449100"),
                        b -> ResidentFoyerNetwork.select(home.dimension(), home.pos(), ""))
                .bounds(x + w - 190, y + h - 27, 78, 20).build());
        m_142416_(BoubousButton.create(Component.m_237115_("ui.little_village_life.close_5ab4ec6"),
                b -> m_7379_()).bounds(x + w - 105, y + h - 27, 91, 20).build());
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        int x = panelX();
        int y = panelY();
        int w = panelWidth();
        int h = panelHeight();
        BoubousGuiFrame.backdrop(graphics, f_96543_, f_96544_);
        BoubousGuiFrame.panel(graphics, x, y, w, h);
        graphics.m_280056_(f_96547_, BoubousText.s("ui.little_village_life.who_lives_here_8ec2a00"), x + 14, y + 13, 0xFF313131, false);
        graphics.m_280056_(f_96547_, BoubousText.s("ui.little_village_life.your_village_residents_98849c9"),
                x + 14, y + 31, 0xFF5A5A5A, false);
        if (home.entries().isEmpty()) graphics.m_280056_(f_96547_,
                BoubousText.s("ui.little_village_life.invite_a_resident_first_15b35b6"), x + 14, y + 53, 0xFF555555, false);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean m_7043_() { return false; }
}
