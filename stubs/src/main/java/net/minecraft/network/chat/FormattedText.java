// Stand-in for Minecraft 1.20.1's FormattedText: only the members this mod calls.
package net.minecraft.network.chat;

/** Text that can be shown (a component, a tooltip line): here only its plain string. */
public interface FormattedText {
    String getString();
}
