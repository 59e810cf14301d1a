// Stand-in for Portable Blueprints' CtoS_CreateStructureByBlueprint: the client asks to build the
// held blueprint at its chosen origin.
package nimble.portable_blueprints.network;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraftforge.network.NetworkEvent;
import nimble.portable_blueprints.PortableBlueprints;
import nimble.portable_blueprints.altro.PlacingBlockManager;

public class CtoS_CreateStructureByBlueprint {
    private final ItemStack blueprint_item;
    private final boolean offhand;
    private final boolean isWornBlueprint;

    /** The blueprint as the client holds it, which hand holds it, and whether it is a worn blueprint. */
    public CtoS_CreateStructureByBlueprint(ItemStack blueprint_item, boolean offhand, boolean isWornBlueprint) {
        this.blueprint_item = blueprint_item;
        this.offhand = offhand;
        this.isWornBlueprint = isWornBlueprint;
    }

    public CtoS_CreateStructureByBlueprint(FriendlyByteBuf buffer) {
        this(buffer.m_130267_(), buffer.readBoolean(), buffer.readBoolean());
    }

    public void encode(FriendlyByteBuf buffer) {
        buffer.m_130055_(blueprint_item);
        buffer.writeBoolean(offhand);
        buffer.writeBoolean(isWornBlueprint);
    }

    /**
     * On the server: the sender must hold a blueprint of the same name with an origin, and its
     * file must be in the world's portable_blueprints folder. One use is spent, then a worker
     * thread reads the file and queues the blocks.
     */
    public boolean handle(Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            if (player == null) return;
            ItemStack held = offhand ? player.m_21206_() : player.m_21205_();
            CompoundTag tag = held.m_41783_();
            if (!held.m_150930_(PortableBlueprints.WORN_BLUEPRINT.get()) || tag == null || !blueprint_item.m_41782_()
                    || !tag.m_128461_("nome").equals(blueprint_item.m_41783_().m_128461_("nome"))) return;
            String[] xyz = tag.m_128461_("originPos").replaceAll("[xyz=]", "").split(",");
            Path file = player.f_8924_.m_129843_(LevelResource.f_78182_).resolve("portable_blueprints")
                    .resolve(isWornBlueprint ? "worn blueprints" : "blueprints").resolve(tag.m_128461_("nome") + ".bp");
            if (xyz.length != 3 || !Files.isRegularFile(file)) return;
            BlockPos origin = new BlockPos(Integer.parseInt(xyz[0]), Integer.parseInt(xyz[1]), Integer.parseInt(xyz[2]));
            if (tag.m_128451_("remaining_uses") <= 1) held.m_41774_(1);
            else tag.m_128405_("remaining_uses", tag.m_128451_("remaining_uses") - 1);
            ServerLevel level = player.m_284548_();
            long now = level.m_46467_();
            new Thread(() -> PlacingBlockManager.read(file).forEach(block -> PlacingBlockManager.queue(new PlacingBlockManager.PlaceBlock(
                    player, level, origin.m_7918_(block.offset().m_123341_(), block.offset().m_123342_(), block.offset().m_123343_()),
                    block.state(), block.nbt(), block.layer(), now)))).start();
        });
        return true;
    }
}
