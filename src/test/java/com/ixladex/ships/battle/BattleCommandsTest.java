/*
 * Sends the battle console command to a started server and reads back its one-line replies. It
 * covers the status report (version lock, the four hook states, current settings and timing
 * figures), each setting accepted in range, refused out of range and written to the common TOML
 * config, and off, which resets the tuning. Each test gets a fresh server in a temporary game
 * directory, started before it and stopped after it.
 */
package com.ixladex.ships.battle;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.ServerHost;

/** Job 3: /crownfallships battle status, its eight settings and off, typed at the console. */
class BattleCommandsTest {
    @TempDir
    Path game;
    ServerHost host;

    /** Three touching units; they load the classes all four hooks target. */
    @BeforeEach
    void start() {
        host = ServerHost.start(game);
        // The units sit at x 0, 0.5 and 1 with no owner, and the timing line later reports exactly
        // these 3 units per tick.
        for (int i = 0; i < 3; i++) BattleHooksTest.unit(host.server.overworld(), null, i * 0.5, 0);
    }

    @AfterEach
    void stop() {
        host.stop();
    }

    /**
     * Every battle reply must be a single line, and the failure message prints the whole reply
     * list if a command says more or nothing. args must start with a space, or be empty to get the
     * status report.
     */
    String run(String args) {
        List<String> out = host.command("crownfallships battle" + args);
        assertEquals(1, out.size(), out.toString());
        return out.get(0);
    }

    String toml() throws Exception {
        return Files.readString(game.resolve("config/ixladex_ships-common.toml"));
    }

    @Test
    void statusShowsVersionLockHooksSettingsAndTiming() {
        String status = run("");
        assertTrue(status.startsWith("Ixladex battle changes. HYW 0.8.0, version lock ok\nHooks: push applied, sight applied,"
                + " sync applied, tracking applied") && status.contains("\nfastPush false, softAllyPush false, sightCacheTicks 1,"
                + " farSyncMultiplier 1, farSyncDistance 48, unitTrackingRange 0 (RTS players only), timing false\nTiming is off."));
        run(" timing true");
        // Measures twice: first with the vanilla neighbour lookup, then with the grid lookup,
        // because fastPush is switched on at the end of the first pass. Each status read resets
        // the counters, so the final read, with no ticks since, reports nothing measured.
        for (String lookup : new String[] {"vanilla", "grid"}) {
            host.tick(20);
            status = run("");
            assertTrue(status.contains("\nTiming over 20 ticks: HYW unit pushing ") && status.contains(" ms/tick (" + lookup
                    + " lookup), 3 units/tick, ") && status.endsWith(". Counters reset now."), status);
            run(" fastPush true");
        }
        assertTrue(run("").endsWith("\nTiming: no ticks measured yet."));
    }

    @Test
    void settingsAreSetInRangeSavedAndLiveOffResetsTuningUnappliedHookWarns() throws Exception {
        // Each row holds a name, an accepted value at the edge of its range, and a rejected value:
        // either a non-boolean word or an integer one past the limit, such as 513 when 512 is
        // accepted.
        String[][] settings = {{"fastPush", "true", "maybe"}, {"softAllyPush", "true", "1"}, {"timing", "true", "on"},
                {"unitTrackingRtsOnly", "false", "no"}, {"sightCacheTicks", "10", "11"}, {"farSyncMultiplier", "4", "5"},
                {"farSyncDistance", "16", "15"}, {"unitTrackingRange", "512", "513"}};
        for (String[] s : settings) {
            assertEquals("battle " + s[0] + " = " + s[1], run(" " + s[0] + " " + s[1]));
            // The rejected value must leave the saved setting alone, which the TOML check just
            // after confirms.
            assertTrue(run(" " + s[0] + " " + s[2]).matches("(Integer must not be|Invalid boolean).*"), s[2]);
            assertTrue(toml().contains(s[0] + " = " + s[1]), s[0] + " saved");
        }
        assertEquals(List.of(true, true, true, false, 10, 4, 16, 512), live());
        assertEquals("Battle changes all off: HYW units run as vanilla", run(" off"));
        // off turns both push switches off and sets the sight cache, far-sync multiplier and
        // tracking range back to 1, 1 and 0. It leaves timing, the RTS-only flag and the far-sync
        // distance as they were set.
        assertEquals(List.of(false, false, true, false, 1, 1, 16, 0), live());
        assertTrue(toml().contains("fastPush = false") && toml().contains("unitTrackingRange = 0"));
        // Removing the mixin name makes the plugin report the tracking hook as unapplied. The
        // finally block puts it back so later tests see all four hooks applied.
        BattleMixinPlugin.APPLIED.remove("BattleTrackMixin");
        try {
            assertEquals("battle unitTrackingRtsOnly = true  (WARNING: its hook is not applied on this server, so this"
                    + " does nothing. See /crownfallships battle)", run(" unitTrackingRtsOnly true"));
            assertTrue(run("").contains(", tracking NOT applied"));
        } finally {
            BattleMixinPlugin.APPLIED.add("BattleTrackMixin");
        }
    }

    /**
     * Reads the live static settings in the same order as the table above. The far-sync distance
     * is held squared, so its root is taken, turning 256 back into 16.
     */
    static List<Object> live() {
        return List.of(BattleSettings.fastPush, BattleSettings.softAllyPush, BattleSettings.timing,
                BattleSettings.unitTrackingRtsOnly, BattleSettings.sightCacheTicks, BattleSettings.farSyncMultiplier,
                (int) Math.sqrt(BattleSettings.farSyncDistanceSqr), BattleSettings.unitTrackingRange);
    }
}

