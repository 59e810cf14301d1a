// Stand-in for Minecraft 1.20.1's Font: only the members this mod calls.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.FormattedText;
import net.minecraft.util.FormattedCharSequence;

/** Measures text as a fixed-width font: every character 6 pixels wide, lines 9 pixels high. */
public class Font {
    private static final int CHAR_WIDTH = 6;
    /** lineHeight */
    public final int f_92710_ = 9;

    /** width */
    public int m_92895_(String text) {
        return text.codePointCount(0, text.length()) * CHAR_WIDTH;
    }

    /** plainSubstrByWidth: the longest start of the text that fits in the width. */
    public String m_92834_(String text, int width) {
        int fits = Math.max(0, width) / CHAR_WIDTH;
        return text.codePointCount(0, text.length()) <= fits ? text : text.substring(0, text.offsetByCodePoints(0, fits));
    }

    /** split: the text wrapped into lines of at most the width, breaking at spaces where it can and at new lines. */
    public List<FormattedCharSequence> m_92923_(FormattedText text, int width) {
        List<FormattedCharSequence> lines = new ArrayList<>();
        for (String paragraph : text.getString().split("\n", -1)) {
            String rest = paragraph;
            do {
                String line = m_92834_(rest, width);
                if (line.isEmpty() && !rest.isEmpty()) line = rest.substring(0, rest.offsetByCodePoints(0, 1));
                int space = line.lastIndexOf(' ');
                if (line.length() < rest.length() && space > 0) line = line.substring(0, space);
                String shown = line;
                lines.add(() -> shown);
                rest = rest.substring(line.length()).stripLeading();
            } while (!rest.isEmpty());
        }
        return lines;
    }
}
