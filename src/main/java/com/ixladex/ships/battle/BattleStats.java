package com.ixladex.ships.battle;

/**
 * Counters for the battle hooks, used while the timing setting is on. /crownfallships battle
 * shows the totals per tick and then resets them.
 *
 * These counters change no game behavior.
 */
public final class BattleStats {
    /** Time spent in HYW's pushing work, in nanoseconds. */
    public static long pushNanos;
    /**
     * Shown by the status command as units per tick.
     */
    public static long pushCalls;
    /** Touching soldier pairs found while pushing. */
    public static long pushPairs;
    /** Soldier-vs-soldier pairs the soft ally push did not shove. */
    public static long alliedPairsSkipped;
    /** Sight resets skipped by the sight cache. */
    public static long sightKept;
    /** Position checks slowed for far-away players. */
    public static long syncSlowed;
    /**
     * The divisor for every per-tick figure. It is advanced by BattleEvents only while timing is
     * on.
     */
    public static long ticks;
    public static long vanillaPushStart;

    private BattleStats() {}

    /**
     * Zeroes ticks too, so the status reads "no ticks measured yet" until the next counted tick.
     */
    public static void reset() {
        pushNanos = 0;
        pushCalls = 0;
        pushPairs = 0;
        alliedPairsSkipped = 0;
        sightKept = 0;
        syncSlowed = 0;
        ticks = 0;
        vanillaPushStart = 0;
    }
}
