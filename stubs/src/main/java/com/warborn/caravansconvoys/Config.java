package com.warborn.caravansconvoys;

/** Stand-in for Caravans & Convoys' common config: only the settings the project reads. */
public final class Config {
    /** How many guards (and escort hulls) a run may take along. */
    public static final IntValue GUARD_SLOTS = new IntValue(4);

    private Config() {}

    /** A live int setting. */
    public static final class IntValue {
        private volatile int value;

        IntValue(int value) {
            this.value = value;
        }

        public int get() {
            return value;
        }
    }
}
