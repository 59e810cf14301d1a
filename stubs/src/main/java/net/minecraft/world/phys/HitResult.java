// Stand-in for Minecraft 1.20.1's HitResult: only the members this mod calls.
package net.minecraft.world.phys;

/** What a ray met. */
public abstract class HitResult {
    protected HitResult(Vec3 location) {
    }
}
