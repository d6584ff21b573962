/*
 * Constructs @Mod classes on the system class loader and loads mod configs. load scans each mod
 * file root from the loading mod list with ASM for the @Mod annotation, keeps classes whose id has
 * a container and whose dists include the requested side, and builds each one by matching its
 * constructor's parameter types to the container's event bus, the container and the side. The
 * first call fixes the side and the set of constructed mods. Each call points FMLPaths at the game
 * folder and loads every container's configs, skipping CLIENT configs unless the side is client.
 */
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.Constructor;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.fml.loading.LoadingModList;
import net.neoforged.fml.loading.moddiscovery.ModFileInfo;

/**
 * The stand-in host's mod loading: constructs every {@code @Mod} class found in the classpath
 * entries that hold a neoforge.mods.toml (for a mod that is in the mod list and meant for this
 * side) with {@code (IEventBus modBus, ModContainer container)}, then loads the configs they
 * registered.
 */
public final class ModLoader {
    private static final String MOD_DESC = "Lnet/neoforged/fml/common/Mod;";
    private static final Map<String, Object> MODS = new LinkedHashMap<>();
    private static Dist side;

    private ModLoader() {}

    /** A class annotated with @Mod: its id and sides. */
    record ModClass(String className, String modId, Set<Dist> dists) {
    }

    /**
     * Constructs the mods (once per JVM) and loads their configs from {@code gameDir/config}.
     * A later call with another folder loads the configs from there (posting Loading again).
     */
    public static synchronized void load(Dist dist, Path gameDir) {
        FMLPaths.loadAbsolutePaths(gameDir);
        if (side == null) {
            side = dist;
            Set<Path> roots = new LinkedHashSet<>();
            for (ModFileInfo file : LoadingModList.get().getModFiles()) {
                roots.add(file.getRoot());
            }
            for (Path root : roots) {
                for (ModClass mc : scan(root)) {
                    ModContainer container = ModList.get().getModContainerById(mc.modId()).orElse(null);
                    if (container != null && mc.dists().contains(dist)) {
                        MODS.put(mc.modId(), construct(mc.className(), container, dist));
                    }
                }
            }
        }
        for (ModContainer container : ModList.get().getContainers()) {
            for (ModConfig config : container.getConfigs()) {
                if (config.getType() != ModConfig.Type.CLIENT || side == Dist.CLIENT) {
                    ConfigFiles.load(config);
                }
            }
        }
    }

    /** The side the mods were loaded for, or null before {@link #load}. */
    public static Dist side() {
        return side;
    }

    /** The constructed mod objects by mod id. */
    public static Map<String, Object> mods() {
        return MODS;
    }

    private static Object construct(String className, ModContainer container, Dist dist) {
        try {
            Class<?> type = Class.forName(className, true, ClassLoader.getSystemClassLoader());
            Constructor<?> ctor = type.getDeclaredConstructors()[0];
            Class<?>[] params = ctor.getParameterTypes();
            Object[] args = new Object[params.length];
            for (int i = 0; i < params.length; i++) {
                if (params[i] == IEventBus.class) {
                    args[i] = container.getEventBus();
                } else if (params[i] == ModContainer.class) {
                    args[i] = container;
                } else if (params[i] == Dist.class) {
                    args[i] = dist;
                } else {
                    throw new IllegalStateException("Unsupported @Mod constructor parameter " + params[i]);
                }
            }
            ctor.setAccessible(true);
            return ctor.newInstance(args);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot construct mod class " + className, e);
        }
    }

    /** The @Mod classes in a jar or folder, read with ASM (nothing is loaded). */
    static List<ModClass> scan(Path root) {
        List<ModClass> found = new ArrayList<>();
        try {
            if (Files.isDirectory(root)) {
                scanTree(root, found);
            } else {
                try (FileSystem fs = FileSystems.newFileSystem(root)) {
                    scanTree(fs.getPath("/"), found);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return found;
    }

    private static void scanTree(Path top, List<ModClass> found) throws IOException {
        try (Stream<Path> files = Files.walk(top)) {
            for (Path p : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class"))::iterator) {
                byte[] bytes;
                try (InputStream in = Files.newInputStream(p)) {
                    bytes = in.readAllBytes();
                }
                if (new String(bytes, java.nio.charset.StandardCharsets.ISO_8859_1).contains(MOD_DESC)) {
                    ModClass mc = read(bytes);
                    if (mc != null) {
                        found.add(mc);
                    }
                }
            }
        }
    }

    private static ModClass read(byte[] bytes) {
        String[] name = new String[1];
        String[] id = new String[1];
        Set<Dist> dists = EnumSet.noneOf(Dist.class);
        new ClassReader(bytes).accept(new ClassVisitor(Opcodes.ASM9) {
            @Override
            public void visit(int version, int access, String n, String sig, String sup, String[] itf) {
                name[0] = n.replace('/', '.');
            }

            @Override
            public AnnotationVisitor visitAnnotation(String desc, boolean visible) {
                if (!MOD_DESC.equals(desc)) {
                    return null;
                }
                return new AnnotationVisitor(Opcodes.ASM9) {
                    @Override
                    public void visit(String key, Object value) {
                        if ("value".equals(key)) {
                            id[0] = (String) value;
                        }
                    }

                    @Override
                    public AnnotationVisitor visitArray(String key) {
                        return "dist".equals(key) ? new AnnotationVisitor(Opcodes.ASM9) {
                            @Override
                            public void visitEnum(String k, String d, String value) {
                                dists.add(Dist.valueOf(value));
                            }
                        } : null;
                    }
                };
            }
        }, ClassReader.SKIP_CODE);
        if (id[0] == null) {
            return null;
        }
        return new ModClass(name[0], id[0], dists.isEmpty() ? EnumSet.allOf(Dist.class) : dists);
    }
}
