package net.minecraft.world.level;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

/** Stand-in for Minecraft's GameRules: named rules with defaults (only the integer rule the hooks read). */
public class GameRules {
    private static final Map<String, Key<?>> KEYS = new LinkedHashMap<>();
    /**
     * Only this one rule is registered here, while Minecraft's GameRules registers many.
     */
    public static final Key<IntegerValue> RULE_MAX_ENTITY_CRAMMING = register("maxEntityCramming", () -> new IntegerValue(24));

    private final Map<Key<?>, Object> rules = new LinkedHashMap<>();

    public GameRules() {
        KEYS.values().forEach(k -> rules.put(k, k.factory.get()));
    }

    private static <T> Key<T> register(String id, Supplier<T> factory) {
        Key<T> k = new Key<>(id, factory);
        KEYS.put(id, k);
        return k;
    }

    @SuppressWarnings("unchecked")
    public <T> T getRule(Key<T> key) { return (T) rules.get(key); }

    public int getInt(Key<IntegerValue> key) { return getRule(key).get(); }

    /** Stand-in for GameRules.Key. */
    public static final class Key<T> {
        private final String id;
        private final Supplier<T> factory;

        Key(String id, Supplier<T> factory) {
            this.id = id;
            this.factory = factory;
        }

        public String getId() { return id; }

        @Override
        public String toString() { return id; }
    }

    /** Stand-in for GameRules.IntegerValue. */
    public static class IntegerValue {
        private int value;

        public IntegerValue(int value) { this.value = value; }
        public int get() { return value; }
        public void set(int v) { value = v; }
    }
}
