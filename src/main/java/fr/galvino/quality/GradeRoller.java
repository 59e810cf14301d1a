package fr.galvino.quality;

/**
 * Deterministic grade selection. A single sample represents the final quality probabilities:
 * inputs can only improve or preserve the distribution, and no probability can exceed 100%.
 */
public final class GradeRoller {
    private GradeRoller() {}

    /**
     * @param seed Botany quality grade: 0..3.
     * @param soil 0 ordinary/dry, 1 irrigated, 2 rich soil.
     * @param unit uniform sample in [0,1).
     */
    public static int choose(int seed, int soil, double unit) {
        // Out-of-range seed and soil values are clamped rather than rejected, so seed 5 acts as 3.
        int s = Math.max(0, Math.min(3, seed));
        int f = Math.max(0, Math.min(2, soil));
        // A NaN, infinite or out-of-range sample always yields the ordinary grade 0.
        if (!Double.isFinite(unit) || unit < 0.0D || unit >= 1.0D) return 0;
        double gold = 0.004D + 0.012D * s + 0.010D * f;   // 0.4% -> 6.0%
        double silver = 0.026D + 0.035D * s + 0.030D * f;  // 2.6% -> 19.1%
        double bronze = 0.110D + 0.070D * s + 0.060D * f;  // 11.0% -> 44.0%
        // Bands stack: at seed 3, soil 2 they end at 0.060, 0.251 and 0.691, so ordinary still
        // keeps 30.9%.
        if (unit < gold) return 3;
        if (unit < gold + silver) return 2;
        if (unit < gold + silver + bronze) return 1;
        return 0;
    }
}
