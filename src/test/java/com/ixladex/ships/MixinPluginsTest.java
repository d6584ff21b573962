package com.ixladex.ships;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.management.ManagementFactory;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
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
        Files.createDirectories(game.resolve("config"));
        Files.createFile(game.resolve("config/ixladex_battle.off"));
        assertProbe(game, "battle=[] seatrade=true");
    }

    /** Runs MixinPluginsProbe under this JVM's agent and classpath with the given settings. */
    private static void assertProbe(Path game, String expected, String... settings) throws Exception {
        List<String> cmd = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString()));
        for (String arg : ManagementFactory.getRuntimeMXBean().getInputArguments()) {
            if (arg.startsWith("-javaagent:")) cmd.add(arg);
        }
        cmd.addAll(List.of("-Dstandin.side=SERVER", "-Dstandin.gameDir=" + game));
        cmd.addAll(List.of(settings));
        cmd.addAll(List.of("-cp", System.getProperty("java.class.path"), MixinPluginsProbe.class.getName()));
        Process child = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String out = new String(child.getInputStream().readAllBytes());
        assertEquals(0, child.waitFor(), out);
        assertTrue(out.contains("probe " + expected + "\n"), out);
    }
}
