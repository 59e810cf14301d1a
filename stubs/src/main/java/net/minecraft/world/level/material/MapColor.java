// Stand-in for Minecraft 1.20.1's MapColor: only the members this mod calls.
package net.minecraft.world.level.material;

/** The colour a block shows on maps. */
public class MapColor {
    public static final MapColor NONE = new MapColor(0, 0);
    /** STONE */
    public static final MapColor f_283947_ = new MapColor(11, 0x707070);
    /** WOOD */
    public static final MapColor f_283825_ = new MapColor(13, 0x8F7748);
    /** METAL */
    public static final MapColor f_283906_ = new MapColor(6, 0xA7A7A7);

    public final int id;
    public final int col;

    private MapColor(int id, int col) {
        this.id = id;
        this.col = col;
    }
}
