package com.ixladex.ships.seatrade;

import com.ixladex.ships.IxladexShipsConfig;
import com.ixladex.ships.mixin.seatrade.DockRegistryAccessor;
import com.ixladex.ships.mixin.seatrade.WagonCoachAccessor;
import com.talhanation.smallships.api.ShipBridge;
import com.warborn.caravansconvoys.entity.WagonCoachEntity;
import com.warborn.caravansconvoys.trade.DockRegistry;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Restart policy for the trade run, when enabled in the config. On a
 * server stop every run whose coach is loaded is called off at once; on a
 * start, every run an operating dock still registers is called off when
 * its coach next loads.
 */
public final class RestartRecall {

    private static final Logger LOG = LoggerFactory.getLogger("ixladex_ships/trade");

    /** Coaches whose runs were still under way at the last startup. */
    private static final Set<UUID> PENDING = ConcurrentHashMap.newKeySet();

    private RestartRecall() {}

    public static void onServerStopping(ServerStoppingEvent event) {
        // On stop, only runs whose coach entity is loaded in a level are called off. The rest are
        // left as they are.
        if (!IxladexShipsConfig.cancelTradesOnRestart()) {
            return;
        }
        int called = 0;
        for (ServerLevel level : event.getServer().getAllLevels()) {
            for (DockRegistry.Record record : docks(level).values()) {
                if (record.operating && record.wagonId != null
                        && level.getEntity(record.wagonId) instanceof WagonCoachEntity coach
                        && callOff(level, coach, "server stopping")) {
                    called++;
                }
            }
        }
        if (called > 0) {
            LOG.info("Called off {} trade run(s) as the server stopped", called);
        }
        // Nothing pending outlives a stop. The next start rebuilds the set from the registries.
        PENDING.clear();
    }

    public static void onServerStarted(ServerStartedEvent event) {
        // Cleared before the config check, so turning the option off also drops anything pending.
        PENDING.clear();
        if (!IxladexShipsConfig.cancelTradesOnRestart()) {
            return;
        }
        MinecraftServer server = event.getServer();
        for (ServerLevel level : server.getAllLevels()) {
            for (DockRegistry.Record record : docks(level).values()) {
                if (record.operating && record.wagonId != null) {
                    // Queued whether or not the coach is loaded. The call-off happens in
                    // checkPending when the coach loads.
                    PENDING.add(record.wagonId);
                }
            }
        }
        if (!PENDING.isEmpty()) {
            LOG.info("{} trade run(s) were still under way at startup: called off when their coach next loads",
                PENDING.size());
        }
    }

    /** Calls off this coach's run if it was still pending from startup. */
    public static boolean checkPending(WagonCoachEntity coach) {
        // remove() makes this fire at most once per coach per startup. The coach leaves the set
        // even if callOff then declines.
        if (PENDING.isEmpty() || !PENDING.remove(coach.getUUID())) {
            return false;
        }
        return coach.level() instanceof ServerLevel level && callOff(level, coach, "server restarted");
    }

    private static Map<BlockPos, DockRegistry.Record> docks(ServerLevel level) {
        return ((DockRegistryAccessor) DockRegistry.get(level)).ixladex$docks();
    }

    /**
     * Call off a live run and bring its wagon home: a ship is brought back
     * to the dock, a land wagon is parked next to it. Runs in phase 0,
     * derelict runs and runs without a home are left alone.
     */
    static boolean callOff(ServerLevel level, WagonCoachEntity coach, String why) {
        WagonCoachAccessor run = (WagonCoachAccessor) coach;
        if (run.ixladex$phase() == 0 || coach.isDerelict()) {
            return false;
        }
        BlockPos home = coach.home();
        if (home == null) {
            return false;
        }
        Entity wagon = run.ixladex$wagon();
        // Ship or land wagon is decided once, before the call-off. It selects both the guard
        // recall and the return path.
        boolean ship = wagon != null && ShipBridge.isShip(wagon);
        run.ixladex$callOffTrade(level);
        if (!ship) {
            // Guards are only recalled for land wagons.
            run.ixladex$recallGuards(level, home, wagon);
        }
        // With the wagon gone, the run is still reported as called off, but there is no arrival
        // and no message to the owner.
        if (wagon == null) {
            LOG.info("Trade run of {} from {} called off ({}): its wagon is gone, left to C&C",
                coach.getOwner(), home.toShortString(), why);
            return true;
        }
        if (ship) {
            SeaTrade.bringHome(level, coach, wagon, home);
        } else {
            parkWagon(level, coach, run, wagon, home);
        }
        // Arrival is applied only after the wagon is back at the dock.
        run.ixladex$onArrival(level, wagon, home);
        run.ixladex$completeArrival(level);
        LOG.info("Trade run of {} from {} called off ({}): {} back at the dock, cargo returned",
            coach.getOwner(), home.toShortString(), why, ship ? "ship" : "wagon");
        tell(level, coach.getOwner(),
            Component.translatable("message.ixladex_ships.run_called_off", home.toShortString()));
        return true;
    }

    /**
     * Move the wagon to an open spot at the dock (or just above the dock if
     * none is found), along with its horses and the coach when they are not
     * riding anything.
     */
    private static void parkWagon(ServerLevel level, WagonCoachEntity coach,
                                  WagonCoachAccessor run, Entity wagon, BlockPos home) {
        // Without an open spot, the wagon is placed one block above the dock position.
        BlockPos spot = DockRegistryAccessor.ixladex$findOpenSpot(level, home);
        if (spot == null) {
            spot = home.above();
        }
        double x = spot.getX() + 0.5;
        double y = spot.getY();
        double z = spot.getZ() + 0.5;
        wagon.teleportTo(x, y, z);
        for (UUID horse : new UUID[] {run.ixladex$horseLeftId(), run.ixladex$horseRightId()}) {
            Entity e = horse == null ? null : level.getEntity(horse);
            // Horses riding something are not moved.
            if (e != null && e.getVehicle() == null) {
                e.teleportTo(x, y, z);
            }
        }
        if (coach.getVehicle() == null) {
            coach.teleportTo(x, y, z);
        }
    }

    private static void tell(ServerLevel level, UUID player, Component message) {
        // A missing or offline owner only skips the message. The run stays called off.
        if (player == null) {
            return;
        }
        ServerPlayer online = level.getServer().getPlayerList().getPlayer(player);
        if (online != null) {
            online.displayClientMessage(message, false);
        }
    }
}
