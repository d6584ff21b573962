package net.neoforged.fml.loading.moddiscovery;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/** Stand-in for FML's ModFileInfo: one neoforge.mods.toml, its mods and mixin configs. */
public class ModFileInfo {
    private final Path root;
    private final List<ModInfo> mods = new ArrayList<>();
    private final List<String> mixinConfigs = new ArrayList<>();

    /** {@code root}: the classpath entry (jar or folder) holding the toml. */
    public ModFileInfo(Path root) {
        this.root = root;
    }

    public Path getRoot() {
        return root;
    }

    public List<ModInfo> getMods() {
        return mods;
    }

    public List<String> getMixinConfigs() {
        return mixinConfigs;
    }

    @Override
    public String toString() {
        return root + " " + mods;
    }
}
