package com.ixladex.ships.battle;

import com.ixladex.ships.IxladexShipsConfig;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import java.util.Locale;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * /crownfallships battle: adjust the Hundred Years War battle performance changes while the game
 * is running. Each setting is the same one that appears in the config and updates immediately.
 *
 * <p>These change the game's own feel (how crowds push, who sees units, how often they resync),
 * so a server should agree on the values.
 */
public final class BattleCommands {
    private BattleCommands() {}

    /**
     * With no argument this shows the status. Each child option writes one config value, then
     * calls apply() so the hooks see it at once.
     */
    public static LiteralArgumentBuilder<CommandSourceStack> node() {
        return Commands.literal("battle")
                .executes(ctx -> status(ctx.getSource()))
                .then(bool("fastPush", IxladexShipsConfig.BATTLE_FAST_PUSH))
                .then(bool("softAllyPush", IxladexShipsConfig.BATTLE_SOFT_ALLY_PUSH))
                .then(bool("timing", IxladexShipsConfig.BATTLE_TIMING))
                .then(bool("unitTrackingRtsOnly", IxladexShipsConfig.BATTLE_UNIT_TRACKING_RTS_ONLY))
                .then(number("sightCacheTicks", IxladexShipsConfig.BATTLE_SIGHT_CACHE_TICKS, 1, 10))
                .then(number("farSyncMultiplier", IxladexShipsConfig.BATTLE_FAR_SYNC_MULTIPLIER, 1, 4))
                .then(number("farSyncDistance", IxladexShipsConfig.BATTLE_FAR_SYNC_DISTANCE, 16, 256))
                .then(number("unitTrackingRange", IxladexShipsConfig.BATTLE_UNIT_TRACKING_RANGE, 0, 512))
                .then(Commands.literal("off").executes(ctx -> {
                    // Returns each tuning option to its neutral value: both push options false,
                    // sight recheck every tick, no far-sync slowdown and a tracking range of 0.
                    // timing, unitTrackingRtsOnly and farSyncDistance are left as they stand.
                    IxladexShipsConfig.BATTLE_FAST_PUSH.set(false);
                    IxladexShipsConfig.BATTLE_SOFT_ALLY_PUSH.set(false);
                    IxladexShipsConfig.BATTLE_SIGHT_CACHE_TICKS.set(1);
                    IxladexShipsConfig.BATTLE_FAR_SYNC_MULTIPLIER.set(1);
                    IxladexShipsConfig.BATTLE_UNIT_TRACKING_RANGE.set(0);
                    // One apply after all five sets, so the config is saved and refreshed once
                    // with every value in place.
                    apply();
                    // true also reports the change to other operators and the server log, since it
                    // changes the game for everyone.
                    ctx.getSource().sendSuccess(
                            () -> Component.literal("Battle changes all off: HYW units run as vanilla"),
                            true);
                    return 1;
                }));
    }

    /** A boolean option: /battle <name> <true|false>. */
    private static LiteralArgumentBuilder<CommandSourceStack> bool(String name,
                                                                   ModConfigSpec.BooleanValue value) {
        // executes sits on the argument node, so the option name alone without a value is not a
        // complete command.
        return Commands.literal(name).then(
                Commands.argument("on", BoolArgumentType.bool()).executes(ctx -> {
                    boolean on = BoolArgumentType.getBool(ctx, "on");
                    // This only changes the config value. The hooks read BattleSettings, so
                    // nothing changes in game until apply() runs refresh().
                    value.set(on);
                    apply();
                    ctx.getSource().sendSuccess(
                            () -> Component.literal("battle " + name + " = " + on + hookNote(name)),
                            true);
                    return 1;
                }));
    }

    /** A number option: /battle <name> <value>, with the value between min and max. */
    private static LiteralArgumentBuilder<CommandSourceStack> number(String name,
                                                                     ModConfigSpec.IntValue value,
                                                                     int min, int max) {
        return Commands.literal(name).then(
                Commands.argument("value", IntegerArgumentType.integer(min, max)).executes(ctx -> {
                    int n = IntegerArgumentType.getInteger(ctx, "value");
                    value.set(n);
                    apply();
                    ctx.getSource().sendSuccess(
                            () -> Component.literal("battle " + name + " = " + n + hookNote(name)),
                            true);
                    return 1;
                }));
    }

    /** Save the config, refresh the runtime settings and reset the tick counters. */
    private static void apply() {
        // Order matters: save writes the file, refresh copies the values into the fields the hooks
        // read, and the reset starts the timing over so numbers from the old settings are not
        // averaged with the new.
        IxladexShipsConfig.SPEC.save();
        BattleSettings.refresh();
        BattleStats.reset();
    }

