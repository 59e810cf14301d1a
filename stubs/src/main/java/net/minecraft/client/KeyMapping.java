// Stand-in for Minecraft 1.20.1's KeyMapping: only the members this mod calls.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** A named action bound to a key; presses of the key are counted until consumed. */
public class KeyMapping {
    private static final Map<InputConstants.Key, KeyMapping> MAP = new ConcurrentHashMap<>();
    private final InputConstants.Key key;
    private int clickCount;

    public KeyMapping(String name, int keyCode, String category) {
        this.key = InputConstants.Type.KEYSYM.m_84895_(keyCode);
        MAP.put(key, this);
    }

    /** click: one press of the key, counted on the mapping bound to it. */
    public static void m_90835_(InputConstants.Key key) {
        KeyMapping mapping = MAP.get(key);
        if (mapping != null) mapping.clickCount++;
    }

    /** consumeClick: true (and one press fewer) while presses are pending. */
    public boolean m_90859_() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }
}
