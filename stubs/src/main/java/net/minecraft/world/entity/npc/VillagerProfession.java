// Stand-in for Minecraft 1.20.1's VillagerProfession: only the members this mod calls.
package net.minecraft.world.entity.npc;

public final class VillagerProfession {
    /** NONE */
    public static final VillagerProfession f_35585_ = of("none");
    /** ARMORER */
    public static final VillagerProfession f_35586_ = of("armorer");
    /** BUTCHER */
    public static final VillagerProfession f_35587_ = of("butcher");
    /** CARTOGRAPHER */
    public static final VillagerProfession f_35588_ = of("cartographer");
    /** CLERIC */
    public static final VillagerProfession f_35589_ = of("cleric");
    /** FARMER */
    public static final VillagerProfession f_35590_ = of("farmer");
    /** FISHERMAN */
    public static final VillagerProfession f_35591_ = of("fisherman");
    /** FLETCHER */
    public static final VillagerProfession f_35592_ = of("fletcher");
    /** LEATHERWORKER */
    public static final VillagerProfession f_35593_ = of("leatherworker");
    /** LIBRARIAN */
    public static final VillagerProfession f_35594_ = of("librarian");
    /** MASON */
    public static final VillagerProfession f_35595_ = of("mason");
    /** NITWIT */
    public static final VillagerProfession f_35596_ = of("nitwit");
    /** SHEPHERD */
    public static final VillagerProfession f_35597_ = of("shepherd");
    /** TOOLSMITH */
    public static final VillagerProfession f_35598_ = of("toolsmith");
    /** WEAPONSMITH */
    public static final VillagerProfession f_35599_ = of("weaponsmith");

    private final String name;

    private VillagerProfession(String name) { this.name = name; }

    private static VillagerProfession of(String name) {
        return new VillagerProfession(name);
    }

    /** name */
    public String name() { return name; }

    @Override
    public String toString() { return name; }
}
