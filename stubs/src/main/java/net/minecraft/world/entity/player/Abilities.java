// Stand-in for Minecraft 1.20.1's Abilities: only the members this mod calls.
package net.minecraft.world.entity.player;

/** What the player's game mode allows. */
public class Abilities {
    /** invulnerable */
    public boolean f_35934_;
    /** flying */
    public boolean f_35935_;
    /** mayfly */
    public boolean f_35936_;
    /** instabuild: creative, items are not used up. */
    public boolean f_35937_;
    /** mayBuild */
    public boolean f_35938_ = true;
}
