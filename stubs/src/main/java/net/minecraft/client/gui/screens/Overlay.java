// Stand-in for Minecraft 1.20.1's Overlay: only named as the type of the loading overlay.
package net.minecraft.client.gui.screens;

/** A full-screen layer over everything (resource loading); the stand-in never shows one. */
public abstract class Overlay {
}
