// Stand-in for the Dialog mod's DialogScreen: a dialog's entries one at a time (portraits above a
// text box with the speaker and the text), a button per option or one to go on. An option sends
// its commands to the server, then shows its target entry; an ending entry closes the dialog.
package top.yourzi.dialog.ui;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import top.yourzi.dialog.network.ExecuteServerCommandPacket;
import top.yourzi.dialog.network.NetworkHandler;

public class DialogScreen extends Screen {
    private static final int PORTRAIT = 64, LINE = 10, WRAP = 50;

    private final Map<String, JsonObject> entries = new LinkedHashMap<>();
    private final boolean allowClose;
    private JsonObject entry;
    /** The text box's height, from the shown entry's lines. */
    private int dialogBoxHeight;

    public DialogScreen(String json) {
        super(Component.m_237113_(title(JsonParser.parseString(json).getAsJsonObject())));
        JsonObject dialog = JsonParser.parseString(json).getAsJsonObject();
        for (JsonElement element : dialog.getAsJsonArray("entries")) entries.put(element.getAsJsonObject().get("id").getAsString(), element.getAsJsonObject());
        allowClose = !dialog.has("allowClose") || dialog.get("allowClose").getAsBoolean();
        entry = entries.get(dialog.get("start").getAsString());
    }

    private static String title(JsonObject dialog) {
        return dialog.has("title") ? dialog.get("title").getAsString() : "";
    }

    /** A dialog that came over this connection is shown by the client playing on it. */
    public static void show(NetworkHandler.ShowDialog dialog, Connection connection) {
        Minecraft client = Minecraft.m_91087_();
        if (client.m_91403_() != null && client.m_91403_().m_104910_() == connection) client.m_91152_(new DialogScreen(dialog.json()));
    }

    private static String text(JsonObject object, String key) {
        return object.has(key) ? object.get(key).getAsString() : "";
    }

    @Override
    protected void m_7856_() {
        dialogBoxHeight = 3 * LINE + LINE * (text(entry, "text").length() / WRAP + 1);
        int y = f_96544_ - dialogBoxHeight - PORTRAIT - 24;
        if (entry.has("options")) {
            for (JsonElement option : entry.getAsJsonArray("options")) {
                JsonObject chosen = option.getAsJsonObject();
                m_142416_(new Button(f_96543_ - 210, y, 200, 20, Component.m_237113_(text(chosen, "text")), b -> choose(chosen), Button.f_252438_) {});
                y -= 24;
            }
        } else if (entry.has("next")) {
            m_142416_(new Button(f_96543_ - 60, f_96544_ - 24, 50, 20, Component.m_237113_(">"), b -> show(text(entry, "next")), Button.f_252438_) {});
        }
    }

    /** The screen moves on first, so that what the server answers (another dialog, a menu) comes after. */
    private void choose(JsonObject option) {
        show(text(option, "target"));
        if (option.has("command")) {
            for (JsonElement command : option.getAsJsonArray("command")) NetworkHandler.sendToServer(new ExecuteServerCommandPacket(command.getAsString()));
        }
    }

    private void show(String id) {
        entry = entries.get(id);
        if (entry == null || entry.has("endDialog") && entry.get("endDialog").getAsBoolean()) f_96541_.m_91152_(null);
        else m_232761_();
    }

    /** render: the portraits, the speaker and the text, then the buttons. */
    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        int top = f_96544_ - dialogBoxHeight;
        if (entry.has("portraits")) {
            int x = 10;
            for (JsonElement portrait : entry.getAsJsonArray("portraits")) {
                ResourceLocation texture = new ResourceLocation("dialog", "textures/portraits/" + text(portrait.getAsJsonObject(), "path"));
                graphics.m_280163_(texture, x, top - PORTRAIT, 0.0F, 0.0F, PORTRAIT, PORTRAIT, PORTRAIT, PORTRAIT);
                x += PORTRAIT + 4;
            }
        }
        graphics.m_280056_(f_96547_, text(entry, "speaker"), 10, top + 4, 0xffd36a, false);
        graphics.m_280056_(f_96547_, text(entry, "text"), 10, top + 4 + 2 * LINE, 0xffffff, false);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean m_6913_() {
        return allowClose;
    }
}
