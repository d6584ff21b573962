package standin;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.electronwill.nightconfig.core.io.WritingMode;
import com.electronwill.nightconfig.toml.TomlFormat;

import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.config.ModConfigEvent;

/**
 * The stand-in host's config files: {@code config/<modid>-<type>.toml} is read (or created),
 * missing or invalid entries are put back to their defaults, the file is written with the spec's
 * sections and comments, and ModConfigEvent.Loading (or Reloading) is posted on the mod's bus.
 */
public final class ConfigFiles {
    private ConfigFiles() {}

    /** Reads the file for the first time (or from a new config folder) and posts Loading. */
    public static void load(ModConfig config) {
        Path file = config.getFullPath();
        try {
            Files.createDirectories(file.getParent());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        CommentedFileConfig data = CommentedFileConfig.builder(file, TomlFormat.instance())
                .sync().preserveInsertionOrder().concurrent().writingMode(WritingMode.REPLACE).build();
        if (Files.exists(file)) {
            data.load();
        }
        config.getSpec().correct(data);
        data.save();
        config.setConfigData(data);
        config.getContainer().getEventBus().post(new ModConfigEvent.Loading(config));
    }

    /** Re-reads an edited file, corrects it (writing it back only if something was fixed) and posts Reloading. */
    public static void reload(ModConfig config) {
        if (!(config.getLoadedConfig() instanceof CommentedFileConfig data)) {
            load(config);
            return;
        }
        data.load();
        if (config.getSpec().correct(data) > 0) {
            data.save();
        }
        config.setConfigData(data);
        config.getContainer().getEventBus().post(new ModConfigEvent.Reloading(config));
    }

    /** Reloads every loaded config of mod {@code modId}. */
    public static void reload(String modId) {
        ModContainer c = ModList.get().getModContainerById(modId).orElseThrow();
        for (ModConfig config : c.getConfigs()) {
            if (config.getLoadedConfig() != null) {
                reload(config);
            }
        }
    }
}
