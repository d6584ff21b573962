package net.minecraft.core;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/** Stand-in for Minecraft's Registry: ids to values and back, with an optional default value. */
public class Registry<T> implements Iterable<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<ResourceLocation, T> byId = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> byValue = new LinkedHashMap<>();
    private final Map<T, Integer> ids = new LinkedHashMap<>();
    private final Supplier<T> defaultValue;

    public Registry(ResourceKey<? extends Registry<T>> key, Supplier<T> defaultValue) {
        this.key = key;
        this.defaultValue = defaultValue;
    }

    /**
     * Registering an id again overwrites its entry here and keeps the value's first numeric id;
     * Minecraft's registries throw on a duplicate key.
     */
    public static <V, T extends V> T register(Registry<V> registry, ResourceLocation id, T value) {
        registry.byId.put(id, value);
        registry.byValue.put(value, id);
        registry.ids.putIfAbsent(value, registry.ids.size());
        return value;
    }

    public T get(ResourceLocation id) {
        T v = id == null ? null : byId.get(id);
        return v != null || defaultValue == null ? v : defaultValue.get();
    }

    public ResourceLocation getKey(T value) { return byValue.get(value); }
    public int getId(T value) { return ids.getOrDefault(value, -1); }
    public Set<ResourceLocation> keySet() { return byId.keySet(); }

    @Override
    public Iterator<T> iterator() { return byId.values().iterator(); }
}
