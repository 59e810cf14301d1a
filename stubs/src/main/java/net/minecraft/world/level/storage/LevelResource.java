// Stand-in for Minecraft 1.20.1's LevelResource: only the members this mod calls.
package net.minecraft.world.level.storage;

/** A path inside a world folder, resolved by MinecraftServer.getWorldPath. */
public class LevelResource {
    /** PLAYER_DATA_DIR */
    public static final LevelResource f_78176_ = new LevelResource("playerdata");
    /** ROOT */
    public static final LevelResource f_78182_ = new LevelResource(".");

    private final String id;

    public LevelResource(String id) {
        this.id = id;
    }

    /** getId: the path relative to the world folder. */
    public String m_78187_() {
        return id;
    }

    @Override
    public String toString() {
        return "/" + id;
    }
}
