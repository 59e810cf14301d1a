// Stand-in for Minecraft 1.20.1's MobEffect: only the members this mod calls.
package net.minecraft.world.effect;

/** A kind of status effect, named by its id path. */
public class MobEffect {
    private final String name;

    public MobEffect(String name) { this.name = name; }

    @Override
    public String toString() { return name; }
}
