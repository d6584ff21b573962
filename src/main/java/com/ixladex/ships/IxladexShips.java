package com.ixladex.ships;

import com.ixladex.ships.battle.BattleEvents;
import com.ixladex.ships.naval.Convoys;
import com.ixladex.ships.naval.NavalCommand;
import com.ixladex.ships.seatrade.SeaTradeBootstrap;
import com.ixladex.ships.seatrade.SeaTradeVersion;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.NeoForge;

/**
 * Ixladex Ships mod entry point: registers the config, the commands and the
 * naval and battle event listeners.
 */
@Mod(IxladexShips.MOD_ID)
public final class IxladexShips {

    public static final String MOD_ID = "ixladex_ships";

    public IxladexShips(IEventBus modBus, ModContainer container) {
        // Registration only queues the COMMON spec, so the values are not yet loaded when this
        // constructor runs. IxladexShipsConfig.verbose() covers that window by returning false.
        container.registerConfig(ModConfig.Type.COMMON, IxladexShipsConfig.SPEC);

        // Server command /crownfallships (level 2).
        NeoForge.EVENT_BUS.addListener(IxladexShipsCommands::register);

        // Naval command listeners.
        NeoForge.EVENT_BUS.addListener(NavalCommand::onServerTick);
        // The join and leave listeners are registered as a pair on the game bus. modBus goes only
        // to BattleEvents.
        NeoForge.EVENT_BUS.addListener(NavalCommand::onEntityJoin);
        NeoForge.EVENT_BUS.addListener(NavalCommand::onEntityLeave);
        NeoForge.EVENT_BUS.addListener(NavalCommand::onServerStopped);

        // Big-battle performance for Hundred Years War units (OFF by default,
        // ixladex_ships.battle).
        BattleEvents.register(modBus);

        // Convoy escort combat.
        Convoys.registerEscortCombat();

        // Sea trade listeners use Caravans & Convoys classes: only on the version the sea-trade
        // mixins were applied for.
        if (SeaTradeVersion.active()) SeaTradeBootstrap.register();
    }
}
