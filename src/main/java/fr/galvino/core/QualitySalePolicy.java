/*
 * Turns a base price and a raw quality value into a sale price. The price is the tier's quarter
 * multiplier rounded up, but at least base plus the tier grade, within fixed caps.
 */
package fr.galvino.core;

public final class QualitySalePolicy {
    public enum Tier { ORDINARY(0,4), IRON(1,5), GOLD(2,6), DIAMOND(3,8); private final int grade, quarters; Tier(int grade,int quarters){this.grade=grade; this.quarters=quarters;} public int grade(){return grade;} }
    public static final long MAX_BASE_PRICE = 4_096L;
    public static final long MAX_UNIT_PRICE = 8_192L;

    /**
     * Raw quality 3 and 4 both map to DIAMOND, and any value outside 1 to 4 maps to ORDINARY.
     */
    public static Tier tier(int rawQuality) { return switch(rawQuality) { case 1 -> Tier.IRON; case 2 -> Tier.GOLD; case 3,4 -> Tier.DIAMOND; default -> Tier.ORDINARY; }; }
    public static int grade(int rawQuality) { return tier(rawQuality).grade(); }
    public static long price(long base, int rawQuality) { return price(base, tier(rawQuality)); }
    /**
     * Base 10 at GOLD gives (60+3)/4 = 15, which beats 10+2, so the price is 15. Base 4096 at
     * DIAMOND gives 8192, the cap.
     */
    public static long price(long base, Tier tier) { if (base <= 0) return 0L; long safeBase = Math.min(base, MAX_BASE_PRICE); Tier safeTier = tier == null ? Tier.ORDINARY : tier; long proportional = (safeBase*safeTier.quarters + 3L) / 4L; return Math.min(MAX_UNIT_PRICE, Math.max(proportional, safeBase+safeTier.grade)); }
    private QualitySalePolicy() {}
}
