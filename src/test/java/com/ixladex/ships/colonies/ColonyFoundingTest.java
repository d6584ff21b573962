/*
 * Plays MineColonies colony founding through its server messages. Right-clicking a Town Hall sends
 * a colony info request, and pressing Create sends a create message; the test reads back the reply
 * window or the player's last chat line. The first colony is free and each further one costs twice
 * the last in Town Hall items, counting ones in the crafting grid and waived in creative. Only
 * colonies this mod recorded and the player still owns raise the price, and founding is refused
 * when multiple colonies are turned off. A second test checks the owned count and the doubling up
 * to a cap at Long.MAX_VALUE.
 */
package com.ixladex.ships.colonies;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixladex.ships.IxladexShipsConfig;
import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.colony.IColonyManager;
import com.minecolonies.core.MineColonies;
import com.minecolonies.core.network.messages.server.CreateColonyMessage;
import com.minecolonies.core.network.messages.server.GetColonyInfoMessage;

import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.ServerHost;

/** Job 15: further MineColonies colonies, each costing twice the last in Town Halls. */
class ColonyFoundingTest {

    @Test
    void furtherColoniesArePaidInTownHallsAndRecorded(@TempDir Path game) {
        ServerHost host = ServerHost.start(game);
        ServerPlayer ada = host.join("Ada", 0, 64, 0);
        // The first ask opens the founding window, and c0 is founded with no Town Halls carried,
        // so the first colony costs nothing.
        assertEquals(GetColonyInfoMessage.FOUNDING_WINDOW, ask(ada, 0));
        assertEquals("Colony c0 founded.", found(ada, 0));
        assertEquals(GetColonyInfoMessage.FOUNDING_WINDOW, ask(ada, 1));
        assertTrue(last(ada).contains("your 2nd colony costs 2 Town Halls"), last(ada));
        // One carried Town Hall is enough for the second colony's price of 2, and founding uses it
        // up, leaving 0.
        give(ada, 1);
        assertEquals("Colony c1 founded.", found(ada, 1));
        assertEquals(0, ColonyFounding.townHallsCarried(ada));
        give(ada, 2);
        ask(ada, 2);
        // With 2 carried, the reply still asks for 1 more toward the 4, and Create is refused with
        // the already-own-a-colony text.
        assertTrue(last(ada).contains("costs 4 Town Halls") && last(ada).endsWith("until you have 1 more."), last(ada));
        assertEquals("Founding failed: you already own a colony.", found(ada, 2));
        // A Town Hall in the player's crafting grid covers the shortfall and is used up along with
        // the carried ones.
        ada.inventoryMenu.getCraftSlots().setItem(0, new ItemStack(ColonyFounding.townHallItem()));
        assertEquals("Colony c2 founded.", found(ada, 2));
        assertEquals(0, ColonyFounding.townHallsCarried(ada));
        give(ada, 2);
        // In creative the colony is founded and both carried Town Halls are kept.
        ada.setGameMode(GameType.CREATIVE);
        assertEquals("Colony c3 founded.", found(ada, 3));
        assertEquals(2, ColonyFounding.townHallsCarried(ada));
        ada.setGameMode(GameType.SURVIVAL);
        ServerPlayer bob = host.join("Bob", 0, 64, 0);
        found(bob, 9);
        // A colony founded by the second player and handed over is owned but not recorded as
        // founded by the first player, so the 5th still costs 2^4 = 16, not 32.
        IColonyManager.getInstance().getIColonyByOwner(bob.level(), bob).getPermissions().setOwner(ada.getUUID());
        ask(ada, 4);
        assertTrue(last(ada).contains("your 5th colony costs 16 Town Halls"), last(ada));
        host.stop();

        // Restarting on the same game directory shows the founded record is kept: the price is
        // still 16.
        host = ServerHost.start(game);
        ada = host.join("Ada", 0, 64, 0);
        ask(ada, 4);
        assertTrue(last(ada).contains("your 5th colony costs 16 Town Halls"), last(ada));
        // With multiple colonies turned off, the ask gets the delete or abandon prompt and Create
        // is refused without taking any of the 64 carried. The finally block turns the option back
        // on for other tests.
        IxladexShipsConfig.MULTIPLE_COLONIES.set(false);
        try {
            give(ada, 64);
            assertEquals(GetColonyInfoMessage.DELETE_ABANDON_PROMPT, ask(ada, 4));
            assertEquals("Founding failed: you already own a colony.", found(ada, 4));
            assertEquals(64, ColonyFounding.townHallsCarried(ada));
        } finally {
            IxladexShipsConfig.MULTIPLE_COLONIES.set(true);
            host.stop();
        }
    }

