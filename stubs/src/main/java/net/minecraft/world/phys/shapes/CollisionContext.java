// Stand-in for Minecraft 1.20.1's CollisionContext: only the members this mod calls.
package net.minecraft.world.phys.shapes;

import net.minecraft.world.entity.Entity;

/** Who asks for a shape; the shapes here do not depend on it. */
public interface CollisionContext {
    Entity entity();

    static CollisionContext empty() {
        return () -> null;
    }
}
