// Stand-in for Minecraft 1.20.1's MapColor: only the members this mod calls.
package net.minecraft.world.level.material;

/** The colour a block shows on maps; the colours themselves are not kept. */
public class MapColor {
    /** STONE */
    public static final MapColor f_283947_ = new MapColor();
    /** WOOD */
    public static final MapColor f_283825_ = new MapColor();
    /** METAL */
    public static final MapColor f_283906_ = new MapColor();

    private MapColor() {
    }
}
