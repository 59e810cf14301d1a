// Stand-in for Forge 47's NetworkRegistry: only the members this mod calls.
package net.minecraftforge.network;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.simple.SimpleChannel;

public class NetworkRegistry {
    /** The protocol version of every channel made, by channel name. */
    private static final Map<ResourceLocation, String> VERSIONS = new ConcurrentHashMap<>();

    public static SimpleChannel newSimpleChannel(ResourceLocation name, Supplier<String> networkProtocolVersion,
            Predicate<String> clientAcceptedVersions, Predicate<String> serverAcceptedVersions) {
        String version = networkProtocolVersion.get();
        VERSIONS.put(name, version);
        return new SimpleChannel(name, version, clientAcceptedVersions, serverAcceptedVersions);
    }

    /** The channels and their versions, as a connection's handshake lists them. */
    private static Map<ResourceLocation, String> buildChannelVersions() {
        return Map.copyOf(VERSIONS);
    }
}
