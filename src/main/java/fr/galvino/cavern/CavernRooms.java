/*
 * Builds, wipes and fills one cavern room for a run slot and floor in a server level. generate
 * checks the room's footprint against the world border, calls clear to empty the chest, remove
 * non-player entities and reset the blocks, then carves a shell with a corridor and a rounded
 * chamber, scatters ores, places a chest filled by fillChest and sets two rope anchors. Every
 * random choice in generate comes from one Random seeded from the level, the owner UUID, the day
 * and the floor, so the same inputs rebuild the same room. hasMarker looks for the return anchor
 * that generate places last, and spawnThreats adds tagged mobs to the room.
 */
package fr.galvino.cavern;

import fr.galvino.core.VillageText;

import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

final class CavernRooms {

    private CavernRooms() {
    }

    /**
     * True only when the block at the floor's return anchor is the rope anchor block; generate
     * sets it as its last step, so a room whose generation threw earlier reads as unmarked.
     */
    static boolean hasMarker(ServerLevel level, CavernData.Run run, int floor) {
        return level.m_8055_(CavernLayout.returnAnchor(run.slot, floor)).m_60713_(CavernModule.ROPE_ANCHOR.get());
    }

    static void clear(ServerLevel level, CavernData.Run run, int floor) {
        BlockPos origin = CavernLayout.origin(run.slot, floor);
        level.m_46745_(origin);
        // This is the spot where generate places and fills the chest, so its old contents are
        // emptied before the block sweep replaces it.
        BlockPos chestPos = origin.m_7918_(8, 1, 4);
        if (level.m_7702_(chestPos) instanceof ChestBlockEntity chest) {
            chest.m_6211_();
            chest.m_6596_();
        }
        // The box spans WIDTH by HEIGHT by WIDTH from the origin, the same volume that the block
        // loop below and generate cover.
        AABB bounds = new AABB(origin.m_123341_(), origin.m_123342_(), origin.m_123343_(), origin.m_123341_() + CavernLayout.WIDTH,
                origin.m_123342_() + CavernLayout.HEIGHT, origin.m_123343_() + CavernLayout.WIDTH);
        // Remove every non-player entity left in the room.
        for (Entity entity : level.m_6249_(null, bounds, other -> !(other instanceof Player))) {
            entity.m_146870_();
        }
        for (int x = 0; x < CavernLayout.WIDTH; x++)
            for (int z = 0; z < CavernLayout.WIDTH; z++)
                for (int y = 0; y < CavernLayout.HEIGHT; y++) {
                    BlockPos pos = origin.m_7918_(x, y, z);
                    // Positions that are already empty are skipped; flag 2 sends each change to
                    // clients without neighbour updates.
                    if (!level.m_8055_(pos).m_60795_()) level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 2);
                }
    }

    static void generate(ServerLevel level, CavernData.Run run, int floor) {
        BlockPos origin = CavernLayout.origin(run.slot, floor);
        // Only the origin and the corner offset by 15 on x and z are tested; y is not offset, so
        // only the horizontal footprint is checked.
        if (!(level.m_6857_().m_61937_(origin) && level.m_6857_().m_61937_(origin.m_7918_(15, 0, 15)))) {
            throw new IllegalStateException(VillageText.source("text.little_village_life.server.19690c1e61bb"));
        }
        // Clearing first keeps blocks, chest items and mobs from an earlier build from surviving
        // into the new room.
        clear(level, run, floor);

        // The low UUID half is rotated 19 bits so that equal halves do not cancel under XOR, and
        // day and floor are multiplied by large odd constants so that neighbouring days or floors
        // give seeds far apart.
        Random random = new Random(level.m_7328_() ^ run.owner.getMostSignificantBits()
                ^ Long.rotateLeft(run.owner.getLeastSignificantBits(), 19)
                ^ (run.day * -7046029254386353131L) ^ (floor * -4417276706812531889L));
        int size = CavernLayout.WIDTH;
        int height = CavernLayout.HEIGHT;
        for (int x = 0; x < size; x++)
            for (int z = 0; z < size; z++)
                for (int y = 0; y < height; y++) {
                    // Positions on any outer face get the shell block Blocks.f_50752_.
                    boolean edge = x == 0 || x == size - 1 || z == 0 || z == size - 1
                            || y == 0 || y == height - 1;
                    BlockState block;
                    if (edge) {
                        block = Blocks.f_50752_.m_49966_();
                    } else {
                        // Distance from the centre (7.5, 3, 7.5) is scaled by 7 across and 3.1 up;
                        // a sum of squares under 1.18 is carved. Example: x=1, z=7, y=3 gives
                        // 0.862 + 0.005 + 0 = 0.867, which is carved; x=1, z=1, y=3 gives 1.72,
                        // which stays filled.
                        double dx = (x - 7.5D) / 7.0D;
                        double dz = (z - 7.5D) / 7.0D;
                        double dy = (y - 3.0D) / 3.1D;
                        // The corridor runs along the whole x range for z 6 to 9 and y 1 to 4, so
                        // it meets the shell on both x faces.
                        boolean corridor = z >= 6 && z <= 9 && y >= 1 && y <= 4;
                        boolean chamber = dx * dx + dz * dz + dy * dy < 1.18D;
                        // Everything else becomes Blocks.f_152550_, the only block the ore pass
                        // will replace.
                        block = corridor || chamber ? Blocks.f_50016_.m_49966_() : Blocks.f_152550_.m_49966_();
                    }
                    level.m_7731_(origin.m_7918_(x, y, z), block, 2);
                }

        int placed = 0;
        // Target is 7 + 2·floor (floor 3 gives 13), but at most 180 tries are made, so fewer ores
        // can be placed.
        int targetOres = 7 + floor * 2;
        for (int tries = 0; tries < 180 && placed < targetOres; tries++) {
            int x = 1 + random.nextInt(14);
            int z = 1 + random.nextInt(14);
            int y = 1 + random.nextInt(6);
            BlockPos pos = origin.m_7918_(x, y, z);
            // A candidate must still be the fill block and have at least one exposed face, so ores
            // sit on cave walls.
            if (!level.m_8055_(pos).m_60713_(Blocks.f_152550_) || !touchesAir(level, pos)) {
                continue;
            }
            // ore draws from the same Random as the positions, so changing either order shifts
            // every later draw.
            level.m_7731_(pos, ore(floor, random).m_49966_(), 2);
            placed++;
        }
        level.m_7731_(origin.m_7918_(4, 6, 8), Blocks.f_50141_.m_49966_(), 2);
        level.m_7731_(origin.m_7918_(11, 6, 8), Blocks.f_50141_.m_49966_(), 2);
        BlockPos chestPos = origin.m_7918_(8, 1, 4);
        level.m_7731_(chestPos, Blocks.f_50087_.m_49966_(), 2);
        // If no chest block entity appears, the exception leaves both anchors unplaced, which
        // hasMarker then reports as missing.
        if (!(level.m_7702_(chestPos) instanceof ChestBlockEntity chest))
            throw new IllegalStateException(VillageText.source("text.little_village_life.server.9f57aa4ade44"));
        fillChest(chest, floor, random);
        level.m_7731_(CavernLayout.descentAnchor(run.slot, floor),
                CavernModule.ROPE_ANCHOR.get().m_49966_(), 2);
        level.m_7731_(CavernLayout.returnAnchor(run.slot, floor),
                CavernModule.ROPE_ANCHOR.get().m_49966_(), 2);
    }

    /**
     * Tests the six face neighbours with m_46859_ and returns true as soon as one passes.
     */
    private static boolean touchesAir(ServerLevel level, BlockPos pos) {
        return level.m_46859_(pos.m_122012_()) || level.m_46859_(pos.m_122019_())
                || level.m_46859_(pos.m_122029_()) || level.m_46859_(pos.m_122024_())
                || level.m_46859_(pos.m_7494_()) || level.m_46859_(pos.m_7495_());
    }

    /**
     * roll is 0 to 99 and the rules are tried in order. Floor 3: 88 to 99 gives SPARKSTONE_ORE, 0
     * to 37 gives f_152467_, 38 to 69 gives f_152468_, and 70 to 87 falls to the coin flip; floor
     * 1 always reaches the coin flip.
     */
    private static Block ore(int floor, Random random) {
        int roll = random.nextInt(100);
        if (floor >= 3 && roll >= 88) return CavernModule.SPARKSTONE_ORE.get();
        if (floor >= 7 && roll < 7) return Blocks.f_50722_;
        if (floor >= 5 && roll < 15) return Blocks.f_152474_;
        if (floor >= 4 && roll < 27) return Blocks.f_152473_;
        if (floor >= 3 && roll < 38) return Blocks.f_152467_;
        if (floor >= 2 && roll < 70) return Blocks.f_152468_;
        return random.nextBoolean() ? Blocks.f_152506_ : Blocks.f_152469_;
    }

    private static void fillChest(ChestBlockEntity chest, int floor, Random random) {
        chest.m_6836_(11, new ItemStack(Items.f_42000_, 4 + random.nextInt(5)));
        chest.m_6836_(12, new ItemStack(Items.f_42406_, 1 + random.nextInt(3)));
        // Ingot tier steps up at floors 3, 5 and 7; from floor 7 the count is 1 to 2, otherwise 1
        // to 3.
        Item ingot = floor >= 7 ? Items.f_42415_ : floor >= 5 ? Items.f_42616_
                : floor >= 3 ? Items.f_42417_ : Items.f_42416_;
        chest.m_6836_(13, new ItemStack(ingot, 1 + random.nextInt(floor >= 7 ? 2 : 3)));
        if (floor >= 4) chest.m_6836_(14, new ItemStack(Items.f_151049_, 1 + random.nextInt(3)));
        // Slot 15 is filled only on floor 8 exactly, while slot 14 needs floor 4 and slot 16 needs
        // floor 2.
        if (floor == 8) chest.m_6836_(15, new ItemStack(Items.f_42419_, 1));
        if (floor >= 2) chest.m_6836_(16, new ItemStack(CavernModule.SPARKSTONE.get(), 1));
        chest.m_6596_();
    }

    static void spawnThreats(ServerLevel level, CavernData.Run run, int floor) {
        // Mob rolls use their own seed, separate from the room layout, so they do not depend on
        // how many draws generate made.
        Random random = new Random(level.m_7328_() ^ run.owner.getLeastSignificantBits()
                ^ run.day * 31L ^ floor * 65537L);
        // Floor 1 gives one mob and floor 8 gives five. The type rules are tried in order; floor 7
        // with four mobs gives f_20497_, a coin flip, f_20554_ and f_20495_ for i = 0 to 3.
        int count = 1 + floor / 2;
        for (int i = 0; i < count; i++) {
            EntityType<? extends Mob> type = floor >= 7 && i == 0 ? EntityType.f_20497_
                    : (floor >= 5 && i % 3 == 0 ? EntityType.f_20495_
                    : (floor >= 3 && i % 2 == 0 ? EntityType.f_20554_
                    : (random.nextBoolean() ? EntityType.f_20501_ : EntityType.f_20524_)));
            Mob mob = type.m_20615_(level);
            // A mob that cannot be created is skipped without a replacement, so fewer than count
            // may spawn.
            if (mob == null) {
                continue;
            }
            BlockPos origin = CavernLayout.origin(run.slot, floor);
            // Spawn x is 7 to 10 and z is 6 to 9, plus 0.5 to centre on the block, one above the
            // origin's y, with a random yaw.
            mob.m_7678_(origin.m_123341_() + 7 + random.nextInt(4) + 0.5D,
                    origin.m_123342_() + 1, origin.m_123343_() + 6 + random.nextInt(4) + 0.5D,
                    random.nextFloat() * 360F, 0);
            // The owner UUID and day are written into the mob's persistent data, tying it to this
            // run.
            mob.getPersistentData().m_128362_("little_village_life_cavern_owner", run.owner);
            mob.getPersistentData().m_128356_("little_village_life_cavern_day", run.day);
            mob.m_21530_();
            level.m_7967_(mob);
        }
    }
}
