package com.ixladex.ships.battle;

import java.nio.file.Files;
import java.util.List;

import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.fml.loading.LoadingModList;
import net.neoforged.fml.loading.moddiscovery.ModFileInfo;

/**
 * Reads the installed Hundred Years War version and decides whether the battle hooks should be
 * applied. Every hook is verified against a specific HYW version. A different version
 * deliberately leaves all of them off, so HYW keeps running as vanilla rather than gaining an
 * untested one. An operator can also switch them all off, with no update, by putting a file named
 * by KILL_SWITCH in config/.
 */
public final class BattleVersion {
    public static final String HYW_MOD_ID = "hundred_years_war";

    /** The HYW versions the hooks have been tested against. Only these are applied. */
    public static final List<String> SUPPORTED = List.of("0.7.1", "0.8.0");

    /** Present in config/ to switch off every battle hook, with no update needed. */
    public static final String KILL_SWITCH = "ixladex_battle.off";

    private BattleVersion() {}

    /** The installed HYW version, or null when HYW is not loaded. */
    public static String installed() {
        try {
            LoadingModList list = LoadingModList.get();
            if (list == null) {
                return null;
            }
            ModFileInfo file = list.getModFileById(HYW_MOD_ID);
            if (file == null || file.getMods().isEmpty()) {
                return null;
            }
            // The version of the first mod declared in HYW's file is the one checked.
            return file.getMods().get(0).getVersion().toString();
        } catch (Throwable t) {
            // Any failure reading the mod list counts as not installed, which leaves the hooks
            // off.
            return null;
        }
    }

    /** Whether this version starts with a tested one (0.8.0.4 passes for 0.8.0). */
    public static boolean supported(String version) {
        // A prefix test that ends at a whole number: a string that starts with a listed entry
        // not followed by a digit passes, such as "0.8.0-beta", while "0.8.1" and "0.7.10" fail.
        if (version == null) {
            return false;
        }
        for (String prefix : SUPPORTED) {
            if (version.startsWith(prefix) && (version.length() == prefix.length()
                    || !Character.isDigit(version.charAt(prefix.length())))) {
                return true;
            }
        }
        return false;
    }

    /** Whether the operator has switched the hooks off from config/. */
    public static boolean killSwitch() {
        try {
            // Checked on every call, not cached, so the status reflects the file's current
            // presence.
            return Files.exists(FMLPaths.CONFIGDIR.get().resolve(KILL_SWITCH));
        } catch (Throwable t) {
            return false; // no game directories: there is no kill file
        }
    }

    /** The single condition the hooks apply under; false leaves Hundred Years War on vanilla. */
    public static boolean active() {
        // The kill file is checked before the version, in the same order as the plugin.
        return !killSwitch() && supported(installed());
    }
}
