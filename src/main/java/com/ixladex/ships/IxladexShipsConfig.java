package com.ixladex.ships;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Common config for Ixladex Ships.
 */
public final class IxladexShipsConfig {

    /**
     * This is assigned only by build() at the end of the static block, after every value below has
     * been defined on the builder.
     */
    public static final ModConfigSpec SPEC;

    /**
     * Log every naval command, stall, arrival and broadside to the server log.
     * Can be toggled live with {@code /crownfallships verbose}.
     */
    public static final ModConfigSpec.BooleanValue VERBOSE;

    /**
     * Players can found more than one MineColonies colony, each costing twice
     * the last in Town Hall blocks (1, 2, 4, 8 ...), the rest taken from the
     * player's inventory. Colonies taken in war don't raise the price.
     *
     * <p>{@code false} = stock MineColonies: one colony per player.
     *
     * <p>MineColonies' {@code allowInfiniteColonies} should stay OFF, or
     * founding another colony abandons the old one instead.
     */
    public static final ModConfigSpec.BooleanValue MULTIPLE_COLONIES;

    /**
     * Call off every sea or land trade run still under way when the server
     * stops or starts, and bring its wagon home with the cargo.
     * {@code false} = runs are left as Caravans &amp; Convoys keeps them.
     */
    public static final ModConfigSpec.BooleanValue CANCEL_TRADES_ON_RESTART;

    /**
     * Current cancelTradesOnRestart setting; false while the config is not loaded.
     */
    public static boolean cancelTradesOnRestart() {
        try {
            return CANCEL_TRADES_ON_RESTART.get();
        } catch (IllegalStateException notLoaded) {
            return false; // config not loaded yet
        }
    }

    /**
     * Current verbose setting; false while the config is not loaded.
     */
    public static boolean verbose() {
        // get() throws IllegalStateException until the spec is loaded. Callers that run earlier
        // get false instead of failing.
        try {
            return VERBOSE.get();
        } catch (IllegalStateException notLoaded) {
            return false; // config not loaded yet
        }
    }

    public static final ModConfigSpec.BooleanValue BATTLE_FAST_PUSH;
    /**
     * Needs fastPush: two HYW soldiers of the same owner shove each other once
     * a tick instead of twice. Enemies, players and everything else push as
     * normal.
     */
    public static final ModConfigSpec.BooleanValue BATTLE_SOFT_ALLY_PUSH;
    /**
     * Ticks an HYW unit caches its line-of-sight answer. 1 = vanilla (no cache).
     */
    public static final ModConfigSpec.IntValue BATTLE_SIGHT_CACHE_TICKS;
    /**
     * Position updates for HYW soldiers with no player and no RTS camera
     * within farSyncDistance are sent this many times less often. Units closer
     * than farSyncDistance to any player or RTS camera always sync at the
     * normal rate. 1 = vanilla. Trade-off: far units can look steppy.
     */
    public static final ModConfigSpec.IntValue BATTLE_FAR_SYNC_MULTIPLIER;
    /**
     * This only matters when farSyncMultiplier is above 1. At 1 every unit syncs at the vanilla
     * rate whatever the distance.
     */
    public static final ModConfigSpec.IntValue BATTLE_FAR_SYNC_DISTANCE;
    /**
     * Blocks. How far away HYW units and Small Ships are still sent to players.
     * <p>0 = leave tracking alone; a value at or below the defaults (HYW units
     * 160 blocks, Small Ships 320 blocks) does nothing.
     * <p>Only those two kinds of entity are affected. Never reaches past the
     * player's view distance (server view-distance x 16 blocks), and each
     * player still needs Entity Distance turned up, or ixladex_lod
     * installed, to actually draw them.
     * <p>More units sent means more network traffic.
     */
    public static final ModConfigSpec.IntValue BATTLE_UNIT_TRACKING_RANGE;
    /**
     * true = only players in HYW's RTS / freecam mode get
     * {@code unitTrackingRange}; every other player keeps the normal 80
     * blocks. false = every player gets it.
     */
    public static final ModConfigSpec.BooleanValue BATTLE_UNIT_TRACKING_RTS_ONLY;
    /**
     * Measure push time and count what the battle switches did, for
     * {@code /crownfallships battle}. Tiny cost; leave off.
     */
    public static final ModConfigSpec.BooleanValue BATTLE_TIMING;

