// Stand-in host's Mixin boot (Forge 47 does it in ModLauncher): a Java agent, named in the stubs
// jar's manifest (Premain-Class) and started with -javaagent:<stubs jar> by the start script and
// by the tests' JVM. Before the main class loads it boots Mixin, adds every mixin config that a
// jar's manifest names under MixinConfigs (as Forge reads mod jars), enters the DEFAULT phase, and
// from then on runs every class the application loads through the Mixin transformer. The side is
// the agent argument ("client" or "server"); without one, a JVM started on
// net.minecraft.server.Main is the server and any other (the client launcher, tests) the client,
// so a config's client list applies only where the client runs.
package net.minecraftforge.fml.loading;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.net.URL;
import java.security.ProtectionDomain;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.Manifest;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.service.MixinService;

public final class MixinAgent implements ClassFileTransformer {
    private static final String[] UNTOUCHED = {"java/", "javax/", "jdk/", "sun/", "com/sun/", "org/spongepowered/", "org/objectweb/asm/"};
    private static volatile List<String> configs;

    private final IMixinTransformer transformer;

    private MixinAgent(IMixinTransformer transformer) {
        this.transformer = transformer;
    }

    public static void premain(String args, Instrumentation instrumentation) {
        boolean server = args != null && !args.isBlank() ? args.strip().equals("server")
                : System.getProperty("sun.java.command", "").startsWith("net.minecraft.server.Main");
        MixinBootstrap.init();
        List<String> found = manifestConfigs();
        found.forEach(Mixins::addConfiguration);
        MixinEnvironment.getDefaultEnvironment().setSide(server ? MixinEnvironment.Side.SERVER : MixinEnvironment.Side.CLIENT);
        MixinHostService.enterPhase(MixinEnvironment.Phase.DEFAULT);
        instrumentation.addTransformer(new MixinAgent(((MixinHostService) MixinService.getService()).transformer()));
        configs = List.copyOf(found);
    }

    /** The mixin configs booted in this JVM, or null when it was started without the agent. */
    public static List<String> configs() {
        return configs;
    }

    private static List<String> manifestConfigs() {
        List<String> found = new ArrayList<>();
        try {
            Enumeration<URL> manifests = MixinAgent.class.getClassLoader().getResources("META-INF/MANIFEST.MF");
            while (manifests.hasMoreElements()) {
                try (InputStream in = manifests.nextElement().openStream()) {
                    String names = new Manifest(in).getMainAttributes().getValue("MixinConfigs");
                    if (names == null) continue;
                    for (String name : names.split(",")) if (!name.isBlank() && !found.contains(name.strip())) found.add(name.strip());
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return found;
    }

    @Override
    public byte[] transform(ClassLoader loader, String className, Class<?> redefined, ProtectionDomain domain, byte[] bytes) {
        if (loader == null || redefined != null || className == null) return null;
        for (String prefix : UNTOUCHED) if (className.startsWith(prefix)) return null;
        String name = className.replace('/', '.');
        try {
            byte[] out = transformer.transformClassBytes(name, name, bytes);
            return out == bytes ? null : out;
        } catch (Throwable error) {
            // A failed mixin must fail the class, as under Forge; the JVM would ignore the throw
            // and load the class unchanged, so the bytes are made unloadable instead.
            System.err.println("Mixin could not transform " + name + ":");
            error.printStackTrace();
            return new byte[0];
        }
    }
}
