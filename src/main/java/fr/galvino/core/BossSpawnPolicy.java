/*
 * Decides whether a boss spawn is ineligible from its spawn reason and whether it came from a
 * native boss spawner. Both stack checks walk the current thread's call stack: one looks for a
 * spawnMyBoss frame in a listed block entity whose namespace matches the entity id, the other for
 * the summon command class.
 */
package fr.galvino.core;

import java.util.Map;

/** Éligibilité des boss selon leur cause d'apparition ; les générateurs natifs des mods de boss restent admis. */
public final class BossSpawnPolicy {
    /**
     * Keyed by exact class name; the value is the entity id prefix that spawner may vouch for.
     */
    private static final Map<String, String> NATIVE_SPAWNERS = Map.of(
            "twilightforest.block.entity.spawner.BossSpawnerBlockEntity", "twilightforest:",
            "twilightforest.block.entity.spawner.LichSpawnerBlockEntity", "twilightforest:",
            "twilightforest.block.entity.spawner.KnightPhantomSpawnerBlockEntity", "twilightforest:",
            "com.github.L_Ender.cataclysm.blockentities.Boss_Respawn_Spawner_Block_Entity", "cataclysm:",
            "com.github.L_Ender.cataclysm.blockentities.AltarOfVoid_Block_Entity", "cataclysm:");

    private BossSpawnPolicy() {}

    public static boolean nativeFrame(String entity, String className, String method) {
        String namespace = NATIVE_SPAWNERS.get(className);
        // Example: "twilightforest:lich" inside LichSpawnerBlockEntity.spawnMyBoss gives true,
        // while "cataclysm:ignis" there gives false.
        return namespace != null && entity.startsWith(namespace) && method.equals("spawnMyBoss");
    }

    public static boolean inNativeSpawner(String entity) {
        // Only the first 96 frames are searched, so deeper spawner frames are missed.
        return StackWalker.getInstance().walk(frames -> frames.limit(96)
                .anyMatch(frame -> nativeFrame(entity, frame.getClassName(), frame.getMethodName())));
    }

    public static boolean commandFrame(String className) {
        return className.equals("net.minecraft.server.commands.SummonCommand");
    }

    /** Vrai si la pile d'appels passe par la commande /summon. */
    public static boolean inSummonCommand() {
        return StackWalker.getInstance().walk(frames -> frames.limit(128)
                .anyMatch(frame -> commandFrame(frame.getClassName())));
    }

    public static boolean ineligible(String spawnReason, boolean nativeSpawner) {
        return switch (spawnReason) {
            case "SPAWN_EGG", "COMMAND", "DISPENSER" -> true;
            // Spawner spawns stay eligible only when native.
            case "SPAWNER" -> !nativeSpawner;
            // Any other reason, unknown strings included, stays eligible.
            default -> false;
        };
    }
}
