package net.minecraft.world.level.storage;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.NbtIo;
import net.minecraft.world.level.saveddata.SavedData;

/** Stand-in for Minecraft's DimensionDataStorage: saved data by name, as data/<name>.dat files. */
public class DimensionDataStorage {
    private final Map<String, SavedData> cache = new LinkedHashMap<>();
    private final Path dataFolder;
    private final HolderLookup.Provider registries;

    public DimensionDataStorage(Path dataFolder, HolderLookup.Provider registries) {
        this.dataFolder = dataFolder;
        this.registries = registries;
    }

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T computeIfAbsent(SavedData.Factory<T> factory, String name) {
        T data = get(factory, name);
        if (data == null) {
            data = factory.constructor().get();
            cache.put(name, data);
        }
        return data;
    }

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T get(SavedData.Factory<T> factory, String name) {
        SavedData d = cache.get(name);
        if (d != null) return (T) d;
        Path file = file(name);
        if (!Files.exists(file)) return null;
        try {
            // The factory's data fix type is ignored, so stored data is never upgraded, and a read
            // error throws, while Minecraft logs it and returns null.
            T data = factory.deserializer().apply(NbtIo.readCompressed(file).getCompound("data"), registries);
            cache.put(name, data);
            return data;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void save() {
        cache.forEach((name, data) -> data.save(file(name), registries));
    }

    private Path file(String name) { return dataFolder.resolve(name + ".dat"); }
}
