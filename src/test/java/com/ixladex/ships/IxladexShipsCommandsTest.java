/*
 * Checks the verbose subcommand of /crownfallships: a player without permission level 2 is told
 * the command is unknown, while at level 2 it reports the naval log switch. Turning the switch on
 * through the host saves verbose = true to the common config and makes a boarding order write an
 * INFO line under ixladex_ships/naval to stderr. Turning it off saves false and silences it again.
 */
package com.ixladex.ships;

import static org.junit.jupiter.api.Assertions.*;

import com.ixladex.ships.battle.BattleHooksTest;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.BlockHitResult;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.ServerHost;
import ydmsama.hundred_years_war.main.network.packets.MoveCommandPacket;
import ydmsama.hundred_years_war.main.selection.SelectionSystem;

/** Job 2: /crownfallships verbose, and the level 2 permission every subcommand needs. */
class IxladexShipsCommandsTest {

    /** The server log (stderr) while the player orders his unit aboard. */
    static String logOfBoarding(ServerPlayer player, Entity ship) {
        // Captures stderr by swapping System.err for a byte buffer around the packet call and then
        // restoring the old stream, so the result holds only what the order printed.
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setErr(new PrintStream(log, true));
        // The move order targets the ship's position through a miss hit result.
        MoveCommandPacket.handlePacket(player, new MoveCommandPacket(
                BlockHitResult.miss(ship.position(), Direction.UP, ship.blockPosition()), false, false));
        System.setErr(err);
        return log.toString();
    }

    @Test
    void verboseShowsSetsAndSavesTheNavalLogSwitchForLevelTwo(@TempDir Path game) throws Exception {
        ServerHost host = ServerHost.start(game);
        ServerPlayer player = host.join("VerboseCaptain", 0, 64, 0);
        Entity ship = BattleHooksTest.spawn(BattleHooksTest.SHIP, host.server.overworld(), 10, 0);
        // A unit owned by the player is put into its HYW selection so the move order has a unit to
        // send aboard.
        SelectionSystem.getSelection(player).getEntities().add(BattleHooksTest.unit(host.server.overworld(), player.getUUID(), 3, 0));
        Path toml = game.resolve("config/ixladex_ships-common.toml");
        // Every subcommand needs permission level 2.
        host.server.getCommands().performPrefixedCommand(player.createCommandSourceStack(), "crownfallships verbose true");
        player.setPermissionLevel(2);
        host.server.getCommands().performPrefixedCommand(player.createCommandSourceStack(), "crownfallships verbose");
        assertEquals(List.of("Unknown or incomplete command: crownfallships verbose true", "ixladex_ships verbose log is off"),
                player.messages.stream().map(m -> m.getString()).toList());
        assertFalse(logOfBoarding(player, ship).contains("ixladex_ships/naval"));
        assertEquals(List.of("ixladex_ships verbose log on (server log, ixladex_ships/naval)"),
                host.command("crownfallships verbose true"));
        assertTrue(Files.readString(toml).contains("verbose = true"));
        String log = logOfBoarding(player, ship);
        // The INFO line must mention boarding towards this ship's UUID.
        assertTrue(log.contains("INFO ixladex_ships/naval - [order of ") && log.contains("board 1 -> " + ship.getUUID()), log);
        assertEquals(List.of("ixladex_ships verbose log off"), host.command("crownfallships verbose false"));
        assertTrue(Files.readString(toml).contains("verbose = false"));
        assertFalse(logOfBoarding(player, ship).contains("ixladex_ships/naval"));
        host.stop();
    }
}
