package net.neoforged.fml.loading;

import java.nio.file.Path;
import java.nio.file.Paths;

/** Stand-in for FML's FMLPaths: the game directory and the folders under it (config/, mods/). */
public enum FMLPaths {
    GAMEDIR(""),
    CONFIGDIR("config"),
    MODSDIR("mods");

    private final String relative;
    private Path path;

    FMLPaths(String relative) {
        this.relative = relative;
    }

    /** Points every path at {@code gameDir}; until then they resolve against the working directory. */
    public static void loadAbsolutePaths(Path gameDir) {
        Path root = gameDir.toAbsolutePath().normalize();
        for (FMLPaths p : values()) {
            p.path = p.relative.isEmpty() ? root : root.resolve(p.relative);
        }
    }

    public Path get() {
        if (path == null) {
            loadAbsolutePaths(Paths.get(System.getProperty("standin.gameDir", ".")));
        }
        return path;
    }
}
