// Stand-in for Forge 47's RegisterEvent: fired on each mod bus once per registry by the stand-in loader.
package net.minecraftforge.registries;

import java.util.function.Consumer;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.Event;

public class RegisterEvent extends Event {
    private final IForgeRegistry<?> registry;
    private final String modId;

    public RegisterEvent(IForgeRegistry<?> registry, String modId) {
        this.registry = registry;
        this.modId = modId;
    }

    public ResourceKey<? extends Registry<?>> getRegistryKey() {
        return registry.getRegistryKey();
    }

    @SuppressWarnings("unchecked")
    private <T> IForgeRegistry<T> getForgeRegistry() {
        return (IForgeRegistry<T>) registry;
    }

    private boolean targets(ResourceKey<? extends Registry<?>> key) {
        return key.m_135782_().equals(registry.getRegistryName());
    }

    /** Runs consumer only when this event is for key; bare names in the helper get the mod's namespace. */
    public <T> void register(ResourceKey<? extends Registry<T>> key, Consumer<RegisterHelper<T>> consumer) {
        if (targets(key)) consumer.accept(new RegisterHelper<>(this.<T>getForgeRegistry(), modId));
    }

    /** The helper handed to register(key, consumer). */
    public static final class RegisterHelper<T> {
        private final IForgeRegistry<T> target;
        private final String modId;

        RegisterHelper(IForgeRegistry<T> target, String modId) {
            this.target = target;
            this.modId = modId;
        }

        public void register(String name, T value) {
            target.register(new ResourceLocation(modId, name), value);
        }
    }
}