    /**
     * The mixin behind a battle setting. A hook that is not applied does not apply the change even
     * if the config is on.
     */
    private static String hookFor(String setting) {
        // The returned strings must equal the mixin simple names that postApply records in
        // APPLIED, or hookNote warns even when the hook is woven. An unknown setting falls back to
        // BattleSyncMixin.
        return switch (setting) {
            case "fastPush", "softAllyPush", "timing" -> "BattlePushMixin";
            case "sightCacheTicks" -> "BattleSightMixin";
            case "farSyncMultiplier", "farSyncDistance" -> "BattleSyncMixin";
            case "unitTrackingRange", "unitTrackingRtsOnly" -> "BattleTrackMixin";
            default -> "BattleSyncMixin";
        };
    }

    /** A warning to append when the hook behind a setting is not applied, otherwise empty. */
    private static String hookNote(String setting) {
        return BattleMixinPlugin.APPLIED.contains(hookFor(setting)) ? ""
                : "  (WARNING: its hook is not applied on this server, so this does nothing."
                        + " See /crownfallships battle)";
    }

    /** Whether a hook currently changes the game on this server. */
    private static String mark(String hook) {
        return BattleMixinPlugin.APPLIED.contains(hook) ? "applied" : "NOT applied";
    }

    /** Show the detected HYW version, the version lock, the hooks, the settings and the timing. */
    private static int status(CommandSourceStack source) {
        String hyw = BattleVersion.installed();
        // The checks run in the same order as BattleMixinPlugin.onLoad: kill file first, then a
        // missing HYW, then the version. When HYW is missing, hyw is null and prints as "null"
        // below.
        String gate = BattleVersion.killSwitch() ? "off (config/ixladex_battle.off present)" : hyw == null
                ? "off (Hundred Years War not installed)"
                : BattleVersion.supported(hyw) ? "ok" : "off (unchecked HYW version)";
        StringBuilder s = new StringBuilder();
        s.append("Ixladex battle changes. HYW ").append(hyw).append(", version lock ").append(gate).append('\n');
        // The timing numbers only mean something if the hooks actually changed HYW, so show which
        // hooks are applied.
        s.append("Hooks: push ").append(mark("BattlePushMixin"))
                .append(", sight ").append(mark("BattleSightMixin"))
                .append(", sync ").append(mark("BattleSyncMixin"))
                .append(", tracking ").append(mark("BattleTrackMixin"))
                .append(" (a hook shows as applied once its class has loaded)\n");
        // These are the live fields the hooks read, not the config. farSyncDistance is recovered
        // from its square, for example sqrt(2304) = 48.
        s.append("fastPush ").append(BattleSettings.fastPush)
                .append(", softAllyPush ").append(BattleSettings.softAllyPush)
                .append(", sightCacheTicks ").append(BattleSettings.sightCacheTicks)
                .append(", farSyncMultiplier ").append(BattleSettings.farSyncMultiplier)
                .append(", farSyncDistance ").append((int) Math.round(Math.sqrt(BattleSettings.farSyncDistanceSqr)))
                .append(", unitTrackingRange ").append(BattleSettings.unitTrackingRange)
                .append(BattleSettings.unitTrackingRtsOnly ? " (RTS players only)" : " (all players)")
                .append(", timing ").append(BattleSettings.timing).append('\n');
        if (!BattleSettings.timing) {
            s.append("Timing is off. /crownfallships battle timing true, wait a minute in a battle,"
                    + " then run this again.");
        } else if (BattleStats.ticks == 0) {
            s.append("Timing: no ticks measured yet.");
        } else {
            // Every figure is divided by the ticks counted while timing was on. For example,
            // 500,000,000 ns over 1000 ticks is 0.50 ms/tick. pushCalls / n is long division, so
            // 2500 calls over 1000 ticks prints 2.
            long n = BattleStats.ticks;
            s.append(String.format(Locale.ROOT,
                    "Timing over %d ticks: HYW unit pushing %.2f ms/tick (%s lookup), %d units/tick,"
                            + " %.1f touching pairs/tick",
                    n, BattleStats.pushNanos / 1_000_000.0 / n,
                    BattleSettings.fastPush ? "grid" : "vanilla",
                    BattleStats.pushCalls / n, (double) BattleStats.pushPairs / n));
            // Counters for settings that are switched off are left out of the line.
            if (BattleSettings.softAllyPush) {
                s.append(String.format(Locale.ROOT, ", %.1f ally shoves skipped/tick",
                        (double) BattleStats.alliedPairsSkipped / n));
            }
            if (BattleSettings.sightCacheTicks > 1) {
                s.append(String.format(Locale.ROOT, ", %.1f sight resets skipped/tick",
                        (double) BattleStats.sightKept / n));
            }
            if (BattleSettings.farSyncMultiplier > 1) {
                s.append(String.format(Locale.ROOT, ", %.1f slowed position checks/tick",
                        (double) BattleStats.syncSlowed / n));
            }
            s.append(". Counters reset now.");
            // Reset after reporting, so each status run covers only the time since the previous
            // one.
            BattleStats.reset();
        }
        String out = s.toString();
        // false: the status goes to the caller only and is not broadcast.
        source.sendSuccess(() -> Component.literal(out), false);
        return 1;
    }
}
