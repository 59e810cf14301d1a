// Stand-in for Forge 47's InterModComms: messages between loaded mods, queued until read.
package net.minecraftforge.fml;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;
import java.util.stream.Stream;

public class InterModComms {
    public record IMCMessage(String senderModId, String modId, String method, Supplier<?> messageSupplier) {
        @SuppressWarnings("unchecked")
        public <T> Supplier<T> getMessageSupplier() {
            return (Supplier<T>) messageSupplier;
        }
    }

    private static final List<IMCMessage> QUEUE = new ArrayList<>();

    /** Queues a message for a loaded mod; false when that mod is not loaded. */
    public static synchronized boolean sendTo(String senderModId, String modId, String method, Supplier<?> thing) {
        if (!ModList.get().isLoaded(modId)) return false;
        QUEUE.add(new IMCMessage(senderModId, modId, method, thing));
        return true;
    }

    /** Takes the messages sent to a mod out of the queue. */
    public static synchronized Stream<IMCMessage> getMessages(String modId) {
        List<IMCMessage> taken = new ArrayList<>();
        QUEUE.removeIf(m -> m.modId().equals(modId) && taken.add(m));
        return taken.stream();
    }
}