    @Test
    void priceCountsRecordedOwnedColoniesDoublesAndCaps(@TempDir Path game) {
        ServerHost host = ServerHost.start(game);
        ServerPlayer ada = host.join("Ada", 0, 64, 0);
        IColonyManager colonies = IColonyManager.getInstance();
        IColony[] made = new IColony[3];
        for (int i = 0; i < 3; i++) made[i] = colonies.createColony(host.server.overworld(), pos(i), ada, "old", "pack");
        // Three owned colonies that are not recorded count as 1. Recording two raises the count to
        // 2, disowning one recorded colony drops it to 1, and owning none gives 0.
        assertEquals(1, ColonyFounding.foundedAndOwned(ada));
        ColonyFounding.recordFounded(ada, made[0]);
        ColonyFounding.recordFounded(ada, made[1]);
        assertEquals(2, ColonyFounding.foundedAndOwned(ada));
        made[1].getPermissions().setOwner(null);
        assertEquals(1, ColonyFounding.foundedAndOwned(ada));
        made[0].getPermissions().setOwner(null);
        made[2].getPermissions().setOwner(null);
        assertEquals(0, ColonyFounding.foundedAndOwned(ada));
        String said = "";
        // Indices 3 to 25 record 23 colonies. After each one, tellPrice quotes the next, so the
        // replies run from the 2nd colony to the 24th.
        for (int i = 3; i < 26; i++) {
            ColonyFounding.recordFounded(ada, colonies.createColony(host.server.overworld(), pos(i), ada, "new", "pack"));
            ColonyFounding.tellPrice(ada);
            said += last(ada) + "\n";
        }
        // These checks cover ordinal suffixes in the teens and twenties as well as the doubling:
        // the nth colony costs 2^(n-1), so the 21st costs 2^20 = 1048576.
        for (String s : new String[] {"2nd colony costs 2 ", "3rd colony costs 4 ", "4th colony costs 8 ", "11th colony costs 1024 ",
                "12th colony costs 2048 ", "13th colony costs 4096 ", "21st colony costs 1048576 ", "22nd", "23rd"}) {
            assertTrue(said.contains("your " + s), s);
        }
        // price(61) is 1 << 61, and from 62 the price is capped at Long.MAX_VALUE.
        assertEquals(1L << 61, ColonyFounding.price(61));
        assertEquals(Long.MAX_VALUE, ColonyFounding.price(62));
        host.stop();
    }

    private static BlockPos pos(int i) {
        return new BlockPos(i * 1000, 64, 0);
    }

    private static IPayloadContext from(ServerPlayer player) {
        // Runs queued work at once on the calling thread, so a message's effects can be seen as
        // soon as onExecute returns.
        return new IPayloadContext() {
            public ServerPlayer player() { return player; }
            public CompletableFuture<Void> enqueueWork(Runnable task) { task.run(); return CompletableFuture.completedFuture(null); }
        };
    }

    /** The player right-clicks the Town Hall placed at pos(i); returns the window sent back. */
    private static String ask(ServerPlayer player, int i) {
        // The Town Hall block is placed again on every call, so the message always finds one at
        // the position.
        player.serverLevel().setBlockAndUpdate(pos(i), MineColonies.blockHutTownHall.defaultBlockState());
        GetColonyInfoMessage message = new GetColonyInfoMessage(pos(i));
        message.onExecute(from(player), player);
        return message.reply();
    }

    /** The player presses Create in the founding window for pos(i); returns the last thing said. */
    private static String found(ServerPlayer player, int i) {
        player.serverLevel().setBlockAndUpdate(pos(i), MineColonies.blockHutTownHall.defaultBlockState());
        // Names the colony c plus the index, which is the name the founded reply echoes.
        new CreateColonyMessage(pos(i), true, "c" + i, "pack", "path").onExecute(from(player), player);
        return last(player);
    }

    private static void give(ServerPlayer player, int n) {
        player.getInventory().add(new ItemStack(ColonyFounding.townHallItem(), n));
    }

    private static String last(ServerPlayer player) {
        // The newest chat line as plain text. It fails if the player has received no message yet.
        return player.messages.get(player.messages.size() - 1).getString();
    }
}
