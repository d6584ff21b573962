package com.ixladex.ships;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The mixin plugins decide at premain from the mod list and the kill file, so each case runs the
 * agent in a child JVM: battle hooks only on HYW 0.8.0 without config/ixladex_battle.off, sea trade
 * only on Caravans & Convoys 1.0.14.
 */
class MixinPluginsTest {

    @Test
    void pluginsApplyTheirMixinsOnlyOnCheckedVersionsAndWithoutTheKillFile(@TempDir Path game) throws Exception {
        assertProbe(game, "battle=[BattlePushMixin, BattleSightMixin, BattleSyncMixin, BattleTrackMixin] seatrade=true");
        assertProbe(game, "battle=[] seatrade=false",
                "-Dstandin.mods.version.hundred_years_war=0.9.0", "-Dstandin.mods.version.caravansconvoys=1.0.15");
        // A later patch whose version begins with a listed one (0.7.1) is not a checked version.
        assertProbe(game, "battle=[] seatrade=true", "-Dstandin.mods.version.hundred_years_war=0.7.10");
        Files.createDirectories(game.resolve("config"));
        Files.createFile(game.resolve("config/ixladex_battle.off"));
        assertProbe(game, "battle=[] seatrade=true");
    }

    /** Runs MixinPluginsProbe in a child JVM with the given settings. */
    private static void assertProbe(Path game, String expected, String... settings) throws Exception {
        String out = ChildJvm.run(MixinPluginsProbe.class, game, List.of(settings));
        assertTrue(out.contains("probe " + expected + "\n"), out);
    }
}
