package net.minecraft.locale;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for Minecraft's Language: translation keys to format strings (filled by whoever loads a lang file). */
public class Language {
    private static Language instance = new Language(new HashMap<>());
    private final Map<String, String> entries;

    public Language(Map<String, String> entries) {
        this.entries = entries;
    }

    public static Language getInstance() { return instance; }
    public static void inject(Language language) { instance = language; }

    public String getOrDefault(String key) { return entries.getOrDefault(key, key); }
}
