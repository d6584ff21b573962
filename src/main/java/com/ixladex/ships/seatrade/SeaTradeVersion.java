package com.ixladex.ships.seatrade;

import java.util.Set;

import net.neoforged.fml.loading.LoadingModList;
import net.neoforged.fml.loading.moddiscovery.ModFileInfo;

/** Detects the installed Caravans & Convoys version and whether sea trade supports it. */
public final class SeaTradeVersion {
    /** Mod id of Caravans & Convoys. */
    public static final String CC_MOD_ID = "caravansconvoys";

    /**
     * Exact Caravans & Convoys versions sea trade has been checked against. Any other
     * version leaves sea trade off.
     */
    public static final Set<String> SUPPORTED = Set.of("1.0.14");

    private SeaTradeVersion() {}

    /**
     * The installed Caravans & Convoys version, or null when the mod is absent or
     * detection fails.
     */
    public static String installed() {
        try {
            LoadingModList list = LoadingModList.get();
            if (list == null) return null;
            ModFileInfo file = list.getModFileById(CC_MOD_ID);
            if (file == null || file.getMods().isEmpty()) return null;
            // Only the first mod in the file is read.
            return file.getMods().get(0).getVersion().toString();
        } catch (Throwable t) {
            // Any detection failure counts as not installed.
            return null;
        }
    }

    /** Whether the installed version is a supported one. */
    public static boolean active() {
        // Recomputed on each call, using the same rule as the mixin plugin's onLoad.
        String version = installed();
        return version != null && SUPPORTED.contains(version);
    }
}
