package net.neoforged.fml;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.neoforged.fml.loading.LoadingModList;
import net.neoforged.fml.loading.moddiscovery.ModInfo;

/** Stand-in for FML's ModList: the loaded mods, one container each, built from LoadingModList. */
public class ModList {
    private static volatile ModList instance;

    private final Map<String, ModContainer> containers = new LinkedHashMap<>();

    private ModList(LoadingModList loading) {
        for (ModInfo info : loading.getMods()) {
            containers.put(info.getModId(), new ModContainer(info));
        }
    }

    /**
     * Builds the list on first call, while FML's get returns whatever the loader set, which can be
     * null.
     */
    public static ModList get() {
        if (instance == null) {
            synchronized (ModList.class) {
                if (instance == null) {
                    instance = new ModList(LoadingModList.get());
                }
            }
        }
        return instance;
    }

    public boolean isLoaded(String modId) {
        return containers.containsKey(modId);
    }

    public Optional<? extends ModContainer> getModContainerById(String modId) {
        return Optional.ofNullable(containers.get(modId));
    }

    public List<ModContainer> getContainers() {
        return new ArrayList<>(containers.values());
    }

    public int size() {
        return containers.size();
    }
}
