/*
 * Starts the server host on an empty game folder and checks that the common config was written
 * with its debug, battle and colonies sections and that /crownfallships verbose answers with the
 * log switched off.
 */
package com.ixladex.ships;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.ServerHost;

/** Job 1: the host builds IxladexShips, writes its common config and registers /crownfallships. */
class IxladexShipsStartTest {

    @Test
    void startWritesTheConfigAndRegistersTheCommand(@TempDir Path game) throws Exception {
        ServerHost host = ServerHost.start(game);
        String toml = Files.readString(game.resolve("config/ixladex_ships-common.toml"));
        assertTrue(toml.contains("[debug]") && toml.contains("[battle]") && toml.contains("[colonies]"), toml);
        assertEquals(java.util.List.of("ixladex_ships verbose log is off"), host.command("crownfallships verbose"));
        host.stop();
    }
}
