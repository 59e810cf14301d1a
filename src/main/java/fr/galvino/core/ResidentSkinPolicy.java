/*
 * Maps the nine resident role ids to skin names in the "little_village_life:" namespace and back
 * again. When reading a skin name it also accepts the older "boubous:" prefix, but texture paths
 * always use the current namespace.
 */
package fr.galvino.core;

import java.util.Set;

/** Correspondance entre les rôles d'habitants et leurs noms de skin. */
public final class ResidentSkinPolicy {
    private static final String NAMESPACE = "little_village_life:";
    private static final String LEGACY_NAMESPACE = "boubous:";
    private static final Set<String> ROLES = Set.of("intendant", "charpentier", "jardiniere",
            "apicultrice", "prospecteur", "cartographe", "cuisinier", "herboriste", "pecheur");

    private ResidentSkinPolicy() {}

    public static String name(String role) {
        // Null or unknown roles are rejected instead of producing a skin name.
        if (role == null || !ROLES.contains(role)) {
            throw new IllegalArgumentException("Unknown resident skin role: " + role);
        }
        return NAMESPACE + role;
    }

    /** Rôle désigné par un nom de skin, ancien espace de noms compris ; null s'il est inconnu. */
    public static String role(String skinName) {
        if (skinName == null) return null;
        // The current prefix is tested first; a name with neither prefix has no role.
        String activeNamespace = skinName.startsWith(NAMESPACE) ? NAMESPACE
                : skinName.startsWith(LEGACY_NAMESPACE) ? LEGACY_NAMESPACE : null;
        if (activeNamespace == null) return null;
        String role = skinName.substring(activeNamespace.length());
        // For example, "boubous:pecheur" gives "pecheur", while "boubous:forgeron" gives null
        // because that role is not in ROLES.
        return ROLES.contains(role) ? role : null;
    }

    public static String texture(String skinName) {
        String role = role(skinName);
        // A legacy skin name resolves to the same texture as its current name, and an unknown name
        // gives null.
        return role == null ? null : NAMESPACE + "textures/entity/residents/" + role + ".png";
    }
}
