// Stand-in for Easy NPC's SkinDataEntry: only the members this mod calls.
package de.markusbordihn.easynpc.data.skin;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;

/** An NPC's skin: its name, source url, id, kind, whether layers are off, inline content and time stamp. */
public record SkinDataEntry(String name, String url, UUID uuid, SkinType type, boolean disableLayers, String content,
        long timestamp) {
    public CompoundTag write(CompoundTag tag) {
        tag.m_128359_("Name", name);
        tag.m_128359_("URL", url);
        tag.m_128362_("UUID", uuid);
        tag.m_128359_("Type", type.name());
        tag.m_128379_("DisableLayers", disableLayers);
        tag.m_128359_("Content", content);
        tag.m_128356_("Timestamp", timestamp);
        return tag;
    }

    public static SkinDataEntry read(CompoundTag tag) {
        return new SkinDataEntry(tag.m_128461_("Name"), tag.m_128461_("URL"), tag.m_128342_("UUID"),
                SkinType.valueOf(tag.m_128461_("Type")), tag.m_128471_("DisableLayers"), tag.m_128461_("Content"),
                tag.m_128454_("Timestamp"));
    }
}
