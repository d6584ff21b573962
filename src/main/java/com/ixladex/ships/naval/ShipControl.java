package com.ixladex.ships.naval;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.entity.Entity;

/**
 * Shared naval registries: which Small Ships are under player control
 * right now, which were marked as cargo and when, and who shot each one
 * last.
 */
public final class ShipControl {

    /**
     * Ships are keyed by entity UUID. CARGO and LAST_HIT hold game times and are never pruned per
     * ship; only clear() empties them.
     */
    private static final Set<UUID> CONTROLLED = ConcurrentHashMap.newKeySet();
    private static final Map<UUID, Long> CARGO = new ConcurrentHashMap<>();
    private static final Map<UUID, Long> LAST_HIT = new ConcurrentHashMap<>();

    /** Who shot each ship last. */
    private static final Map<UUID, UUID> SHOOTER = new ConcurrentHashMap<>();

    /** A hull stays "cargo" this long (ticks) after it was last marked. */
    private static final long CARGO_GRACE = 40L;

    private ShipControl() {}

    // Player control

    public static void control(UUID ship) {
        CONTROLLED.add(ship);
    }

    public static void release(UUID ship) {
        CONTROLLED.remove(ship);
    }

    public static boolean isControlled(UUID ship) {
        return CONTROLLED.contains(ship);
    }

    // Cargo

    /** Mark a ship as cargo as of the current game time. */
    public static void markCargo(Entity ship) {
        // Marking again refreshes the time, so a hull stays cargo as long as it is marked at least
        // every CARGO_GRACE ticks.
        CARGO.put(ship.getUUID(), ship.level().getGameTime());
    }

    /** Was this ship marked as cargo within the grace period? */
    public static boolean isCargo(Entity ship) {
        if (ship == null) {
            return false;
        }
        Long seen = CARGO.get(ship.getUUID());
        // The bound is inclusive: marked at tick 1000, the ship is cargo through tick 1040 and not
        // at 1041.
        return seen != null && ship.level().getGameTime() - seen <= CARGO_GRACE;
    }

    /** Record a hit on this hull and, if known, who fired it. */
    public static void shotAt(Entity ship, Entity shooter) {
        // The hit time is updated even without a shooter, but SHOOTER keeps the previous entry, so
        // lastShooter can name an earlier shooter.
        LAST_HIT.put(ship.getUUID(), ship.level().getGameTime());
        if (shooter != null) {
            SHOOTER.put(ship.getUUID(), shooter.getUUID());
        }
    }

    /** Shot at within the last {@code ticks} ticks? */
    public static boolean underFire(Entity ship, long ticks) {
        Long hit = LAST_HIT.get(ship.getUUID());
        // The window is inclusive of ticks, as in isCargo.
        return hit != null && ship.level().getGameTime() - hit <= ticks;
    }

    /** Who shot this one last, or null if unknown. */
    public static UUID lastShooter(Entity ship) {
        return SHOOTER.get(ship.getUUID());
    }

    /** Drop all in-memory registries. */
    public static void clear() {
        CONTROLLED.clear();
        CARGO.clear();
        LAST_HIT.clear();
        SHOOTER.clear();
    }
}
