/*
 * Client-side text helpers: s formats a translation key through I18n, and json reads a display
 * string from a server JSON object, preferring a serialized Component and falling back to a raw
 * value or a given default.
 */
package fr.galvino.client;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import net.minecraft.client.resources.language.I18n;
import net.minecraft.network.chat.Component;

/** Client-side translation helpers. */
public final class BoubousText {
    private BoubousText() {}

    public static String s(String key, Object... args) {
        return I18n.m_118938_(key, args);
    }

    /** Renders a serialized Component stored under key + "Component", else the raw value under key. */
    public static String json(JsonObject data, String key, String fallback) {
        if (data == null) return fallback;
        JsonElement component = data.get(key + "Component");
        if (component != null && !component.isJsonNull()) {
            try {
                // A string primitive is parsed as JSON text, and any other element is parsed from
                // the tree directly.
                Component parsed = component.isJsonPrimitive()
                        ? Component.Serializer.m_130701_(component.getAsString())
                        : Component.Serializer.m_130691_(component);
                // A null result or a parse error falls through to the raw value lookup.
                if (parsed != null) return parsed.getString();
            } catch (RuntimeException ignored) {
                // Falls back below.
            }
        }
        JsonElement value = data.get(key);
        // Only primitives are used, so numbers and booleans come back as strings; objects, arrays,
        // JSON null or a missing key give the fallback.
        return value != null && value.isJsonPrimitive() ? value.getAsString() : fallback;
    }
}
