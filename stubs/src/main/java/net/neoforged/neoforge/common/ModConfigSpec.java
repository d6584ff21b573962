package net.neoforged.neoforge.common;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.core.file.FileConfig;

import net.neoforged.fml.config.IConfigSpec;

/**
 * Stand-in for NeoForge's ModConfigSpec: a tree of typed values with comments, defaults and
 * ranges, built by {@link Builder}. The values live in a night-config TOML config that the loader
 * (standin.ConfigFiles) hands over; {@link #correct} fills in defaults for missing or invalid
 * entries.
 */
public class ModConfigSpec implements IConfigSpec {
    private final List<ConfigValue<?>> values;
    private final Map<List<String>, String> sectionComments;
    private volatile CommentedConfig data;

    private ModConfigSpec(List<ConfigValue<?>> values, Map<List<String>, String> sectionComments) {
        this.values = values;
        this.sectionComments = sectionComments;
        for (ConfigValue<?> v : values) {
            v.spec = this;
        }
    }

    /** Writes the live values to the file. */
    public void save() {
        // Without a FileConfig this silently does nothing, whereas NeoForge's save throws when no
        // config is loaded.
        if (data instanceof FileConfig file) {
            file.save();
        }
    }

    @Override
    public boolean isEmpty() {
        return values.isEmpty();
    }

    @Override
    public void acceptConfig(CommentedConfig data) {
        this.data = data;
    }

    @Override
    public int correct(CommentedConfig data) {
        int fixed = 0;
        // Keys the spec does not define are left in place here, whereas NeoForge's correct removes
        // them.
        for (ConfigValue<?> v : values) {
            // a plain value where a section belongs is dropped
            for (int i = 1; i < v.path.size(); i++) {
                Object parent = data.get(v.path.subList(0, i));
                if (parent != null && !(parent instanceof Config)) {
                    data.remove(v.path.subList(0, i));
                }
            }
            Object raw = data.get(v.path);
            if (!v.validator.test(raw)) {
                // An out-of-range number is replaced by the default here; NeoForge clamps it to
                // the nearest bound.
                data.set(v.path, v.stored(v.defaultValue));
                fixed++;
            }
            if (v.comment != null) {
                data.setComment(v.path, v.comment);
            }
        }
        for (Map.Entry<List<String>, String> e : sectionComments.entrySet()) {
            if (data.get(e.getKey()) instanceof Config) {
                data.setComment(e.getKey(), e.getValue());
            }
        }
        return fixed;
    }

    CommentedConfig loaded() {
        CommentedConfig d = data;
        if (d == null) {
            throw new IllegalStateException("Cannot get config value before config is loaded");
        }
        return d;
    }

    /** Builds a spec: comment/push/pop/define calls in file order, then {@link #build()}. */
    public static class Builder {
        private final List<String> current = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private final Map<List<String>, String> sectionComments = new LinkedHashMap<>();
        private String comment;

        public Builder comment(String... lines) {
            comment = String.join("\n", lines);
            return this;
        }

        public Builder push(String path) {
            return push(Arrays.asList(path.split("\\.")));
        }

        public Builder push(List<String> path) {
            current.addAll(path);
            if (comment != null) {
                sectionComments.put(List.copyOf(current), comment);
                comment = null;
            }
            return this;
        }

        public Builder pop() {
            return pop(1);
        }

        public Builder pop(int count) {
            if (count > current.size()) {
                throw new IllegalArgumentException("Attempted to pop " + count + " sections, only " + current.size() + " open");
            }
            for (int i = 0; i < count; i++) {
                current.remove(current.size() - 1);
            }
            return this;
        }

        private <V extends ConfigValue<?>> V add(V value, String note) {
            if (note != null) {
                value.comment = value.comment == null ? note : value.comment + "\n" + note;
            }
            values.add(value);
            return value;
        }

        private List<String> path(String name) {
            List<String> p = new ArrayList<>(current);
            p.addAll(Arrays.asList(name.split("\\.")));
            return List.copyOf(p);
        }

        private String takeComment() {
            String c = comment;
            comment = null;
            return c;
        }

        public <T> ConfigValue<T> define(String name, T defaultValue) {
            Class<?> type = defaultValue.getClass();
            return define(name, defaultValue, type::isInstance);
        }

