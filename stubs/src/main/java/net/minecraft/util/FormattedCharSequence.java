// Stand-in for Minecraft 1.20.1's FormattedCharSequence: only the members this mod calls.
package net.minecraft.util;

/** A run of styled characters, as the font splits text into lines; here its plain characters. */
@FunctionalInterface
public interface FormattedCharSequence {
    String text();
}
