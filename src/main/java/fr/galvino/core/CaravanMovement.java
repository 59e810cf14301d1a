/*
 * Pure geometry for caravan walking on the x/z plane. A hysteresis test decides whether to wait
 * for a companion, and a step function moves at most STEP toward a target.
 */
package fr.galvino.core;

/** Distance de marche déterministe, testable sans instancier Minecraft. */
public final class CaravanMovement {
    public static final double WAIT_DISTANCE = 8;
    public static final double RESUME_DISTANCE = 4;
    public static final double FOLLOW_DISTANCE = 3;
    public static final double STEP = 10;

    public record Point(double x, double z) {}

    /** Hystérésis : attend au-delà de WAIT_DISTANCE, ne repart que sous RESUME_DISTANCE. */
    public static boolean waitForCompanion(boolean waiting, double separation) {
        // Example: while walking, a separation of 6 is not above 8, so the mob keeps going. Once
        // waiting, the same 6 is above 4, so it keeps waiting until the separation drops to 4 or
        // less.
        return separation > (waiting ? RESUME_DISTANCE : WAIT_DISTANCE);
    }

    public static Point step(double fromX, double fromZ, double targetX, double targetZ) {
        double dx = targetX - fromX;
        double dz = targetZ - fromZ;
        double distance = Math.hypot(dx, dz);
        if (distance <= STEP) return new Point(targetX, targetZ);
        // Example: from (0,0) toward (30,40) the distance is 50, so the step lands at (6,8).
        return new Point(fromX + dx / distance * STEP, fromZ + dz / distance * STEP);
    }
}
