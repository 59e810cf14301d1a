// Stand-in for Minecraft 1.20.1's CollisionContext: only the members this mod calls.
package net.minecraft.world.phys.shapes;

/** Who asks for a shape; the shapes here do not depend on it. */
public interface CollisionContext {
    static CollisionContext empty() {
        return new CollisionContext() { };
    }
}
