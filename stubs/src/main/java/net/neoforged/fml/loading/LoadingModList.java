package net.neoforged.fml.loading;

import java.util.ArrayList;
import java.util.List;

import net.neoforged.fml.loading.moddiscovery.ModFileInfo;
import net.neoforged.fml.loading.moddiscovery.ModInfo;

/**
 * Stand-in for FML's LoadingModList: the mod files found before any mod class is loaded (read by
 * the mixin config plugins at agent time). Filled from the neoforge.mods.toml files on the
 * classpath by standin.ModDiscovery.
 */
public class LoadingModList {
    private static volatile LoadingModList instance;

    private final List<ModFileInfo> files;

    public LoadingModList(List<ModFileInfo> files) {
        this.files = List.copyOf(files);
    }

    public static LoadingModList get() {
        if (instance == null) {
            synchronized (LoadingModList.class) {
                if (instance == null) {
                    instance = new LoadingModList(standin.ModDiscovery.discover());
                }
            }
        }
        return instance;
    }

    public List<ModFileInfo> getModFiles() {
        return files;
    }

    public List<ModInfo> getMods() {
        List<ModInfo> mods = new ArrayList<>();
        for (ModFileInfo file : files) {
            mods.addAll(file.getMods());
        }
        return mods;
    }

    /** The file declaring mod {@code modId}, or null. */
    public ModFileInfo getModFileById(String modId) {
        for (ModFileInfo file : files) {
            for (ModInfo mod : file.getMods()) {
                if (mod.getModId().equals(modId)) {
                    return file;
                }
            }
        }
        return null;
    }
}
