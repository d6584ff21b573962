/*
 * Keeps Mixin's global properties in a concurrent map keyed by name; a null value removes the key,
 * so lookups then give the default.
 */
package standin;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.spongepowered.asm.service.IGlobalPropertyService;
import org.spongepowered.asm.service.IPropertyKey;

/** The stand-in host's Mixin global property store: a plain map (registered in META-INF/services). */
public class GlobalProperties implements IGlobalPropertyService {
    private final Map<String, Object> values = new ConcurrentHashMap<>();

    record Key(String name) implements IPropertyKey {
    }

    @Override
    public IPropertyKey resolveKey(String name) {
        return new Key(name);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T getProperty(IPropertyKey key) {
        return (T) values.get(((Key) key).name());
    }

    @Override
    public void setProperty(IPropertyKey key, Object value) {
        if (value == null) {
            values.remove(((Key) key).name());
        } else {
            values.put(((Key) key).name(), value);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T getProperty(IPropertyKey key, T defaultValue) {
        return (T) values.getOrDefault(((Key) key).name(), defaultValue);
    }

    @Override
    public String getPropertyString(IPropertyKey key, String defaultValue) {
        Object v = values.get(((Key) key).name());
        return v == null ? defaultValue : v.toString();
    }
}
