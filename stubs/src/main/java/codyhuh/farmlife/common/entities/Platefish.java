// Stand-in for Farmlife's Platefish: a small fish whose attributes the mod's own class provides.
package codyhuh.farmlife.common.entities;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.level.Level;

public class Platefish extends PathfinderMob {
    public Platefish(EntityType<? extends Platefish> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return new AttributeSupplier.Builder().add("generic.max_health", 6.0);
    }
}
