package com.ixladex.ships.battle;

import com.ixladex.ships.IxladexShipsConfig;

/**
 * The live battle settings, copied out of the config by refresh(). Every mixin reads one of
 * these fields in place of the config value, so a battle hook costs no more than a plain field
 * read. A config load or an edit on disk runs BattleEvents, and a battle command runs its own
 * apply, both of which call refresh() and put the new values here.
 *
 * Each setting applies its own hook only when the Hundred Years War version is tested. A settings
 * change on an untested version leaves HYW as vanilla.
 */
public final class BattleSettings {
    /** Look up pushing candidates with a grid. */
    public static volatile boolean fastPush;
    /** Skip HYW unit shoves between allied soldiers. */
    public static volatile boolean softAllyPush;
    /** Recheck each unit's line of sight every this many ticks. */
    public static volatile int sightCacheTicks = 1;
    /** Resync positions to far-away players this many times less often. */
    public static volatile int farSyncMultiplier = 1;
    /** Counts as far away past this distance, squared. 48 blocks. */
    public static volatile double farSyncDistanceSqr = 48.0 * 48.0;
    /** Track HYW units only with players within this many blocks; 0 leaves tracking as vanilla. */
    public static volatile int unitTrackingRange;
    /** When the tracking change is on, apply it only to RTS players. */
    public static volatile boolean unitTrackingRtsOnly = true;
    /** Count the ticks and time spent pushing, for the status command. */
    public static volatile boolean timing;

    private BattleSettings() {}

    /**
     * Fetch every current value out of the config. Guarded because calling .get() before the spec
     * is loaded throws.
     */
    public static void refresh() {
        // The declared defaults stand until the first refresh succeeds. A throw partway leaves the
        // fields already assigned with their new values and the rest with their previous ones.
        try {
            fastPush = IxladexShipsConfig.BATTLE_FAST_PUSH.get();
            softAllyPush = IxladexShipsConfig.BATTLE_SOFT_ALLY_PUSH.get();
            sightCacheTicks = IxladexShipsConfig.BATTLE_SIGHT_CACHE_TICKS.get();
            farSyncMultiplier = IxladexShipsConfig.BATTLE_FAR_SYNC_MULTIPLIER.get();
            // Squared once here so that readers can compare squared distances, for example 48
            // becomes 2304.
            double distance = IxladexShipsConfig.BATTLE_FAR_SYNC_DISTANCE.get();
            farSyncDistanceSqr = distance * distance;
            unitTrackingRange = IxladexShipsConfig.BATTLE_UNIT_TRACKING_RANGE.get();
            unitTrackingRtsOnly = IxladexShipsConfig.BATTLE_UNIT_TRACKING_RTS_ONLY.get();
            timing = IxladexShipsConfig.BATTLE_TIMING.get();
        } catch (IllegalStateException notBuiltYet) {
            // the next load or edit retries it
        }
    }
}
