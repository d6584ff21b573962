/*
 * Subscribes the sea-trade server tick, start and stop handlers, and RestartRecall's stopping and
 * start handlers, to the NeoForge game event bus.
 */
package com.ixladex.ships.seatrade;

import net.neoforged.neoforge.common.NeoForge;

/** Registers the sea-trade event listeners on the NeoForge bus. */
public final class SeaTradeBootstrap {
    private SeaTradeBootstrap() {}

    /**
     * Call once during mod setup, because each addListener call subscribes one more listener.
     */
    public static void register() {
        NeoForge.EVENT_BUS.addListener(SeaTrade::onServerTick);
        NeoForge.EVENT_BUS.addListener(SeaTrade::onServerStarted);
        NeoForge.EVENT_BUS.addListener(SeaTrade::onServerStopped);
        NeoForge.EVENT_BUS.addListener(RestartRecall::onServerStopping);
        NeoForge.EVENT_BUS.addListener(RestartRecall::onServerStarted);
    }
}
