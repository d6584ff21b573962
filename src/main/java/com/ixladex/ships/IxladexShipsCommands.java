/*
 * Builds the /crownfallships command tree when the command registration event fires. Permission
 * level 2 gates the whole tree. The battle subtree comes from BattleCommands, and the verbose
 * branch either reports the config flag or sets it and saves it.
 */
package com.ixladex.ships;

import com.ixladex.ships.battle.BattleCommands;
import com.mojang.brigadier.arguments.BoolArgumentType;

import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/** Server commands for Ixladex Ships. */
public final class IxladexShipsCommands {

    private IxladexShipsCommands() {}

    /**
     * The requires check on the root literal applies to every subcommand beneath it, so no branch
     * repeats it.
     */
    public static void register(RegisterCommandsEvent event) {
        event.getDispatcher().register(
                Commands.literal("crownfallships")
                        .requires(source -> source.hasPermission(2))
                        // HYW battle performance settings.
                        .then(BattleCommands.node())
                        // /crownfallships verbose on|off — naval log to the
                        // server log; without an argument shows the current state.
                        .then(Commands.literal("verbose")
                                .executes(ctx -> {
                                    // The no-argument form only reports; because verbose() returns
                                    // false before the config loads, it then says off.
                                    ctx.getSource().sendSuccess(() -> Component.literal(
                                            "ixladex_ships verbose log is "
                                                    + (IxladexShipsConfig.verbose() ? "on" : "off")),
                                            false);
                                    return 1;
                                })
                                .then(Commands.argument("on", BoolArgumentType.bool())
                                        .executes(ctx -> {
                                            boolean on = BoolArgumentType.getBool(ctx, "on");
                                            IxladexShipsConfig.VERBOSE.set(on);
                                            // set() changes the value in memory; save() writes it
                                            // to the config file so the choice outlasts a restart.
                                            IxladexShipsConfig.SPEC.save();
                                            // Passing true broadcasts the change to other
                                            // operators, while the plain query above passes false.
                                            ctx.getSource().sendSuccess(() -> Component.literal(
                                                    "ixladex_ships verbose log "
                                                            + (on ? "on (server log, ixladex_ships/naval)" : "off")),
                                                    true);
                                            return 1;
                                        }))));
    }
}
