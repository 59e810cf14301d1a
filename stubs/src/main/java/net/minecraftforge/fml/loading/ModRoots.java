// Stand-in for the mod files Forge 47 finds: every classpath root (folder or jar) holding a
// META-INF/mods.toml, and the files inside them.
package net.minecraftforge.fml.loading;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.FileSystem;
import java.nio.file.FileSystemAlreadyExistsException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

public final class ModRoots {
    public static final String MODS_TOML = "META-INF/mods.toml";

    /** One file of a mod root: its path inside the root ("data/x/y.json") and where to read it. */
    public record Entry(String name, Path path) {
    }

    private static List<Path> roots;

    /** The roots holding a META-INF/mods.toml, in classpath order. */
    public static synchronized List<Path> roots() {
        if (roots != null) return roots;
        List<Path> found = new ArrayList<>();
        try {
            ClassLoader loader = Thread.currentThread().getContextClassLoader();
            if (loader == null) loader = ModRoots.class.getClassLoader();
            Enumeration<URL> urls = loader.getResources(MODS_TOML);
            while (urls.hasMoreElements()) {
                Path root = rootOf(urls.nextElement());
                if (!found.contains(root)) found.add(root);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        roots = Collections.unmodifiableList(found);
        return roots;
    }

    private static Path rootOf(URL url) throws IOException {
        try {
            URI uri = url.toURI();
            if ("jar".equals(uri.getScheme())) {
                String spec = uri.toString();
                URI jar = URI.create(spec.substring(0, spec.indexOf("!/")));
                FileSystem fs;
                try {
                    fs = FileSystems.newFileSystem(jar, Map.of());
                } catch (FileSystemAlreadyExistsException e) {
                    fs = FileSystems.getFileSystem(jar);
                }
                return fs.getPath("/");
            }
            return Path.of(uri).getParent().getParent();
        } catch (URISyntaxException e) {
            throw new IOException(e);
        }
    }

    /** Every regular file under folder (e.g. "data") in every root, with its name relative to the root. */
    public static List<Entry> files(String folder) {
        List<Entry> entries = new ArrayList<>();
        for (Path root : roots()) {
            Path dir = root.resolve(folder);
            if (!Files.isDirectory(dir)) continue;
            try (Stream<Path> walk = Files.walk(dir)) {
                walk.filter(Files::isRegularFile).sorted().forEach(p ->
                        entries.add(new Entry(root.relativize(p).toString().replace('\\', '/'), p)));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return entries;
    }
}
