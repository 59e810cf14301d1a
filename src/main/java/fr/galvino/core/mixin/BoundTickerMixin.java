/*
 * Gates each bound block-entity ticker on a license check: at the head of its tick, the handler
 * resolves the wrapped block entity and cancels the tick when LicenseGuard.canTick rejects it. The
 * entity is found by reflection, taking the first declared field whose type is a BlockEntity and
 * whose name lacks the boubous$ prefix. It is then cached per instance, so later ticks skip
 * reflection.
 */
package fr.galvino.core.mixin;

import fr.galvino.core.LicenseGuard;

import java.lang.reflect.Field;

import net.minecraft.world.level.block.entity.BlockEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "net.minecraft.world.level.chunk.LevelChunk$BoundTickingBlockEntity", remap = false)
public abstract class BoundTickerMixin {
    /**
     * Static, so it is shared by all instances; it is set on first resolution and reused, so the
     * field scan runs once.
     */
    @Unique private static Field boubous$field;
    @Unique private BlockEntity boubous$target;

    @Unique private BlockEntity boubous$entity() {
        if (boubous$target != null) return boubous$target;
        try {
            if (boubous$field == null) {
                for (Field field : getClass().getDeclaredFields()) {
                    // The prefix test skips this mixin's own boubous$target field, which is also a
                    // BlockEntity and would otherwise be picked.
                    if (!field.getName().startsWith("boubous$") && BlockEntity.class.isAssignableFrom(field.getType())) {
                        field.setAccessible(true);
                        boubous$field = field;
                        break;
                    }
                }
            }
            // With no matching field, the exception propagates out of the tick instead of letting
            // it run unchecked.
            if (boubous$field == null) throw new IllegalStateException("Minecraft 1.20.1 ticker has no block entity field");
            return boubous$target = (BlockEntity) boubous$field.get(this);
        } catch (ReflectiveOperationException error) {
            throw new IllegalStateException("Unable to bind the licensed Minecraft ticker", error);
        }
    }

    @Inject(method = {"tick", "m_142224_"}, at = @At("HEAD"), cancellable = true, remap = false, require = 1)
    private void boubous$enforceVillageLicense(CallbackInfo callback) {
        if (!LicenseGuard.canTick(boubous$entity())) callback.cancel();
    }
}
