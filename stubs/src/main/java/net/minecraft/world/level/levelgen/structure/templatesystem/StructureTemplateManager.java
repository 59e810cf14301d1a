// Stand-in for Minecraft 1.20.1's StructureTemplateManager: only the members this mod calls.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.nbt.NbtIo;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

/** Templates read once from the resources as data/<namespace>/structures/<path>.nbt (gzip NBT). */
public class StructureTemplateManager {
    private final ResourceManager resources;
    private final Map<ResourceLocation, Optional<StructureTemplate>> loaded = new HashMap<>();

    public StructureTemplateManager(ResourceManager resources) {
        this.resources = resources;
    }

    /** get: the template of that id, empty when no such file exists. */
    public Optional<StructureTemplate> m_230407_(ResourceLocation id) {
        return loaded.computeIfAbsent(id, this::read);
    }

    private Optional<StructureTemplate> read(ResourceLocation id) {
        Optional<Resource> resource = resources.m_213713_(new ResourceLocation(id.m_135827_(), "structures/" + id.m_135815_() + ".nbt"));
        if (resource.isEmpty()) return Optional.empty();
        try (InputStream input = resource.get().m_215507_()) {
            StructureTemplate template = new StructureTemplate();
            template.load(NbtIo.m_128939_(input));
            return Optional.of(template);
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot read structure " + id, e);
        }
    }
}
