package com.ixladex.ships;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixladex.ships.battle.BattleHooksTest;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.ServerHost;
import ydmsama.hundred_years_war.main.network.packets.MoveCommandPacket;
import ydmsama.hundred_years_war.main.selection.SelectionSystem;

/** Job 2: /crownfallships verbose, and the level 2 permission every subcommand needs. */
class IxladexShipsCommandsTest {

    /** The server log (slf4j-simple writes to stderr) while the player orders his unit aboard the ship. */
    static String logOfBoarding(ServerPlayer player, Entity ship) {
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setErr(new PrintStream(log, true));
        try {
            Vec3 click = ship.position().add(0, 0.5, 0);
            MoveCommandPacket.handlePacket(player, new MoveCommandPacket(
                    new BlockHitResult(click, Direction.UP, BlockPos.containing(click), false), false, false));
        } finally {
            System.setErr(err);
        }
        return log.toString();
    }

    @Test
    void verboseShowsSetsAndSavesTheNavalLogSwitch(@TempDir Path game) throws Exception {
        ServerHost host = ServerHost.start(game);
        ServerPlayer player = host.join("VerboseCaptain", 0, 64, 0);
        Entity ship = BattleHooksTest.spawn(BattleHooksTest.SHIP, host.server.overworld(), 10, 0);
        SelectionSystem.getSelection(player).getEntities()
                .add(BattleHooksTest.unit(host.server.overworld(), player.getUUID(), 3, 0));
        Path toml = game.resolve("config/ixladex_ships-common.toml");
        assertEquals(List.of("ixladex_ships verbose log is off"), host.command("crownfallships verbose"));
        assertFalse(logOfBoarding(player, ship).contains("ixladex_ships/naval"));

        assertEquals(List.of("ixladex_ships verbose log on (server log, ixladex_ships/naval)"),
                host.command("crownfallships verbose true"));
        assertEquals(List.of("ixladex_ships verbose log is on"), host.command("crownfallships verbose"));
        assertTrue(Files.readString(toml).contains("verbose = true"));
        String log = logOfBoarding(player, ship);
        assertTrue(log.contains("INFO ixladex_ships/naval - [order of " + player.getUUID().toString().substring(0, 8)
                + "] board 1 -> " + ship.getUUID()), log);

        assertEquals(List.of("ixladex_ships verbose log off"), host.command("crownfallships verbose false"));
        assertTrue(Files.readString(toml).contains("verbose = false"));
        assertFalse(logOfBoarding(player, ship).contains("ixladex_ships/naval"));
        SelectionSystem.getSelection(player).getEntities().clear();
        host.stop();
    }

    @Test
    void aPlayerBelowPermissionLevelTwoIsRefused(@TempDir Path game) {
        ServerHost host = ServerHost.start(game);
        ServerPlayer player = host.join("Deckhand", 0, 64, 0);
        for (String line : List.of("crownfallships verbose true", "crownfallships battle fastPush true")) {
            host.server.getCommands().performPrefixedCommand(player.createCommandSourceStack(), line);
            assertEquals("Unknown or incomplete command: " + line, player.messages.get(player.messages.size() - 1).getString());
        }
        assertFalse(IxladexShipsConfig.verbose());
        assertFalse(IxladexShipsConfig.BATTLE_FAST_PUSH.get());
        player.setPermissionLevel(2);
        host.server.getCommands().performPrefixedCommand(player.createCommandSourceStack(), "crownfallships verbose");
        assertEquals("ixladex_ships verbose log is off", player.messages.get(player.messages.size() - 1).getString());
        host.stop();
    }
}
