// Stand-in for NeoForge's mod loading (with its COMMON config file) and the server's start and stop: what the host does for VerseWorks.
package net.neoforged.fml.loading;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.electronwill.nightconfig.toml.TomlFormat;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Modifier;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Predicate;
import java.util.jar.JarFile;
import java.util.stream.Stream;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

public final class StandInLoader {
    private static StandInLoader current;
    private static Path gameDirectory = Path.of("");

    private final Class<?> modClass;
    private final String modId;
    private final IEventBus modBus = BusBuilder.builder().markerType(IModBusEvent.class).build();
    private final ModContainer container;
    private final Set<String> loadedMods = new LinkedHashSet<>();
    private final List<Class<?>> subscribers;
    private Dist dist;
    private MinecraftServer server;

    private StandInLoader(Class<?> modClass, String modId, Dist dist) {
        this.modClass = modClass;
        this.modId = modId;
        this.dist = dist;
        this.container = new ModContainer(modId, modBus);
        this.subscribers = findSubscribers(modClass, modId);
    }

    /** Loads the mod once per JVM; later calls return the same loader, reset the other loaded mods and add the client part if asked. */
    public static synchronized StandInLoader load(Class<?> modClass, Dist dist, String... otherLoadedModIds) {
        Mod mod = modClass.getAnnotation(Mod.class);
        if (mod == null) {
            throw new IllegalArgumentException(modClass.getName() + " has no @Mod annotation");
        }
        if (current != null) {
            if (current.modClass != modClass) {
                throw new IllegalStateException("Mod " + current.modId + " is already loaded in this JVM");
            }
            current.setLoadedMods(otherLoadedModIds);
            // NeoForge fixes the side once at startup; here a loader first built for
            // DEDICATED_SERVER can later turn CLIENT, registering only the CLIENT-only subscribers
            // (those listing both sides are already registered) and posting the client events.
            if (dist == Dist.CLIENT && current.dist != Dist.CLIENT) {
                current.dist = Dist.CLIENT;
                current.registerSubscribers(sub -> has(sub, Dist.CLIENT) && !has(sub, Dist.DEDICATED_SERVER));
                current.postClientEvents();
            }
            return current;
        }
        StandInLoader loader = new StandInLoader(modClass, mod.value(), dist);
        loader.setLoadedMods(otherLoadedModIds);
        loader.constructMod();
        loader.reloadConfigs();
        loader.registerSubscribers(sub -> has(sub, dist));
        for (ResourceKey<? extends Registry<?>> key : registryKeys()) {
            loader.modBus.post(new RegisterEvent(key));
        }
        loader.modBus.post(new EntityAttributeCreationEvent());
        if (dist == Dist.CLIENT) {
            loader.postClientEvents();
        }
        current = loader;
        return loader;
    }

    public static synchronized StandInLoader current() {
        return current;
    }

    public static synchronized void setModLoaded(String modId, boolean loaded) {
        if (current == null) {
            throw new IllegalStateException("No mod is loaded yet");
        }
        if (loaded) {
            current.loadedMods.add(modId);
        } else {
            current.loadedMods.remove(modId);
        }
        ModList.of(current.loadedMods);
    }

    /** Sets the game directory (NeoForge's --gameDir), under which config/ is read; the working directory unless set. */
    public static synchronized void setGameDirectory(Path directory) {
        gameDirectory = directory;
    }

