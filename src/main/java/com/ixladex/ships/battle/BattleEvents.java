package com.ixladex.ships.battle;

import net.minecraft.server.level.ServerLevel;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.LevelEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Keeps the battle settings I read every tick in sync with their config, and drives the push grid
 * between ticks.
 */
public final class BattleEvents {
    private BattleEvents() {}

    /** Config loads and live edits on the mod bus; ticks, level unloads and server stop on the game bus. */
    public static void register(IEventBus modBus) {
        // Loading covers the first load and Reloading covers edits to the file on disk. Both must
        // refresh, or the fields keep their declared defaults.
        modBus.addListener(BattleEvents::onConfigLoad);
        modBus.addListener(BattleEvents::onConfigReload);
        NeoForge.EVENT_BUS.addListener(BattleEvents::onServerTick);
        NeoForge.EVENT_BUS.addListener(BattleEvents::onLevelUnload);
        NeoForge.EVENT_BUS.addListener(BattleEvents::onServerStopped);
    }

    private static void onConfigLoad(ModConfigEvent.Loading event) {
        // Only this mod's config holds the battle values.
        if ("ixladex_ships".equals(event.getConfig().getModId())) {
            BattleSettings.refresh();
        }
    }

    private static void onConfigReload(ModConfigEvent.Reloading event) {
        if ("ixladex_ships".equals(event.getConfig().getModId())) {
            BattleSettings.refresh(); // apply a live edit on disk
        }
    }

    private static void onServerTick(ServerTickEvent.Post event) {
        // Ticks count only while timing is on, matching the counters the hooks add to, so the
        // per-tick averages divide like by like.
        if (BattleSettings.timing) {
            BattleStats.ticks++;
        }
        // Give the grid's buffers back after a fight, so a quiet server hands its memory back too.
        PushGrid.releaseIfIdle();
    }

    private static void onLevelUnload(LevelEvent.Unload event) {
        if (event.getLevel() instanceof ServerLevel level) {
            // Drops the grid only if it belongs to the unloading level, so a grid for another
            // level survives.
            PushGrid.release(level);
        }
    }

    private static void onServerStopped(ServerStoppedEvent event) {
        // null drops the grid whatever its level. The reset means a later server session starts
        // from zero counters.
        PushGrid.release(null);
        BattleStats.reset();
    }
}
