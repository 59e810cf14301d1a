// Stand-in for Easy NPC's SkinType: only the members this mod calls.
package de.markusbordihn.easynpc.data.skin;

public enum SkinType {
    DEFAULT,
    CUSTOM
}
