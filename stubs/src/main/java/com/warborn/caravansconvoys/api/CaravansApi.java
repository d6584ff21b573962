package com.warborn.caravansconvoys.api;

/** Stand-in for Caravans & Convoys' public API entry: holds the registered escort combat hooks. */
public final class CaravansApi {
    private static volatile EscortCombat escortCombat;

    private CaravansApi() {}

    public static void registerEscortCombat(EscortCombat hooks) {
        escortCombat = hooks;
    }

    /** The registered hooks, or null when no ship mod registered any. */
    public static EscortCombat escortCombat() {
        return escortCombat;
    }
}
