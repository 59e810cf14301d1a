// Stand-in for Minecraft 1.20.1's Component: only the members this mod calls.
package net.minecraft.network.chat;

import com.mojang.brigadier.Message;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.util.List;
import net.minecraft.ChatFormatting;

/** Chat text: its own contents and style, then its siblings. No language is loaded, so translations show their key (and arguments). */
public interface Component extends Message, FormattedText {
    Style getStyle();

    List<Component> getSiblings();

    /** The text of this component alone, without its siblings. */
    String contentsText();

    /** The whole text, siblings included, without styles. */
    @Override
    default String getString() {
        StringBuilder out = new StringBuilder(contentsText());
        for (Component sibling : getSiblings()) out.append(sibling.getString());
        return out.toString();
    }

    /** copy: a mutable deep copy. */
    MutableComponent m_6881_();

    /** literal */
    static MutableComponent m_237113_(String text) {
        return MutableComponent.literal(text);
    }

    /** empty */
    static MutableComponent m_237119_() {
        return MutableComponent.literal("");
    }

    /** translatable: shows its key. */
    static MutableComponent m_237115_(String key) {
        return MutableComponent.translatable(key, null);
    }

    /** translatable with arguments: shows its key, then its arguments ("key[3, 2]"). */
    static MutableComponent m_237110_(String key, Object... args) {
        return MutableComponent.translatable(key, null, args);
    }

    /** translatableWithFallback: shows its fallback. */
    static MutableComponent m_264568_(String key, String fallback) {
        return MutableComponent.translatable(key, fallback);
    }

    /** The JSON form of components, as chat packets and books carry it. */
    class Serializer {
        /** toJsonTree */
        public static JsonElement m_130716_(Component component) {
            JsonObject json = new JsonObject();
            Style style = component.getStyle();
            if (style.color != null) json.addProperty("color", style.color.getName());
            String[] flagNames = {"bold", "italic", "underlined", "strikethrough", "obfuscated"};
            Boolean[] flags = {style.bold, style.italic, style.underlined, style.strikethrough, style.obfuscated};
            for (int i = 0; i < flags.length; i++) if (flags[i] != null) json.addProperty(flagNames[i], flags[i]);
            if (style.clickEvent != null) {
                JsonObject click = new JsonObject();
                click.addProperty("action", style.clickEvent.getAction().getName());
                click.addProperty("value", style.clickEvent.getValue());
                json.add("clickEvent", click);
            }
            (component instanceof MutableComponent m ? m : component.m_6881_()).writeContents(json);
            if (!component.getSiblings().isEmpty()) {
                JsonArray extra = new JsonArray();
                for (Component sibling : component.getSiblings()) extra.add(m_130716_(sibling));
                json.add("extra", extra);
            }
            return json;
        }

        /** fromJson: null for null or blank text. */
        public static MutableComponent m_130701_(String json) {
            return json == null || json.isBlank() ? null : m_130691_(JsonParser.parseString(json));
        }

        /** fromJson of a parsed tree: a string is a literal, an array is its first element followed by the rest. */
        public static MutableComponent m_130691_(JsonElement json) {
            if (json == null || json.isJsonNull()) return null;
            if (json.isJsonPrimitive()) return MutableComponent.literal(json.getAsString());
            if (json.isJsonArray()) {
                MutableComponent out = null;
                for (JsonElement element : json.getAsJsonArray()) {
                    MutableComponent part = m_130691_(element);
                    if (out == null) out = part; else out.m_7220_(part);
                }
                if (out == null) throw new IllegalArgumentException("Empty component array");
                return out;
            }
            JsonObject object = json.getAsJsonObject();
            MutableComponent out = MutableComponent.readContents(object);
            ChatFormatting color = object.has("color") ? ChatFormatting.getByName(object.get("color").getAsString()) : null;
            Boolean[] flags = new Boolean[5];
            String[] flagNames = {"bold", "italic", "underlined", "strikethrough", "obfuscated"};
            for (int i = 0; i < flags.length; i++) if (object.has(flagNames[i])) flags[i] = object.get(flagNames[i]).getAsBoolean();
            ClickEvent click = null;
            if (object.has("clickEvent")) {
                JsonObject event = object.getAsJsonObject("clickEvent");
                String action = event.get("action").getAsString();
                for (ClickEvent.Action a : ClickEvent.Action.values()) if (a.getName().equals(action)) click = new ClickEvent(a, event.get("value").getAsString());
            }
            out.m_6270_(new Style(color != null && color.isColor() ? color : null, flags[0], flags[1], flags[2], flags[3], flags[4], click));
            if (object.has("extra")) for (JsonElement element : object.getAsJsonArray("extra")) out.m_7220_(m_130691_(element));
            return out;
        }
    }
}
