// Stand-in for Minecraft 1.20.1's I18n: only the members this mod calls.
package net.minecraft.client.resources.language;

import java.util.IllegalFormatException;

/** Client translations. No language is loaded, so a key translates to itself (formatted with its arguments). */
public class I18n {
    /** get */
    public static String m_118938_(String key, Object... args) {
        try {
            return String.format(key, args);
        } catch (IllegalFormatException e) {
            return "Format error: " + key;
        }
    }
}