        public <T> ConfigValue<T> define(String name, T defaultValue, Predicate<Object> validator) {
            return add(new ConfigValue<>(path(name), takeComment(), defaultValue, validator), null);
        }

        public BooleanValue define(String name, boolean defaultValue) {
            return add(new BooleanValue(path(name), takeComment(), defaultValue), null);
        }

        public IntValue defineInRange(String name, int defaultValue, int min, int max) {
            Predicate<Object> valid = o -> (o instanceof Integer || o instanceof Long)
                    && ((Number) o).longValue() >= min && ((Number) o).longValue() <= max;
            return add(new IntValue(path(name), takeComment(), defaultValue, valid), "Range: " + min + " ~ " + max);
        }

        public DoubleValue defineInRange(String name, double defaultValue, double min, double max) {
            Predicate<Object> valid = o -> o instanceof Number n && n.doubleValue() >= min && n.doubleValue() <= max;
            return add(new DoubleValue(path(name), takeComment(), defaultValue, valid), "Range: " + min + " ~ " + max);
        }

        public <V extends Enum<V>> EnumValue<V> defineEnum(String name, V defaultValue) {
            Class<V> type = defaultValue.getDeclaringClass();
            List<String> names = new ArrayList<>();
            for (V c : type.getEnumConstants()) {
                names.add(c.name());
            }
            Predicate<Object> valid = o -> type.isInstance(o) || (o instanceof String s && names.contains(s));
            return add(new EnumValue<>(path(name), takeComment(), defaultValue, valid, type),
                    "Allowed Values: " + String.join(", ", names));
        }

        public ModConfigSpec build() {
            return new ModConfigSpec(List.copyOf(values), new LinkedHashMap<>(sectionComments));
        }
    }

    /** One value of the spec: reads and writes the loaded config at its path. */
    public static class ConfigValue<T> {
        final List<String> path;
        final T defaultValue;
        final Predicate<Object> validator;
        String comment;
        ModConfigSpec spec;

        ConfigValue(List<String> path, String comment, T defaultValue, Predicate<Object> validator) {
            this.path = path;
            this.comment = comment;
            this.defaultValue = defaultValue;
            this.validator = validator;
        }

        /** The live value; throws IllegalStateException while the config is not loaded. */
        public T get() {
            if (spec == null) {
                throw new IllegalStateException("Cannot get config value before spec is built");
            }
            // Read afresh on every call; NeoForge's ConfigValue caches the value until the config
            // reloads.
            Object raw = spec.loaded().get(path);
            return raw == null || !validator.test(raw) ? defaultValue : convert(raw);
        }

        @SuppressWarnings("unchecked")
        T convert(Object raw) {
            return (T) raw;
        }

        Object stored(Object value) {
            return value instanceof Enum<?> e ? e.name() : value;
        }

        /** Changes the live value; {@link #save()} writes it to the file. */
        public void set(T value) {
            if (spec == null) {
                throw new IllegalStateException("Cannot set config value before spec is built");
            }
            spec.loaded().set(path, stored(value));
        }

        public void save() {
            if (spec != null) {
                spec.save();
            }
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(List<String> path, String comment, boolean defaultValue) {
            super(path, comment, defaultValue, o -> o instanceof Boolean);
        }

        public boolean getAsBoolean() {
            return get();
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(List<String> path, String comment, int defaultValue, Predicate<Object> validator) {
            super(path, comment, defaultValue, validator);
        }

        @Override
        Integer convert(Object raw) {
            return ((Number) raw).intValue();
        }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(List<String> path, String comment, double defaultValue, Predicate<Object> validator) {
            super(path, comment, defaultValue, validator);
        }

        @Override
        Double convert(Object raw) {
            return ((Number) raw).doubleValue();
        }
    }

    public static class EnumValue<T extends Enum<T>> extends ConfigValue<T> {
        private final Class<T> type;

        EnumValue(List<String> path, String comment, T defaultValue, Predicate<Object> validator, Class<T> type) {
            super(path, comment, defaultValue, validator);
            this.type = type;
        }

        @Override
        T convert(Object raw) {
            return type.isInstance(raw) ? type.cast(raw) : Enum.valueOf(type, raw.toString());
        }
    }
}
