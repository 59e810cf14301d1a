// Stand-in for Minecraft 1.20.1's resource manager: reads <root>/<namespace>/<path> from the classpath
// ("data" for the server, "assets" for the client), the way the mod jars' packs are read.
package net.minecraft.server.packs.resources;

import java.net.URL;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

public class ClasspathResourceManager implements ResourceManager {
    private final String root;

    public ClasspathResourceManager(String root) {
        this.root = root;
    }

    @Override
    public Optional<Resource> m_213713_(ResourceLocation id) {
        String path = root + "/" + id.m_135827_() + "/" + id.m_135815_();
        URL url = Thread.currentThread().getContextClassLoader().getResource(path);
        if (url == null) url = ClasspathResourceManager.class.getClassLoader().getResource(path);
        return Optional.ofNullable(url).map(Resource::new);
    }
}
