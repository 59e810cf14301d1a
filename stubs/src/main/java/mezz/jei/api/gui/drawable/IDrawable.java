// Stand-in for JEI's IDrawable: only the members this mod calls.
package mezz.jei.api.gui.drawable;

import net.minecraft.client.gui.GuiGraphics;

/** Something JEI draws at an offset: a background, an icon, an arrow. */
@FunctionalInterface
public interface IDrawable {
    void draw(GuiGraphics graphics, int xOffset, int yOffset);
}
