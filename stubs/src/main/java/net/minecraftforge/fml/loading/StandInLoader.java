// Stand-in for Forge 47's mod loading: reads every META-INF/mods.toml on the classpath, finds the
// @Mod and @Mod.EventBusSubscriber classes in the same root (by reading the class files with ASM,
// as Forge's scan does), constructs each mod with its mod bus current, registers the subscribers
// (bus MOD or FORGE, for this Dist), then fires RegisterEvent for every registry (blocks, items,
// then the others), entity attributes, the client setup events and InterModComms.
package net.minecraftforge.fml.loading;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;
import java.util.stream.Stream;

import com.mojang.logging.LogUtils;

import net.minecraft.client.Minecraft;
import net.minecraft.server.Bootstrap;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.InterModEnqueueEvent;
import net.minecraftforge.fml.event.lifecycle.InterModProcessEvent;
import net.minecraftforge.fml.event.lifecycle.ParallelDispatchEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.IForgeRegistry;
import net.minecraftforge.registries.RegisterEvent;
import net.minecraftforge.registries.RegistryManager;

import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;
import org.slf4j.Logger;

public final class StandInLoader {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final String MOD_DESC = "Lnet/minecraftforge/fml/common/Mod;";
    private static final String SUBSCRIBER_DESC = "Lnet/minecraftforge/fml/common/Mod$EventBusSubscriber;";

    /** A mod found in a mods.toml, with its @Mod class and subscribers once scanned. */
    private static final class LoadedMod {
        final String modId;
        final ModList.ModInfo info;
        String entryClass;
        FMLJavaModLoadingContext context;

        LoadedMod(ModList.ModInfo info) {
            this.modId = info.getModId();
            this.info = info;
        }
    }

    /** An @Mod.EventBusSubscriber class read from its class file. */
    private record Subscriber(String className, String modId, boolean modBus, List<String> dists) {
    }

    private static final Map<EntityType<? extends LivingEntity>, AttributeSupplier> ATTRIBUTES = new HashMap<>();
    private static Dist dist;

    /** The default attributes the mods gave their entity types in EntityAttributeCreationEvent. */
    public static Map<EntityType<? extends LivingEntity>, AttributeSupplier> attributes() {
        return Collections.unmodifiableMap(ATTRIBUTES);
    }

    /** Loads every mod once per JVM; later calls for the same side do nothing. */
    public static synchronized void load(Dist side) {
        if (dist != null) {
            if (dist != side) throw new IllegalStateException("Mods already loaded for " + dist + ", not " + side);
            return;
        }
        dist = side;
        if (MixinAgent.configs() == null) LOGGER.warn("Mixins are not applied: start the JVM with -javaagent:<stubs jar> (MixinAgent)");
        Bootstrap.bootStrap();
        List<LoadedMod> mods = new ArrayList<>();
        List<Subscriber> subscribers = new ArrayList<>();
        for (Path root : ModRoots.roots()) {
            List<LoadedMod> inRoot = readModsToml(root);
            mods.addAll(inRoot);
            if (!inRoot.isEmpty()) scan(root, inRoot, subscribers);
        }
        // Minecraft and Forge come first, as in Forge's sorted mod list; the others keep classpath order.
        mods.sort(Comparator.comparingInt(mod -> mod.modId.equals("minecraft") ? 0 : mod.modId.equals("forge") ? 1 : 2));
        for (LoadedMod mod : mods) {
            ModList.get().add(mod.info);
            mod.context = new FMLJavaModLoadingContext(new EventBus());
        }
        ClassLoader loader = classLoader();
        for (LoadedMod mod : mods) {
            withContext(mod, () -> {
                if (mod.entryClass != null) construct(loader, mod);
                for (Subscriber subscriber : subscribers) {
                    if (!subscriber.modId().equals(mod.modId) || !subscriber.dists().contains(side.name())) continue;
                    IEventBus bus = subscriber.modBus() ? mod.context.getModEventBus() : MinecraftForge.EVENT_BUS;
                    bus.register(load(loader, subscriber.className()));
                }
            });
        }
        for (IForgeRegistry<?> registry : RegistryManager.all()) {
            for (LoadedMod mod : mods) post(mod, new RegisterEvent(registry, mod.modId));
        }
        for (LoadedMod mod : mods) post(mod, new EntityAttributeCreationEvent(ATTRIBUTES));
        if (side.isClient()) for (LoadedMod mod : mods) post(mod, new RegisterKeyMappingsEvent(Minecraft.m_91087_().f_91066_));
        if (side.isClient()) dispatch(mods, FMLClientSetupEvent::new);
        dispatch(mods, InterModEnqueueEvent::new);
        dispatch(mods, InterModProcessEvent::new);
        LOGGER.info("Loaded {} mods for {}: {}", mods.size(), side, ModList.get().getMods());
        if (side.isClient()) Minecraft.m_91087_().started();
    }

    private static ClassLoader classLoader() {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        return loader != null ? loader : StandInLoader.class.getClassLoader();
    }

    private static void withContext(LoadedMod mod, Runnable action) {
        FMLJavaModLoadingContext.setCurrent(mod.context);
        try {
            action.run();
        } finally {
            FMLJavaModLoadingContext.setCurrent(null);
        }
    }

    private static void post(LoadedMod mod, Event event) {
        withContext(mod, () -> mod.context.getModEventBus().post(event));
    }

