// Stand-in for Minecraft 1.20.1's TagParser: reads back the SNBT that the tags' toString writes.
package net.minecraft.nbt;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public final class TagParser {
    private static final Pattern INT = Pattern.compile("[-+]?(?:0|[1-9][0-9]*)");
    private static final Pattern TYPED_INT = Pattern.compile("[-+]?(?:0|[1-9][0-9]*)[bBsSlL]");
    private static final Pattern DECIMAL = Pattern.compile("[-+]?(?:[0-9]+[.]?|[0-9]*[.][0-9]+)(?:e[-+]?[0-9]+)?[dDfF]?", Pattern.CASE_INSENSITIVE);
    private static final Pattern DOUBLE_PLAIN = Pattern.compile("[-+]?(?:[0-9]+[.]|[0-9]*[.][0-9]+)(?:e[-+]?[0-9]+)?", Pattern.CASE_INSENSITIVE);

    private final String text;
    private int pos;

    private TagParser(String text) {
        this.text = text;
    }

    /** parseTag: a compound from SNBT. */
    public static CompoundTag m_129359_(String snbt) throws CommandSyntaxException {
        TagParser parser = new TagParser(snbt);
        CompoundTag tag = parser.compound();
        parser.skip();
        if (parser.pos != snbt.length()) throw parser.error("Unexpected trailing data");
        return tag;
    }

    private CommandSyntaxException error(String message) {
        return new CommandSyntaxException(new LiteralMessage(message), text, Math.min(pos, text.length()));
    }

    private void skip() {
        while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) pos++;
    }

    private boolean peek(char c) {
        skip();
        return pos < text.length() && text.charAt(pos) == c;
    }

    private void expect(char c) throws CommandSyntaxException {
        if (!peek(c)) throw error("Expected '" + c + "'");
        pos++;
    }

    private Tag value() throws CommandSyntaxException {
        if (peek('{')) return compound();
        if (peek('[')) return pos + 2 < text.length() && text.charAt(pos + 2) == ';' ? array() : list();
        if (peek('"') || peek('\'')) return StringTag.valueOf(quoted());
        return typed(unquoted());
    }

    private CompoundTag compound() throws CommandSyntaxException {
        expect('{');
        CompoundTag tag = new CompoundTag();
        while (!peek('}')) {
            String key = peek('"') || peek('\'') ? quoted() : unquoted();
            if (key.isEmpty()) throw error("Expected key");
            expect(':');
            tag.m_128365_(key, value());
            if (!peek(',')) break;
            pos++;
        }
        expect('}');
        return tag;
    }

    private ListTag list() throws CommandSyntaxException {
        expect('[');
        ListTag list = new ListTag();
        while (!peek(']')) {
            try {
                list.add(value());
            } catch (UnsupportedOperationException mixed) {
                throw error("Can't insert mixed types into a list");
            }
            if (!peek(',')) break;
            pos++;
        }
        expect(']');
        return list;
    }

    private ArrayTag array() throws CommandSyntaxException {
        expect('[');
        char kind = text.charAt(pos);
        byte type = kind == 'B' ? Tag.TAG_BYTE_ARRAY : kind == 'I' ? Tag.TAG_INT_ARRAY : kind == 'L' ? Tag.TAG_LONG_ARRAY : -1;
        if (type < 0) throw error("Invalid array type '" + kind + "'");
        pos += 2;
        List<Long> values = new ArrayList<>();
        while (!peek(']')) {
            Tag element = typed(unquoted());
            // Any byte, short, int or long element is accepted into any array kind here and stored
            // as a long, unlike Minecraft, which refuses an element whose type differs from the
            // array's, such as 1b inside an int array.
            if (!(element instanceof NumericTag n) || n.getId() == Tag.TAG_FLOAT || n.getId() == Tag.TAG_DOUBLE) throw error("Invalid array element");
            values.add(n.getAsLong());
            if (!peek(',')) break;
            pos++;
        }
        expect(']');
        return new ArrayTag(type, values.stream().mapToLong(Long::longValue).toArray());
    }

    private String quoted() throws CommandSyntaxException {
        skip();
        char quote = text.charAt(pos++);
        StringBuilder out = new StringBuilder();
        while (pos < text.length()) {
            char c = text.charAt(pos++);
            if (c == quote) return out.toString();
            if (c == '\\') {
                if (pos >= text.length()) break;
                char escaped = text.charAt(pos++);
                if (escaped != quote && escaped != '\\') throw error("Invalid escape '" + escaped + "'");
                c = escaped;
            }
            out.append(c);
        }
        throw error("Unterminated string");
    }

    private String unquoted() throws CommandSyntaxException {
        skip();
        int start = pos;
        while (pos < text.length() && isPlain(text.charAt(pos))) pos++;
        if (pos == start) throw error("Expected value");
        return text.substring(start, pos);
    }

    private static boolean isPlain(char c) {
        return c >= '0' && c <= '9' || c >= 'A' && c <= 'Z' || c >= 'a' && c <= 'z' || c == '_' || c == '-' || c == '.' || c == '+';
    }

    private static Tag typed(String word) {
        try {
            if (TYPED_INT.matcher(word).matches()) {
                String digits = word.substring(0, word.length() - 1);
                return switch (Character.toLowerCase(word.charAt(word.length() - 1))) {
                    case 'b' -> new NumericTag(Tag.TAG_BYTE, Byte.parseByte(digits));
                    case 's' -> new NumericTag(Tag.TAG_SHORT, Short.parseShort(digits));
                    default -> new NumericTag(Tag.TAG_LONG, Long.parseLong(digits));
                };
            }
            if (INT.matcher(word).matches()) return new NumericTag(Tag.TAG_INT, Integer.parseInt(word));
            if (DOUBLE_PLAIN.matcher(word).matches()) return new NumericTag(Tag.TAG_DOUBLE, Double.parseDouble(word));
            if (DECIMAL.matcher(word).matches()) {
                char suffix = Character.toLowerCase(word.charAt(word.length() - 1));
                String digits = word.substring(0, word.length() - 1);
                if (suffix == 'f') return new NumericTag(Tag.TAG_FLOAT, Float.parseFloat(digits));
                if (suffix == 'd') return new NumericTag(Tag.TAG_DOUBLE, Double.parseDouble(digits));
            }
        } catch (NumberFormatException outOfRange) {
            return StringTag.valueOf(word);
        }
        if (word.equalsIgnoreCase("true")) return new NumericTag(Tag.TAG_BYTE, 1);
        if (word.equalsIgnoreCase("false")) return new NumericTag(Tag.TAG_BYTE, 0);
        return StringTag.valueOf(word);
    }
}
