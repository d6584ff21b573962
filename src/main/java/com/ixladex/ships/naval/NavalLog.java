package com.ixladex.ships.naval;

import com.ixladex.ships.IxladexShipsConfig;
import com.talhanation.smallships.api.ShipBridge;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.entity.Entity;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Opt-in logging for the naval tools. Written at INFO but gated on the verbose config flag.
 */
public final class NavalLog {

    private static final Logger LOG = LoggerFactory.getLogger("ixladex_ships/naval");

    /**
     * Last key line per ship UUID. An entry stays until forget removes it.
     */
    private static final Map<UUID, String> LAST_KEYS = new ConcurrentHashMap<>();

    private NavalLog() {}

    public static boolean on() {
        return IxladexShipsConfig.verbose();
    }

    /** The one ship-state line: where the boat is and what it is doing right now. */
    public static void log(Entity ship, String fmt, Object... args) {
        if (!on() || ship == null) return;
        // The UUID is cut to its first 8 characters. Coordinates are floored, so -0.5 prints as
        // -1.
        LOG.info("[{} {} at {} {} {} yaw {} rate {} sail {}] {}",
                ship.getName().getString(),
                ship.getUUID().toString().substring(0, 8),
                (int) Math.floor(ship.getX()),
                (int) Math.floor(ship.getY()),
                (int) Math.floor(ship.getZ()),
                String.format("%.1f", ship.getYRot()),
                String.format("%.2f", NavalCommand.yawRateOf(ship)),
                ShipBridge.getSailState(ship),
                String.format(fmt, args));
    }

    /** Drive the ship and log ONLY when the pattern changes, so a held key is one line. */
    public static void keys(Entity ship, boolean fwd, boolean back, boolean left, boolean right, String who) {
        String pattern = (fwd ? "F" : "-") + (back ? "B" : "-") + (left ? "L" : "-") + (right ? "R" : "-");
        String key = who + " " + pattern;
        // put returns the previous line, which is null on a ship's first press, so the first
        // pattern is always logged.
        String prev = LAST_KEYS.put(ship.getUUID(), key);
        if (!key.equals(prev)) log(ship, "%s keys %s", who, pattern);
        // Keys are always pressed, whether or not logging is on.
        ShipBridge.pressKeys(ship, fwd, back, left, right);
    }

    public static void sailKey(Entity ship, String who) {
        log(ship, "%s sail key", who);
        ShipBridge.pressSailKey(ship);
    }

    /** A sea order being given and who gave it. */
    public static void event(UUID owner, String msg) {
        if (!on()) return;
        LOG.info("[order of {}] {}", owner == null ? "nobody" : owner.toString().substring(0, 8),
                msg.replace("message.ixladex_ships.", ""));
    }

    /** A line with no ship to hang it on. */
    public static void info(String fmt, Object... args) {
        if (!on()) return;
        LOG.info(String.format(fmt, args));
    }

    public static void forget(UUID ship) { LAST_KEYS.remove(ship); }
}
