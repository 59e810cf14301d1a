// Stand-in for Minecraft 1.20.1's RenderTarget: only the members this mod calls.
package com.mojang.blaze3d.pipeline;

/** A framebuffer of a size in pixels (nothing is drawn into it). */
public class RenderTarget {
    /** width */
    public int f_83915_;
    /** height */
    public int f_83916_;

    public RenderTarget(int width, int height) {
        this.f_83915_ = width;
        this.f_83916_ = height;
    }
}
