package standin;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;

import net.neoforged.fml.loading.moddiscovery.ModFileInfo;
import net.neoforged.fml.loading.moddiscovery.ModInfo;

/**
 * The stand-in host's mod discovery: reads every {@code META-INF/neoforge.mods.toml} on the
 * classpath (mod ids, versions, enum extension files, mixin configs). System properties, read
 * whenever the list is first built (premain under the agent): {@code standin.mods.skip} (comma
 * separated ids left out) and {@code standin.mods.version.<id>} (version override).
 */
public final class ModDiscovery {
    public static final String MODS_TOML = "META-INF/neoforge.mods.toml";

    private ModDiscovery() {}

    public static List<ModFileInfo> discover() {
        Set<String> skip = new HashSet<>();
        for (String id : System.getProperty("standin.mods.skip", "").split(",")) {
            if (!id.isBlank()) {
                skip.add(id.trim());
            }
        }
        List<ModFileInfo> files = new ArrayList<>();
        try {
            for (URL url : Collections.list(ClassLoader.getSystemClassLoader().getResources(MODS_TOML))) {
                for (ModFileInfo file : read(url, skip)) {
                    if (!file.getMods().isEmpty()) {
                        files.add(file);
                    }
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read " + MODS_TOML, e);
        }
        return files;
    }

    /**
     * The mod files of one toml: one, or one per mod when the toml sets
     * {@code standinFilePerMod = true} (the stand-in outside mods, which are separate jars in a game).
     */
    private static List<ModFileInfo> read(URL url, Set<String> skip) throws IOException {
        Path root = rootOf(url);
        Config toml;
        try (Reader r = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
            toml = new TomlParser().parse(r);
        }
        boolean perMod = toml.getOrElse("standinFilePerMod", false);
        List<ModFileInfo> files = new ArrayList<>();
        ModFileInfo file = new ModFileInfo(root);
        files.add(file);
        List<Config> mods = toml.getOrElse("mods", List.of());
        for (Config mod : mods) {
            if (perMod && !file.getMods().isEmpty()) {
                file = new ModFileInfo(root);
                files.add(file);
            }
            String id = mod.get("modId");
            if (id == null || skip.contains(id)) {
                continue;
            }
            String version = String.valueOf(mod.getOrElse("version", "1"));
            if (version.startsWith("${")) {
                version = jarVersion(root);
            }
            version = System.getProperty("standin.mods.version." + id, version);
            file.getMods().add(new ModInfo(file, id, version, mod.getOrElse("displayName", id),
                    mod.get("enumExtensions")));
        }
        List<Config> mixins = toml.getOrElse("mixins", List.of());
        for (Config mixin : mixins) {
            if (mixin.get("config") != null && !file.getMods().isEmpty()) {
                file.getMixinConfigs().add(mixin.get("config"));
            }
        }
        return files;
    }

    /** The jar file or folder the resource comes from. */
    static Path rootOf(URL url) throws IOException {
        try {
            if ("jar".equals(url.getProtocol())) {
                return Paths.get(((JarURLConnection) url.openConnection()).getJarFileURL().toURI());
            }
            Path p = Paths.get(url.toURI());
            return p.getParent().getParent(); // <root>/META-INF/neoforge.mods.toml
        } catch (URISyntaxException e) {
            throw new IOException(e);
        }
    }

    /** Implementation-Version of a jar's manifest ("${file.jarVersion}"), else 0.0NONE. */
    private static String jarVersion(Path root) {
        if (root.toString().endsWith(".jar")) {
            try (JarFile jar = new JarFile(root.toFile())) {
                Manifest m = jar.getManifest();
                String v = m == null ? null : m.getMainAttributes().getValue("Implementation-Version");
                if (v != null) {
                    return v;
                }
            } catch (IOException ignored) {
                // no manifest version
            }
        }
        return "0.0NONE";
    }

    /** Reads a resource next to a mods.toml (its own classpath entry first). */
    static InputStream open(Path root, String resource) throws IOException {
        if (root.toString().endsWith(".jar")) {
            JarFile jar = new JarFile(root.toFile());
            var entry = jar.getJarEntry(resource);
            if (entry == null) {
                jar.close();
                throw new IOException(resource + " not in " + root);
            }
            InputStream in = jar.getInputStream(entry);
            return new java.io.FilterInputStream(in) {
                @Override
                public void close() throws IOException {
                    super.close();
                    jar.close();
                }
            };
        }
        return java.nio.file.Files.newInputStream(root.resolve(resource));
    }
}
