/*
 * Sets up a versioned network channel for the foyer block's graphical panel. The server builds a
 * snapshot of the player's village residents and the role bound to one foyer, then sends it to
 * that player as Open. The client sends back the chosen role as Select, which the server applies
 * through ResidentFoyerBlock.select on the main thread. Client display is plugged in by assigning
 * clientOpen. Both message types are only added by register, so it must run before open or select
 * sends anything.
 */
package fr.galvino.core;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

/** Canal dédié du panneau graphique d'attribution des habitants. */
public final class ResidentFoyerNetwork {
    /**
     * Both sides announce protocol "1" and accept only a peer announcing exactly "1", so any
     * change to a message layout needs a new version string in all three places.
     */
    private static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            new ResourceLocation("little_village_life", "foyer"),
            () -> "1",
            version -> "1".equals(version),
            version -> "1".equals(version));

    /**
     * One resident row of the panel: role id, resident name and whether that resident is housed.
     */
    public record Entry(String role, String name, boolean housed) {}

    /**
     * dimension is the level key as text, and boundRole is the role the foyer at pos is currently
     * bound to.
     */
    public record Open(String dimension, BlockPos pos, String boundRole, List<Entry> entries) {}

    public record Select(String dimension, BlockPos pos, String role) {}

    /**
     * Called on the client main thread for every received Open; the default no-op drops messages
     * until client code assigns a handler.
     */
    public static Consumer<Open> clientOpen = message -> {};

    public static void register() {
        // Discriminators 0 and 1 identify the two messages on the wire and must stay the same on
        // both sides.
        CHANNEL.messageBuilder(Open.class, 0, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(ResidentFoyerNetwork::writeOpen)
                .decoder(ResidentFoyerNetwork::readOpen)
                .consumerMainThread((message, context) -> clientOpen.accept(message))
                .add();
        CHANNEL.messageBuilder(Select.class, 1, NetworkDirection.PLAY_TO_SERVER)
                .encoder((message, buffer) -> {
                    // The decoder reads these three fields in the same order with the same bounds,
                    // 128 then 32; changing only one side corrupts decoding.
                    buffer.m_130072_(message.dimension, 128);
                    buffer.m_130064_(message.pos);
                    buffer.m_130072_(message.role, 32);
                })
                .decoder(buffer -> new Select(buffer.m_130136_(128), buffer.m_130135_(), buffer.m_130136_(32)))
                .consumerMainThread((message, context) -> {
                    // A Select that did not come from a player connection has no sender and is
                    // ignored.
                    ServerPlayer player = context.get().getSender();
                    if (player == null) return;
                    try {
                        ResidentFoyerBlock.select(
                                player, message.dimension, message.pos, message.role);
                    } catch (IllegalArgumentException error) {
                        // An IllegalArgumentException carries a player-facing reason, shown in
                        // red; any other runtime failure is logged with the position and replaced
                        // by a generic message, so the handler never rethrows.
                        BoubousCore.tell(player, "§c" + error.getMessage());
                    } catch (RuntimeException error) {
                        BoubousCore.LOG.error("Attribution du foyer interrompue en {}", message.pos, error);
                        BoubousCore.tell(player, VillageText.source("text.little_village_life.server.010a1fd06e73"));
                    }
                })
                .add();
    }

    public static void open(ServerPlayer player, BlockPos pos) {
        RegistryState.Village village = BoubousCore.data(player).state.require(BoubousCore.owner(player));
        // The cast throws if pos holds another kind of block entity; an empty position gives null,
        // which then fails at home.role().
        ResidentFoyerBlockEntity home =
                (ResidentFoyerBlockEntity) player.m_9236_().m_7702_(pos);
        List<Entry> entries = new ArrayList<>();
        // Rows follow the order of Residents.ROLES, and roles without a resident are left out, so
        // the list can be shorter than the role list.
        for (Residents.Role role : Residents.ROLES) {
            RegistryState.Resident resident = village.residents.get(role.id());
            if (resident != null) entries.add(new Entry(role.id(), resident.name, resident.housed));
        }
        CHANNEL.send(
                PacketDistributor.PLAYER.with(() -> player),
                new Open(
                        player.m_9236_().m_46472_().m_135782_().toString(),
                        pos.m_7949_(),
                        home.role(),
                        List.copyOf(entries)));
    }

    public static void select(String dimension, BlockPos pos, String role) {
        CHANNEL.sendToServer(new Select(dimension, pos, role));
    }

    private static void writeOpen(Open message, FriendlyByteBuf buffer) {
        buffer.m_130072_(message.dimension, 128);
        buffer.m_130064_(message.pos);
        buffer.m_130072_(message.boundRole, 32);
        // The entry count is written before the rows so readOpen knows how many to read; readOpen
        // rejects counts above 9.
        buffer.m_130130_(message.entries.size());
        for (Entry entry : message.entries) {
            buffer.m_130072_(entry.role, 32);
            buffer.m_130072_(entry.name, 64);
            buffer.writeBoolean(entry.housed);
        }
    }

    private static Open readOpen(FriendlyByteBuf buffer) {
        String dimension = buffer.m_130136_(128);
        BlockPos pos = buffer.m_130135_();
        String boundRole = buffer.m_130136_(32);
        int count = buffer.m_130242_();
        // Borne le nombre d'entrées annoncé avant d'allouer la liste.
        if (count < 0 || count > 9) {
            throw new IllegalArgumentException(VillageText.source("text.little_village_life.server.f11c811a7757"));
        }
        List<Entry> entries = new ArrayList<>(count);
        for (int index = 0; index < count; index++) {
            // Arguments are evaluated left to right, matching the write order role, name, housed.
            entries.add(new Entry(buffer.m_130136_(32), buffer.m_130136_(64), buffer.readBoolean()));
        }
        // List.copyOf gives the handler an unmodifiable list.
        return new Open(dimension, pos, boundRole, List.copyOf(entries));
    }

    private ResidentFoyerNetwork() {}
}
