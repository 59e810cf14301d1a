/*
 * Builds buttons through a small fluent layout holder and replaces the press sound with the mod's
 * own click. Callers get a Layout from create, optionally set bounds, then call build, which
 * passes the stored values to the private constructor.
 */
package fr.galvino.client;

import net.minecraft.client.gui.components.Button;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;

public final class BoubousButton extends Button {
    private BoubousButton(int x, int y, int width, int height, Component label, OnPress action) {
        super(x, y, width, height, label, action, f_252438_);
    }

    public static Layout create(Component label, OnPress action) {
        return new Layout(label, action);
    }

    @Override
    public void m_7435_(SoundManager soundManager) {
        // Plays the little_village_life:ui.click event at pitch 1.0 through the given manager in
        // place of the inherited sound; the event is built anew on every press.
        soundManager.m_120367_(SimpleSoundInstance.m_119752_(SoundEvent.m_262824_(
            new ResourceLocation("little_village_life", "ui.click")), 1.0F));
    }

    public static final class Layout {
        private final Component label;
        private final OnPress action;
        /**
         * Position defaults to 0,0 and size to 150 by 20 when bounds is never called.
         */
        private int x;
        private int y;
        private int width = 150;
        private int height = 20;

        private Layout(Component label, OnPress action) {
            this.label = label;
            this.action = action;
        }

        public Layout bounds(int x, int y, int width, int height) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
            return this;
        }

        public BoubousButton build() {
            return new BoubousButton(x, y, width, height, label, action);
        }
    }
}
