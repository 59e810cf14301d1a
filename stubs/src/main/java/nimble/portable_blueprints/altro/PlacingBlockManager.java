// Stand-in for Portable Blueprints' PlacingBlockManager: a build's blocks wait in a queue and are
// placed over the following server ticks, a few per tick, one layer at a time, from the player's
// materials.
package nimble.portable_blueprints.altro;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.TagParser;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraftforge.registries.ForgeRegistries;

public class PlacingBlockManager {
    public static final int BLOCKS_PER_TICK = 4;
    private static final Queue<PlaceBlock> QUEUE = new ConcurrentLinkedQueue<>();

    /** One block of a blueprint: where from the origin, what, its block entity data ("" for none) and its layer. */
    public record Planned(BlockPos offset, BlockState state, String nbt, short layer) {
    }

    public static void queue(PlaceBlock block) {
        QUEUE.add(block);
    }

    /** Places the next blocks queued before this tick, at most BLOCKS_PER_TICK and within one layer. */
    public static void tick() {
        Short layer = null;
        for (int i = 0; i < BLOCKS_PER_TICK; i++) {
            PlaceBlock next = QUEUE.peek();
            if (next == null || next.queuedAt >= next.serverLevel.m_46467_() || layer != null && next.layer != layer) return;
            QUEUE.poll();
            layer = next.layer;
            next.placeNow();
        }
    }

    /** Sets the block for the player's build. */
    public static void placeBlockContext(ServerLevel level, BlockPos pos, BlockState state, ServerPlayer player) {
        level.m_7731_(pos, state, 3);
    }

    /**
     * A .bp file: {"nome", "offset": {x, y, z as f_123285_, f_123286_, f_123289_}, "BlocksData" and
     * then "NotSolidBlocksData": {"<layer>": {"x=0,y=0,z=0": "<bid>minecraft:stone</bid>null", ...}},
     * "BlocksNBT": {"x=0,y=0,z=0": "<snbt>"}}; after </bid> come the state's properties
     * ("[axis=y,...]") or null.
     */
    public static List<Planned> read(Path file) {
        try {
            JsonObject blueprint = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
            JsonObject offset = blueprint.getAsJsonObject("offset");
            BlockPos shift = new BlockPos(offset.get("f_123285_").getAsInt(), offset.get("f_123286_").getAsInt(), offset.get("f_123289_").getAsInt());
            JsonObject nbt = blueprint.has("BlocksNBT") ? blueprint.getAsJsonObject("BlocksNBT") : new JsonObject();
            List<Planned> blocks = new ArrayList<>();
            for (String area : List.of("BlocksData", "NotSolidBlocksData")) {
                List<Map.Entry<String, JsonElement>> layers = new ArrayList<>(blueprint.getAsJsonObject(area).entrySet());
                layers.sort(Comparator.comparingInt(layer -> Integer.parseInt(layer.getKey())));
                for (Map.Entry<String, JsonElement> layer : layers) {
                    for (Map.Entry<String, JsonElement> block : layer.getValue().getAsJsonObject().entrySet()) {
                        String[] xyz = block.getKey().replaceAll("[xyz=]", "").split(",");
                        BlockPos at = new BlockPos(Integer.parseInt(xyz[0]), Integer.parseInt(xyz[1]), Integer.parseInt(xyz[2]));
                        blocks.add(new Planned(at.m_7918_(shift.m_123341_(), shift.m_123342_(), shift.m_123343_()),
                                state(block.getValue().getAsString()),
                                nbt.has(block.getKey()) ? nbt.get(block.getKey()).getAsString() : "", Short.parseShort(layer.getKey())));
                    }
                }
            }
            return blocks;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static BlockState state(String text) {
        int end = text.indexOf("</bid>");
        Block block = ForgeRegistries.BLOCKS.getValue(new ResourceLocation(text.substring("<bid>".length(), end)));
        BlockState state = block.m_49966_();
        String properties = text.substring(end + "</bid>".length());
        if (properties.startsWith("[")) {
            for (String pair : properties.substring(1, properties.length() - 1).split(",")) {
                String[] kv = pair.split("=", 2);
                for (Property<?> property : state.m_61147_()) if (property.m_61708_().equals(kv[0])) state = with(state, property, kv[1]);
            }
        }
        return state;
    }

    private static <T extends Comparable<T>> BlockState with(BlockState state, Property<T> property, String name) {
        for (T value : property.getPossibleValues()) if (property.getName(value).equals(name)) return state.m_61124_(property, value);
        return state;
    }

    /** A queued block of one player's build. */
    public static class PlaceBlock {
        private final ServerPlayer player;
        private final ServerLevel serverLevel;
        private final BlockPos blockPos;
        private final BlockState blockState;
        private final String nbt;
        private final short layer;
        private final long queuedAt;

        public PlaceBlock(ServerPlayer player, ServerLevel serverLevel, BlockPos blockPos, BlockState blockState, String nbt,
                short layer, long queuedAt) {
            this.player = player;
            this.serverLevel = serverLevel;
            this.blockPos = blockPos;
            this.blockState = blockState;
            this.nbt = nbt;
            this.layer = layer;
            this.queuedAt = queuedAt;
        }

        /** A survival player pays one of the block's item; without it the block is skipped. */
        public void placeNow() {
            if (!player.m_7500_() && !take(player.m_150109_(), blockState.m_60734_().m_5456_())) return;
            placeBlockContext(serverLevel, blockPos, blockState, player);
            BlockEntity entity = serverLevel.m_7702_(blockPos);
            if (!nbt.isEmpty() && entity != null) {
                try {
                    entity.m_142466_(TagParser.m_129359_(nbt));
                } catch (CommandSyntaxException e) {
                    throw new IllegalArgumentException("Bad block data at " + blockPos, e);
                }
            }
        }

        private static boolean take(Inventory inventory, Item item) {
            for (int i = 0; i < inventory.m_6643_(); i++) {
                if (inventory.m_8020_(i).m_150930_(item)) {
                    inventory.m_7407_(i, 1);
                    return true;
                }
            }
            return false;
        }
    }
}