    /**
     * Each mod gets its own event instance. That event is posted to the mod, and its enqueued work
     * runs at once, one mod after another on this thread. Forge instead dispatches the event to
     * all mods in parallel and runs the deferred work only after every mod has handled it, so here
     * one mod's work runs before a later mod's listeners.
     */
    private static void dispatch(List<LoadedMod> mods, Supplier<ParallelDispatchEvent> factory) {
        for (LoadedMod mod : mods) {
            ParallelDispatchEvent event = factory.get();
            post(mod, event);
            withContext(mod, event::runEnqueuedWork);
        }
    }

    private static Class<?> load(ClassLoader loader, String name) {
        try {
            return Class.forName(name, true, loader);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("Cannot load " + name, e);
        }
    }

    /**
     * A mod whose constructor throws stops the whole load at once, with the constructor's
     * exception as the cause. Forge instead gathers such failures as mod-loading errors.
     */
    private static Object construct(ClassLoader loader, LoadedMod mod) {
        try {
            Constructor<?> constructor = load(loader, mod.entryClass).getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (InvocationTargetException e) {
            throw new IllegalStateException("Mod " + mod.modId + " failed to construct", e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Mod " + mod.modId + " has no usable constructor", e);
        }
    }

    // ---- mods.toml

    /** The [[mods]] entries of a root's mods.toml (modId, displayName, version). */
    private static List<LoadedMod> readModsToml(Path root) {
        List<LoadedMod> mods = new ArrayList<>();
        List<String> lines;
        try {
            lines = Files.readAllLines(root.resolve(ModRoots.MODS_TOML), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        List<Map<String, String>> entries = new ArrayList<>();
        Map<String, String> current = null;
        // Only a line-based subset of TOML is read here, where Forge uses a full TOML parser. Each
        // key = value line inside a [[mods]] table counts. Any other [header], such as a
        // dependencies table, ends the entry and its lines are skipped. Escapes, multi-line
        // strings and inline tables are not handled.
        for (String raw : lines) {
            String line = raw.strip();
            if (line.startsWith("#") || line.isEmpty()) continue;
            if (line.startsWith("[")) {
                current = line.equals("[[mods]]") ? new LinkedHashMap<>() : null;
                if (current != null) entries.add(current);
                continue;
            }
            int eq = line.indexOf('=');
            if (current == null || eq < 0) continue;
            current.put(line.substring(0, eq).strip(), unquote(line.substring(eq + 1).strip()));
        }
        for (Map<String, String> entry : entries) {
            String modId = entry.get("modId");
            if (modId == null) throw new IllegalStateException("A [[mods]] entry without modId in " + root);
            // ${file.jarVersion} always becomes 0.0NONE here, where Forge substitutes the version
            // from the mod jar's manifest.
            String version = entry.getOrDefault("version", "0.0NONE").replace("${file.jarVersion}", "0.0NONE");
            mods.add(new LoadedMod(new ModList.ModInfo(modId, entry.getOrDefault("displayName", modId), version)));
        }
        return mods;
    }

    private static String unquote(String value) {
        int hash = value.indexOf(" #");
        if (hash >= 0 && !value.startsWith("\"")) value = value.substring(0, hash).strip();
        if (value.startsWith("\"")) {
            int end = value.indexOf('"', 1);
            return end < 0 ? value.substring(1) : value.substring(1, end);
        }
        if (value.startsWith("'")) {
            int end = value.indexOf('\'', 1);
            return end < 0 ? value.substring(1) : value.substring(1, end);
        }
        return value;
    }

    // ---- class scan

    private static void scan(Path root, List<LoadedMod> mods, List<Subscriber> subscribers) {
        String defaultMod = mods.get(0).modId;
        try (Stream<Path> walk = Files.walk(root)) {
            for (Path file : (Iterable<Path>) walk.filter(p -> p.toString().endsWith(".class"))::iterator) {
                try (InputStream in = Files.newInputStream(file)) {
                    readClass(new ClassReader(in), mods, defaultMod, subscribers);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static void readClass(ClassReader reader, List<LoadedMod> mods, String defaultMod, List<Subscriber> subscribers) {
        String className = reader.getClassName().replace('/', '.');
        reader.accept(new ClassVisitor(Opcodes.ASM9) {
            @Override
            public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
                if (MOD_DESC.equals(descriptor)) {
                    return new AnnotationVisitor(Opcodes.ASM9) {
                        @Override
                        public void visit(String name, Object value) {
                            if (!"value".equals(name)) return;
                            for (LoadedMod mod : mods) if (mod.modId.equals(value)) mod.entryClass = className;
                        }
                    };
                }
                if (SUBSCRIBER_DESC.equals(descriptor)) {
                    String[] modId = {defaultMod};
                    boolean[] modBus = {false};
                    List<String> dists = new ArrayList<>();
                    return new AnnotationVisitor(Opcodes.ASM9) {
                        @Override
                        public void visit(String name, Object value) {
                            if ("modid".equals(name) && !"".equals(value)) modId[0] = (String) value;
                        }

                        @Override
                        public void visitEnum(String name, String desc, String value) {
                            if ("bus".equals(name)) modBus[0] = "MOD".equals(value);
                        }

                        @Override
                        public AnnotationVisitor visitArray(String name) {
                            if (!"value".equals(name)) return null;
                            return new AnnotationVisitor(Opcodes.ASM9) {
                                @Override
                                public void visitEnum(String n, String desc, String value) {
                                    dists.add(value);
                                }
                            };
                        }

                        @Override
                        public void visitEnd() {
                            if (dists.isEmpty()) dists.addAll(List.of(Dist.CLIENT.name(), Dist.DEDICATED_SERVER.name()));
                            subscribers.add(new Subscriber(className, modId[0], modBus[0], List.copyOf(dists)));
                        }
                    };
                }
                return null;
            }
        }, ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
    }
}
