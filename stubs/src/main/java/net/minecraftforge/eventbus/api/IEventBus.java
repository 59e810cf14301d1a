// Stand-in for Forge 47's IEventBus: the listener and post members the mod and the host use.
package net.minecraftforge.eventbus.api;

import java.util.function.Consumer;

public interface IEventBus {
    <T extends Event> void addListener(Consumer<T> listener);

    <T extends Event> void addListener(EventPriority priority, Consumer<T> listener);

    <T extends Event> void addListener(EventPriority priority, boolean receiveCanceled, Class<T> type, Consumer<T> listener);

    /** Registers the @SubscribeEvent methods of a Class (static ones) or of an object (instance ones). */
    void register(Object target);

    /** Runs the listeners of the event's type in priority order; true when the event ends cancelled. */
    boolean post(Event event);
}
