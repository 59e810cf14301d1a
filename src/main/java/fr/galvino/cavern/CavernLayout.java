/*
 * Maps a slot and floor to a fixed 16-wide, 8-high block region at y 64, with anchor points and a
 * containment test built on that origin. For example, origin(1, 2) has x = 256 + 1 * 512 + 2 * 32
 * = 832, y 64 and z 256.
 */
package fr.galvino.cavern;

import fr.galvino.core.VillageText;

import net.minecraft.core.BlockPos;

/** Reserved geometry for finite, per-player underground runs. */
public final class CavernLayout {
    public static final int FLOORS = 8;
    public static final int MAX_SLOTS = 50_000;
    public static final int WIDTH = 16;
    public static final int HEIGHT = 8;
    public static final int FLOOR_Y = 64;

    private static final int BASE_X = 256;
    private static final int BASE_Z = 256;
    private static final int SLOT_SPACING = 512;
    /**
     * Floors 32 apart do not overlap at WIDTH 16, and floor 8 ends at offset 8 * 32 + 16 = 272,
     * inside the 512 between slots.
     */
    private static final int FLOOR_SPACING = 32;

    private CavernLayout() {
    }

    public static BlockPos origin(int slot, int floor) {
        if (slot < 0 || slot >= MAX_SLOTS || floor < 1 || floor > FLOORS) {
            throw new IllegalArgumentException(VillageText.source("text.little_village_life.server.75da580955a9"));
        }
        return new BlockPos(BASE_X + slot * SLOT_SPACING + floor * FLOOR_SPACING, FLOOR_Y, BASE_Z);
    }

    /**
     * Each anchor goes through origin, so a slot or floor out of range throws there.
     */
    public static BlockPos returnAnchor(int slot, int floor) {
        return origin(slot, floor).m_7918_(2, 1, 8);
    }

    public static BlockPos descentAnchor(int slot, int floor) {
        return origin(slot, floor).m_7918_(WIDTH - 3, 1, 8);
    }

    public static BlockPos arrival(int slot, int floor) {
        return origin(slot, floor).m_7918_(4, 1, 8);
    }

    /**
     * Covers x and z from the origin up to origin + 15, and y from 64 to 71.
     */
    public static boolean contains(int slot, int floor, BlockPos pos) {
        BlockPos base = origin(slot, floor);
        return pos.m_123341_() >= base.m_123341_()
                && pos.m_123341_() < base.m_123341_() + WIDTH
                && pos.m_123343_() >= base.m_123343_()
                && pos.m_123343_() < base.m_123343_() + WIDTH
                && pos.m_123342_() >= FLOOR_Y
                && pos.m_123342_() < FLOOR_Y + HEIGHT;
    }
}
