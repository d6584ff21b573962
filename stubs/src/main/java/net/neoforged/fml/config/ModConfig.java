package net.neoforged.fml.config;

import java.nio.file.Path;
import java.util.Locale;

import com.electronwill.nightconfig.core.CommentedConfig;

import net.neoforged.fml.ModContainer;
import net.neoforged.fml.loading.FMLPaths;

/** Stand-in for FML's ModConfig: one registered config file of a mod. */
public class ModConfig {
    /** Config kinds; the file is {@code <modid>-<type lowercased>.toml}. */
    public enum Type {
        COMMON,
        CLIENT,
        SERVER,
        STARTUP;

        public String extension() {
            return name().toLowerCase(Locale.ROOT);
        }
    }

    private final Type type;
    private final IConfigSpec spec;
    private final ModContainer container;
    private final String fileName;
    private CommentedConfig data;

    public ModConfig(Type type, IConfigSpec spec, ModContainer container, String fileName) {
        this.type = type;
        this.spec = spec;
        this.container = container;
        this.fileName = fileName;
    }

    public Type getType() {
        return type;
    }

    public IConfigSpec getSpec() {
        return spec;
    }

    public String getModId() {
        return container.getModId();
    }

    public ModContainer getContainer() {
        return container;
    }

    public Path getFullPath() {
        return FMLPaths.CONFIGDIR.get().resolve(fileName);
    }

    /** The loaded values, or null before loading. */
    public CommentedConfig getLoadedConfig() {
        return data;
    }

    /** Set by the stand-in loader when the file is read. */
    public void setConfigData(CommentedConfig data) {
        this.data = data;
        spec.acceptConfig(data);
    }
}
