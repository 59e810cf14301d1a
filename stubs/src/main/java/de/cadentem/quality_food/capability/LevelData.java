// Stand-in for Quality Food's LevelData: the grade of the seed each crop of a level was planted
// from, kept in memory per level.
package de.cadentem.quality_food.capability;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.LevelAccessor;
import net.minecraftforge.common.IPlantable;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;

public class LevelData {
    /** A planted crop's seed grade; NONE_PLAYER_PLACED for a crop no player planted. */
    public enum Quality { NONE, IRON, GOLD, DIAMOND, NONE_PLAYER_PLACED }

    private static final Map<LevelAccessor, Map<BlockPos, Quality>> LEVELS = new WeakHashMap<>();
    private static final Map<Player, Quality> HELD = new WeakHashMap<>();

    private LevelData() {
    }

    /** The grade recorded at pos (NONE when nothing was), forgotten when remove is set. */
    public static synchronized Quality get(LevelAccessor level, BlockPos pos, boolean remove) {
        Map<BlockPos, Quality> crops = LEVELS.get(level);
        Quality quality = crops == null ? null : remove ? crops.remove(pos) : crops.get(pos);
        return quality == null ? Quality.NONE : quality;
    }

    public static synchronized void set(LevelAccessor level, BlockPos pos, Quality quality) {
        LEVELS.computeIfAbsent(level, key -> new HashMap<>()).put(pos.m_7949_(), quality);
    }

    /**
     * A player right-clicks a block: the grade of the stack in that hand when it plants a crop; a
     * click with anything else (bone meal growing a crop) plants nothing.
     */
    public static synchronized void clicked(PlayerInteractEvent.RightClickBlock event) {
        ItemStack stack = event.getItemStack();
        if (!(stack.m_41720_() instanceof BlockItem item && item.m_40614_() instanceof IPlantable)) {
            HELD.remove(event.getEntity());
            return;
        }
        CompoundTag tag = stack.m_41737_("quality_food");
        int grade = tag == null ? 0 : Math.max(0, Math.min(3, tag.m_128451_("quality")));
        HELD.put(event.getEntity(), Quality.values()[grade]);
    }

    /**
     * A crop placed by a player takes the grade of the stack the player clicked with
     * (quality_food.quality 1 to 3, above 3 counting as 3), none when that stack plants nothing;
     * one placed by anything else is marked NONE_PLAYER_PLACED.
     */
    public static synchronized void placed(BlockEvent.EntityPlaceEvent event) {
        if (!(event.getPlacedBlock().m_60734_() instanceof IPlantable)) return;
        Quality quality = event.getEntity() instanceof Player player ? HELD.get(player) : Quality.NONE_PLAYER_PLACED;
        if (quality != null) set(event.getLevel(), event.getPos(), quality);
    }
}
