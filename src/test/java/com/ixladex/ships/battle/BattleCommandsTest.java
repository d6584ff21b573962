package com.ixladex.ships.battle;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;
import java.util.function.Supplier;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.ServerHost;

/** Job 3: /crownfallships battle status, its eight settings and off, typed at the console. */
class BattleCommandsTest {
    @TempDir
    Path game;
    ServerHost host;

    @AfterEach
    void stop() {
        host.stop();
    }

    String run(String args) {
        List<String> out = host.command("crownfallships battle" + args);
        assertEquals(1, out.size(), out.toString());
        return out.get(0);
    }

    String toml() throws Exception {
        return Files.readString(game.resolve("config/ixladex_ships-common.toml"));
    }

    @Test
    void statusShowsTheVersionLockHooksSettingsAndTimingThenResets() {
        host = ServerHost.start(game);
        UUID owner = UUID.randomUUID();
        for (int i = 0; i < 3; i++) BattleHooksTest.unit(host.server.overworld(), owner, i * 0.5, 0);
        host.join("StatusViewer", 0, 64, 20);
        String status = run("");
        assertTrue(status.startsWith("Ixladex battle changes. HYW 0.8.0, version lock ok\nHooks: push applied, sight applied,"
                + " sync applied, tracking applied"), status);
        assertTrue(status.contains("\nfastPush false, softAllyPush false, sightCacheTicks 1, farSyncMultiplier 1,"
                + " farSyncDistance 48, unitTrackingRange 0 (RTS players only), timing false\nTiming is off."), status);
        run(" fastPush true");
        run(" timing true");
        host.tick(20);
        status = run("");
        assertTrue(status.contains("\nTiming over 20 ticks: HYW unit pushing ") && status.contains(
                " ms/tick (grid lookup), 3 units/tick, ") && status.endsWith(". Counters reset now."), status);
        assertTrue(run("").endsWith("\nTiming: no ticks measured yet."));
    }

    @Test
    void eachSettingIsSetWithinItsRangeSavedAndLiveAndOffResetsTheTuning() throws Exception {
        host = ServerHost.start(game);
        // A hook counts as applied once its class has loaded: a tracked unit loads all four.
        BattleHooksTest.unit(host.server.overworld(), null, 0, 0);
        Object[][] settings = {
                {"fastPush", "true", "maybe", (Supplier<Object>) () -> BattleSettings.fastPush},
                {"softAllyPush", "true", "1", (Supplier<Object>) () -> BattleSettings.softAllyPush},
                {"timing", "true", "on", (Supplier<Object>) () -> BattleSettings.timing},
                {"unitTrackingRtsOnly", "false", "no", (Supplier<Object>) () -> BattleSettings.unitTrackingRtsOnly},
                {"sightCacheTicks", "10", "11", (Supplier<Object>) () -> BattleSettings.sightCacheTicks},
                {"farSyncMultiplier", "4", "5", (Supplier<Object>) () -> BattleSettings.farSyncMultiplier},
                {"farSyncDistance", "16", "15", (Supplier<Object>) () -> (int) Math.sqrt(BattleSettings.farSyncDistanceSqr)},
                {"unitTrackingRange", "512", "513", (Supplier<Object>) () -> BattleSettings.unitTrackingRange},
        };
        for (Object[] s : settings) {
            Supplier<?> live = (Supplier<?>) s[3];
            String was = String.valueOf(live.get());
            String refused = run(" " + s[0] + " " + s[2]);
            assertTrue(refused.startsWith("Integer must not be") || refused.startsWith("Invalid boolean"), refused);
            assertEquals(was, String.valueOf(live.get()));
            assertEquals("battle " + s[0] + " = " + s[1], run(" " + s[0] + " " + s[1]));
            assertEquals(s[1], String.valueOf(live.get()));
            assertTrue(toml().contains(s[0] + " = " + s[1]), s[0] + " saved");
        }
        assertEquals("Battle changes all off: HYW units run as vanilla", run(" off"));
        assertEquals(List.of(false, false, 1, 1, 0, true, false, 16), List.of(BattleSettings.fastPush,
                BattleSettings.softAllyPush, BattleSettings.sightCacheTicks, BattleSettings.farSyncMultiplier,
                BattleSettings.unitTrackingRange, BattleSettings.timing, BattleSettings.unitTrackingRtsOnly,
                (int) Math.sqrt(BattleSettings.farSyncDistanceSqr)));
        assertTrue(toml().contains("fastPush = false") && toml().contains("unitTrackingRange = 0"));
    }

    @Test
    void aSettingWhoseHookIsNotAppliedIsWarned() {
        host = ServerHost.start(game);
        BattleHooksTest.unit(host.server.overworld(), null, 0, 0);
        assertEquals("battle unitTrackingRange = 240", run(" unitTrackingRange 240"));
        BattleMixinPlugin.APPLIED.remove("BattleTrackMixin");
        try {
            assertEquals("battle unitTrackingRtsOnly = false  (WARNING: its hook is not applied on this server, so this"
                    + " does nothing. See /crownfallships battle)", run(" unitTrackingRtsOnly false"));
            assertTrue(run("").contains(", tracking NOT applied"));
        } finally {
            BattleMixinPlugin.APPLIED.add("BattleTrackMixin");
        }
    }
}
