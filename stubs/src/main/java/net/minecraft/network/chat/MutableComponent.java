// Stand-in for Minecraft 1.20.1's MutableComponent: only the members this mod calls.
package net.minecraft.network.chat;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.UnaryOperator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.minecraft.ChatFormatting;

public class MutableComponent implements Component {
    private static final Pattern ARG = Pattern.compile("%(?:(\\d+)\\$)?s|%%");
    // Literal text when key is null; otherwise a translation shown as its fallback, or its key
    // followed by its arguments ("key[3, 2]"), as no language gives it a text to place them in.
    private final String text;
    private final String key;
    private final String fallback;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.f_131099_;

    private MutableComponent(String text, String key, String fallback, Object[] args) {
        this.text = text;
        this.key = key;
        this.fallback = fallback;
        this.args = args;
    }

    static MutableComponent literal(String text) {
        return new MutableComponent(text, null, null, new Object[0]);
    }

    static MutableComponent translatable(String key, String fallback, Object... args) {
        return new MutableComponent(null, key, fallback, args);
    }

    @Override
    public Style getStyle() {
        return style;
    }

    @Override
    public List<Component> getSiblings() {
        return siblings;
    }

    @Override
    public String contentsText() {
        if (key == null) return text;
        if (fallback == null) return args.length == 0 ? key : key + Arrays.stream(args).map(MutableComponent::argText).toList();
        Matcher m = ARG.matcher(fallback);
        StringBuilder out = new StringBuilder();
        int next = 0;
        while (m.find()) {
            String replacement;
            if (m.group().equals("%%")) replacement = "%";
            else {
                int index = m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : next++;
                // An index outside the arguments gives empty text here ("%3$s" with two arguments
                // adds nothing), where the game shows the whole template unformatted.
                replacement = argText(index >= 0 && index < args.length ? args[index] : "");
            }
            m.appendReplacement(out, Matcher.quoteReplacement(replacement));
        }
        m.appendTail(out);
        return out.toString();
    }

    private static String argText(Object arg) {
        return arg instanceof Component c ? c.getString() : String.valueOf(arg);
    }

    @Override
    public MutableComponent m_6881_() {
        // Siblings are copied one by one here, where the game's copy puts the same sibling objects
        // in a new list.
        MutableComponent copy = new MutableComponent(text, key, fallback, args.clone());
        copy.style = style;
        for (Component sibling : siblings) copy.siblings.add(sibling.m_6881_());
        return copy;
    }

    /** setStyle */
    public MutableComponent m_6270_(Style style) {
        this.style = style;
        return this;
    }

    /** append */
    public MutableComponent m_7220_(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    /** append literal text */
    public MutableComponent m_130946_(String text) {
        return m_7220_(literal(text));
    }

    /** withStyle: changes the style through the function. */
    public MutableComponent m_130938_(UnaryOperator<Style> change) {
        return m_6270_(change.apply(style));
    }

    /** withStyle: applies one formatting. */
    public MutableComponent m_130940_(ChatFormatting formatting) {
        return m_6270_(style.applyFormat(formatting));
    }

    void writeContents(JsonObject json) {
        if (key == null) {
            json.addProperty("text", text);
            return;
        }
        json.addProperty("translate", key);
        if (fallback != null) json.addProperty("fallback", fallback);
        if (args.length > 0) {
            JsonArray with = new JsonArray();
            // Numbers and booleans are written as JSON numbers and booleans here, and readContents
            // reads them back as such, where the game writes each non-component argument as a
            // string.
            for (Object arg : args) {
                if (arg instanceof Component c) with.add(Component.Serializer.m_130716_(c));
                else if (arg instanceof Number n) with.add(n);
                else if (arg instanceof Boolean b) with.add(b);
                else with.add(String.valueOf(arg));
            }
            json.add("with", with);
        }
    }

    static MutableComponent readContents(JsonObject json) {
        if (json.has("text")) return literal(json.get("text").getAsString());
        if (!json.has("translate")) throw new IllegalArgumentException("Don't know how to turn " + json + " into a Component");
        String fallback = json.has("fallback") ? json.get("fallback").getAsString() : null;
        List<Object> args = new ArrayList<>();
        if (json.has("with")) for (JsonElement arg : json.getAsJsonArray("with")) {
            args.add(arg instanceof JsonPrimitive p ? (p.isNumber() ? p.getAsNumber() : p.isBoolean() ? p.getAsBoolean() : p.getAsString())
                    : Component.Serializer.m_130691_(arg));
        }
        return translatable(json.get("translate").getAsString(), fallback, args.toArray());
    }

    @Override
    public boolean equals(Object o) {
        return o == this || o instanceof MutableComponent c && java.util.Objects.equals(c.text, text) && java.util.Objects.equals(c.key, key)
                && java.util.Objects.equals(c.fallback, fallback) && Arrays.equals(c.args, args) && c.style.equals(style) && c.siblings.equals(siblings);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(text, key, fallback, Arrays.hashCode(args), style, siblings);
    }

    @Override
    public String toString() {
        // Only the plain text here; the game's toString gives a debug form with the contents,
        // style and siblings.
        return getString();
    }
}
