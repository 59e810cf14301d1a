// Stand-in for Immersive Engineering's MultiblockHandler: the multiblock shape and the event fired before a player forms one.
package blusunrize.immersiveengineering.api.multiblocks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.entity.player.PlayerEvent;

public class MultiblockHandler {
    public interface IMultiblock {
        /** The structure's size in blocks (x, y, z). */
        Vec3i getSize(Level level);
    }

    /** Posted on the Forge bus when a player hammers a complete structure; cancelling it keeps the blocks. */
    public static class MultiblockFormEvent extends PlayerEvent {
        private final IMultiblock multiblock;
        private final BlockPos clickedBlock;

        public MultiblockFormEvent(Player player, IMultiblock multiblock, BlockPos clickedBlock) {
            super(player);
            this.multiblock = multiblock;
            this.clickedBlock = clickedBlock;
        }

        public IMultiblock getMultiblock() {
            return multiblock;
        }

        public BlockPos getClickedBlock() {
            return clickedBlock;
        }

        @Override
        public boolean isCancelable() {
            return true;
        }
    }
}
