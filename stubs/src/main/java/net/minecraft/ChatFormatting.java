// Stand-in for Minecraft 1.20.1's ChatFormatting: only the members this mod calls.
package net.minecraft;

import java.util.Locale;

public enum ChatFormatting {
    BLACK('0'), DARK_BLUE('1'), DARK_GREEN('2'), DARK_AQUA('3'), DARK_RED('4'), DARK_PURPLE('5'), GOLD('6'),
    GRAY('7'), DARK_GRAY('8'), BLUE('9'), GREEN('a'), AQUA('b'), RED('c'), LIGHT_PURPLE('d'), YELLOW('e'),
    WHITE('f'), OBFUSCATED('k'), BOLD('l'), STRIKETHROUGH('m'), UNDERLINE('n'), ITALIC('o'), RESET('r');

    private final char code;

    ChatFormatting(char code) {
        this.code = code;
    }


    /** True for the sixteen colours, false for the styles and reset. */
    public boolean isColor() {
        return ordinal() <= WHITE.ordinal();
    }

    /** The lower-case name used in JSON ("dark_green"). */
    public String getName() {
        return name().toLowerCase(Locale.ROOT);
    }

    /** The formatting with that JSON name, or null. */
    public static ChatFormatting getByName(String name) {
        for (ChatFormatting f : values()) if (f.getName().equals(name)) return f;
        return null;
    }

    @Override
    public String toString() {
        return "\u00a7" + code;
    }
}
