// Stand-in for Minecraft 1.20.1's Bootstrap: loads the vanilla holder classes once, so their
// minecraft:* entries are in the registries before any mod registers.
package net.minecraft.server;

public class Bootstrap {
    private static final String[] HOLDERS = {
        "net.minecraft.world.level.block.Blocks",
        "net.minecraft.world.item.Items",
        "net.minecraft.world.entity.EntityType",
        "net.minecraft.world.level.block.entity.BlockEntityType",
        "net.minecraft.world.inventory.MenuType",
        "net.minecraft.world.item.crafting.RecipeType",
    };
    private static boolean done;

    public static synchronized void bootStrap() {
        if (done) return;
        done = true;
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        for (String holder : HOLDERS) {
            try {
                Class.forName(holder, true, loader);
            } catch (ClassNotFoundException e) {
                // A holder the stand-in does not have: nothing to register.
            }
        }
    }
}