    /**
     * Reads each registered COMMON config from config/<modid>-common.toml under the game directory, as NeoForge does
     * after constructing the mod and again when the file changes: a missing file, key or value is written with its
     * default, and the spec takes the file's values.
     */
    public synchronized void reloadConfigs() {
        container.getConfigs().forEach((type, spec) -> {
            // Only COMMON configs are read here; NeoForge also loads CLIENT, STARTUP and per-world
            // SERVER configs, whose specs never receive values in this stub.
            if (type != ModConfig.Type.COMMON) {
                return;
            }
            Path file = gameDirectory.resolve("config").resolve(modId + "-" + type.name().toLowerCase(Locale.ROOT) + ".toml");
            try {
                Files.createDirectories(file.getParent());
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            try (CommentedFileConfig config = CommentedFileConfig.builder(file, TomlFormat.instance()).sync().preserveInsertionOrder().build()) {
                config.load();
                if (!spec.isCorrect(config)) {
                    spec.correct(config);
                    config.save();
                }
                spec.acceptConfig(config);
            }
        });
    }

    public IEventBus modBus() {
        return modBus;
    }

    public synchronized MinecraftServer server() {
        if (server == null) {
            server = new MinecraftServer();
        }
        return server;
    }

    public MinecraftServer startServer() {
        MinecraftServer started = server();
        // Only ServerStartedEvent is posted, not the earlier start events NeoForge fires, such as
        // ServerStartingEvent.
        NeoForge.EVENT_BUS.post(new ServerStartedEvent(started));
        return started;
    }

    /** Unloads the server's levels, posts ServerStoppedEvent and forgets the server (the next server() is a fresh one). */
    public synchronized void stopServer() {
        if (server == null) {
            return;
        }
        // No ServerStoppingEvent and no saving happen here, unlike a real server shutdown.
        List<ServerLevel> levels = new ArrayList<>();
        server.getAllLevels().forEach(levels::add);
        levels.forEach(server::removeLevel);
        NeoForge.EVENT_BUS.post(new ServerStoppedEvent(server));
        server = null;
    }

    private void setLoadedMods(String... otherLoadedModIds) {
        loadedMods.clear();
        loadedMods.add(modId);
        loadedMods.addAll(Arrays.asList(otherLoadedModIds));
        ModList.of(loadedMods);
    }

    private void constructMod() {
        Constructor<?> chosen = null;
        for (Constructor<?> ctor : modClass.getDeclaredConstructors()) {
            boolean injectable = Arrays.stream(ctor.getParameterTypes())
                    .allMatch(type -> type == IEventBus.class || type == ModContainer.class || type == Dist.class);
            if (injectable && (chosen == null || ctor.getParameterCount() > chosen.getParameterCount())) {
                chosen = ctor;
            }
        }
        if (chosen == null) {
            throw new IllegalStateException(modClass.getName() + " has no constructor taking only IEventBus, ModContainer and Dist");
        }
        Object[] args = Arrays.stream(chosen.getParameterTypes())
                .map(type -> type == IEventBus.class ? modBus : type == ModContainer.class ? container : dist)
                .toArray();
        try {
            chosen.setAccessible(true);
            chosen.newInstance(args);
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof RuntimeException runtime) {
                throw runtime;
            }
            if (e.getCause() instanceof Error error) {
                throw error;
            }
            throw new IllegalStateException("Failed to construct " + modClass.getName(), e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Failed to construct " + modClass.getName(), e);
        }
    }

    private void registerSubscribers(Predicate<EventBusSubscriber> wanted) {
        for (Class<?> type : subscribers) {
            EventBusSubscriber sub = type.getAnnotation(EventBusSubscriber.class);
            if (wanted.test(sub)) {
                (sub.bus() == EventBusSubscriber.Bus.MOD ? modBus : NeoForge.EVENT_BUS).register(type);
            }
        }
    }

    private void postClientEvents() {
        modBus.post(new EntityRenderersEvent.RegisterRenderers());
        modBus.post(new RegisterParticleProvidersEvent());
    }

    private static boolean has(EventBusSubscriber sub, Dist dist) {
        return Arrays.asList(sub.value()).contains(dist);
    }

    private static List<ResourceKey<? extends Registry<?>>> registryKeys() {
        List<ResourceKey<? extends Registry<?>>> keys = new ArrayList<>(List.<ResourceKey<? extends Registry<?>>>of(Registries.BLOCK, Registries.ITEM,
                Registries.BLOCK_ENTITY_TYPE, Registries.ENTITY_TYPE, Registries.SOUND_EVENT, Registries.PARTICLE_TYPE, Registries.FEATURE));
        for (Field field : Registries.class.getFields()) {
            if (Modifier.isStatic(field.getModifiers()) && ResourceKey.class.isAssignableFrom(field.getType())) {
                try {
                    @SuppressWarnings("unchecked")
                    ResourceKey<? extends Registry<?>> key = (ResourceKey<? extends Registry<?>>) field.get(null);
                    if (!keys.contains(key)) {
                        keys.add(key);
                    }
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return keys;
    }

    /** Every class under the mod class's package (its classes directory or jar) that carries @EventBusSubscriber for this mod. */
    private static List<Class<?>> findSubscribers(Class<?> modClass, String modId) {
        // Only classes under the mod class's package are scanned, where NeoForge reads the
        // annotations of the whole mod file.
        String prefix = modClass.getPackageName().replace('.', '/') + "/";
        Set<String> names = new TreeSet<>();
        try {
            Path root = Path.of(modClass.getProtectionDomain().getCodeSource().getLocation().toURI());
            if (Files.isDirectory(root)) {
                Path dir = root.resolve(prefix);
                if (Files.isDirectory(dir)) {
                    try (Stream<Path> files = Files.walk(dir)) {
                        files.map(file -> root.relativize(file).toString().replace('\\', '/')).forEach(names::add);
                    }
                }
            } else {
                try (JarFile jar = new JarFile(root.toFile())) {
                    jar.stream().map(entry -> entry.getName()).filter(name -> name.startsWith(prefix)).forEach(names::add);
                }
            }
        } catch (IOException | URISyntaxException e) {
            throw new IllegalStateException("Cannot scan the classes of " + modClass.getName(), e);
        }
        List<Class<?>> found = new ArrayList<>();
        for (String name : names) {
            if (!name.endsWith(".class") || name.endsWith("module-info.class") || name.endsWith("package-info.class")) {
                continue;
            }
            String className = name.substring(0, name.length() - ".class".length()).replace('/', '.');
            try {
                Class<?> type = Class.forName(className, false, modClass.getClassLoader());
                EventBusSubscriber sub = type.getAnnotation(EventBusSubscriber.class);
                if (sub != null && (sub.modid().isEmpty() || sub.modid().equals(modId))) {
                    found.add(type);
                }
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException("Cannot load " + className, e);
            }
        }
        return found;
    }
}