    static {
        ModConfigSpec.Builder b = new ModConfigSpec.Builder();

        // Each push opens a TOML section and must be matched by a pop, or the keys that follow
        // land inside it. This key ends up as debug.verbose.
        b.push("debug");
        VERBOSE = b
                .comment(
                        "Log every naval movement command, rudder/sail change, order, arrival, stall and broadside",
                        "to the server log (prefix ixladex_ships/naval). Also: /crownfallships verbose on|off")
                .define("verbose", false);
        b.pop();

        // This comment comes before push, so it describes the battle section itself rather than
        // any single value.
        b.comment(
                "Big-battle performance for Hundred Years War units. Everything here is OFF by default and only",
                "touches HYW soldiers; ships, colonists, players and other mobs run as normal. Change live with",
                "/crownfallships battle <setting> <value>. Hooks are only applied on a checked HYW version; an empty",
                "file config/ixladex_battle.off stops them being applied at all (restart needed)."
        );
        b.push("battle");
        BATTLE_FAST_PUSH = b
                .comment("Faster 'who is touching me' lookup for HYW soldiers on foot. Same pushing, same cramming rule.")
                .define("fastPush", false);
        BATTLE_SOFT_ALLY_PUSH = b
                .comment(
                        "Needs fastPush. Two soldiers of the same owner shove each other once a tick instead of twice.",
                        "Formations pack slightly tighter. Enemies, players and everything else push as normal.")
                .define("softAllyPush", false);
        // Worked example at 20 ticks per second: with 4, one check is reused for the next 3 ticks,
        // and 3 × 0.05 s = 0.15 s of possible lag.
        BATTLE_SIGHT_CACHE_TICKS = b
                .comment(
                        "How many ticks an HYW unit remembers a line-of-sight answer. 1 = vanilla (re-check every tick).",
                        "4 means a unit can be up to 0.15 s late noticing something stepped behind a wall.")
                .defineInRange("sightCacheTicks", 1, 1, 10);
        // A value of 4 sends far units one position update in four. Near units are not affected.
        BATTLE_FAR_SYNC_MULTIPLIER = b
                .comment(
                        "Position updates for HYW soldiers with no player or RTS camera within farSyncDistance are sent this",
                        "many times less often. 1 = vanilla. 2 halves that traffic; far units can look slightly steppy.")
                .defineInRange("farSyncMultiplier", 1, 1, 4);
        BATTLE_FAR_SYNC_DISTANCE = b
                .comment("Blocks. Units closer than this to any player or RTS camera always sync at the normal rate.")
                .defineInRange("farSyncDistance", 48, 16, 256);
        // With 240, HYW units go from 160 to 240 blocks, but Small Ships stay at 320, because 240
        // is below their default.
        BATTLE_UNIT_TRACKING_RANGE = b
                .comment(
                        "Blocks. How far away HYW units and Small Ships are still sent to players. 0 = leave as is:",
                        "HYW units 160 blocks, Small Ships 320 blocks. A value at or below those does nothing.",
                        "Only those two kinds of entity are affected. Never reaches past the player's view distance",
                        "(server view-distance x 16 blocks), and each player also needs Entity Distance turned up or",
                        "ixladex_lod installed to actually draw them. More units sent means more network traffic.")
                .defineInRange("unitTrackingRange", 0, 0, 512);
        // This defaults to true, so raising unitTrackingRange alone changes nothing for players
        // outside RTS or freecam.
        BATTLE_UNIT_TRACKING_RTS_ONLY = b
                .comment(
                        "true: only players in HYW's RTS / freecam mode get unitTrackingRange; everyone else keeps the",
                        "normal 80 blocks, so nobody is sent distant armies they aren't looking at.",
                        "false: every player gets it.")
                .define("unitTrackingRtsOnly", true);
        BATTLE_TIMING = b
                .comment("Measure push time and count what the switches above did, for /crownfallships battle. Tiny cost; leave off.")
                .define("timing", false);
        b.pop();

        b.push("colonies");
        // This is the only switch in the file that defaults to true. Worked example: a fourth
        // colony costs 8 Town Hall blocks, the placed one plus 7 from the inventory.
        MULTIPLE_COLONIES = b
                .comment(
                        "Players can found more than one MineColonies colony. Each costs twice the last in Town Hall blocks:",
                        "1, 2, 4, 8 ... (the placed one plus the rest from the player's inventory, taken at founding). No cap.",
                        "Colonies taken in war don't raise the price. false = stock MineColonies, one colony per player.",
                        "Leave MineColonies' own allowInfiniteColonies OFF: it abandons the old colony instead.")
                .define("multipleColonies", true);
        b.pop();

        b.push("trade");
        CANCEL_TRADES_ON_RESTART = b
                .comment(
                        "Call off every Caravans & Convoys trade run still under way when the server stops or starts:",
                        "a ship is brought back to the water at her home dock, a land wagon is parked at the dock,",
                        "the cargo is returned and the owner told. false = runs are left as they are.")
                .define("cancelTradesOnRestart", false);
        b.pop();

        // The build must come last. Values defined after this point would not be part of SPEC.
        SPEC = b.build();
    }

    private IxladexShipsConfig() {}
}
