// Stand-in for Minecraft 1.20.1's VillagerProfession: only the members this mod calls.
package net.minecraft.world.entity.npc;

public final class VillagerProfession {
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
    /** LIBRARIAN */
    public static final VillagerProfession f_35594_ = of("librarian");
    /** MASON */
    public static final VillagerProfession f_35595_ = of("mason");
    /** TOOLSMITH */
    public static final VillagerProfession f_35598_ = of("toolsmith");

    private final String name;

    private VillagerProfession(String name) { this.name = name; }

    /**
     * Keeps only a name and registers nothing; Minecraft's professions also hold job sites and are
     * registered.
     */
    private static VillagerProfession of(String name) {
        return new VillagerProfession(name);
    }

    @Override
    public String toString() { return name; }
}
