/*
 * Runs before main: sets the game folder, reads enum extensions, boots Mixin with every mod file's
 * mixin configs, and steps Mixin through INIT to DEFAULT by reflection. A first
 * couldTransformClass call makes Mixin select its configs. The JVM halts with status 1 if any
 * mixin or enum target is already loaded, or if any transform throws. The transformer skips
 * bootstrap classes, redefinitions and the SKIP prefixes, runs Mixin and then EnumExtender, and
 * returns null when the bytes are unchanged.
 */
package standin;

import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.lang.reflect.Method;
import java.nio.file.Paths;
import java.security.ProtectionDomain;
import java.util.HashSet;
import java.util.Set;

import com.llamalad7.mixinextras.MixinExtrasBootstrap;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.Config;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.fml.loading.LoadingModList;
import net.neoforged.fml.loading.moddiscovery.ModFileInfo;

/**
 * The stand-in host's java agent: boots Mixin with {@link MixinService}, adds the mixin configs
 * of every neoforge.mods.toml on the classpath, and transforms classes as they load (Mixin, then
 * the enum extensions of {@link EnumExtender}). Settings, read here in premain:
 * {@code standin.side} (CLIENT or SERVER), {@code standin.gameDir} (config/ lives under it),
 * {@code standin.mods.skip}, {@code standin.mods.version.<id>}.
 */
public final class MixinAgent {
    private static final String[] SKIP = {"java/", "javax/", "jdk/", "sun/", "com/sun/", "org/spongepowered/",
        "org/objectweb/asm/", "com/llamalad7/mixinextras/", "standin/"};

    private static volatile boolean active;

    private MixinAgent() {}

    public static void premain(String args, Instrumentation inst) throws Exception {
        // the bus library logs through log4j-api: keep it on log4j's own simple logger
        System.getProperties().putIfAbsent("log4j2.loggerContextFactory",
                "org.apache.logging.log4j.simple.SimpleLoggerContextFactory");
        FMLPaths.loadAbsolutePaths(Paths.get(System.getProperty("standin.gameDir", ".")));
        LoadingModList mods = LoadingModList.get();
        EnumExtender.collect(mods);

        MixinBootstrap.init();
        for (ModFileInfo file : mods.getModFiles()) {
            for (String config : file.getMixinConfigs()) {
                Mixins.addConfiguration(config);
            }
        }
        Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        gotoPhase.setAccessible(true);
        gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
        gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);

        IMixinTransformer transformer = (IMixinTransformer) MixinService.transformerFactory.createTransformer();
        MixinExtrasBootstrap.init();
        // configs are selected at the first transform: do it now, before any target can load
        transformer.couldTransformClass(MixinEnvironment.getCurrentEnvironment(), "standin.MixinAgent");
        Set<String> targets = new HashSet<>();
        for (Config config : Mixins.getConfigs()) {
            targets.addAll(config.getConfig().getTargets());
        }
        for (Class<?> c : inst.getAllLoadedClasses()) {
            if (targets.contains(c.getName()) || EnumExtender.targets(c.getName().replace('.', '/'))) {
                System.err.println("[standin] mixin target " + c.getName() + " was loaded before the agent started");
                Runtime.getRuntime().halt(1);
            }
        }
        inst.addTransformer(new Transformer(transformer));
        active = true;
    }

    private static final class Transformer implements ClassFileTransformer {
        private final IMixinTransformer mixin;

        Transformer(IMixinTransformer mixin) {
            this.mixin = mixin;
        }

        @Override
        public byte[] transform(ClassLoader loader, String className, Class<?> redefined,
                ProtectionDomain domain, byte[] bytes) {
            if (loader == null || redefined != null || className == null) {
                return null;
            }
            for (String prefix : SKIP) {
                if (className.startsWith(prefix)) {
                    return null;
                }
            }
            try {
                byte[] out = mixin.transformClassBytes(className.replace('/', '.'), className.replace('/', '.'), bytes);
                if (EnumExtender.targets(className)) {
                    out = EnumExtender.transform(className, out);
                }
                return out == bytes ? null : out;
            } catch (Throwable t) {
                System.err.println("[standin] transforming " + className + " failed:");
                t.printStackTrace();
                System.err.flush();
                Runtime.getRuntime().halt(1);
                return null;
            }
        }
    }
}
