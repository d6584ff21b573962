package com.warborn.caravansconvoys.api;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.entity.Entity;

/**
 * Stand-in for Caravans & Convoys' cargo ship API: the hulls coaches drive on a run, and the
 * last shots fired at them.
 */
public final class CargoShips {
    private static final Set<UUID> CONTROLLED = ConcurrentHashMap.newKeySet();
    private static final Map<UUID, UUID> LAST_SHOOTER = new ConcurrentHashMap<>();
    private static final Map<UUID, Integer> SHOTS = new ConcurrentHashMap<>();

    private CargoShips() {}

    /** A coach takes this hull for a run. */
    public static void control(UUID ship) {
        if (ship != null) CONTROLLED.add(ship);
    }

    /** The run is over. */
    public static void release(UUID ship) {
        if (ship != null) CONTROLLED.remove(ship);
    }

    public static boolean isControlled(UUID ship) {
        return ship != null && CONTROLLED.contains(ship);
    }

    public static boolean isCargo(Entity ship) {
        return ship != null && isControlled(ship.getUUID());
    }

    /** Record a shot at a cargo ship; the shooter may be null. */
    public static void shotAt(Entity ship, Entity shooter) {
        if (ship == null) return;
        SHOTS.merge(ship.getUUID(), 1, Integer::sum);
        if (shooter != null) LAST_SHOOTER.put(ship.getUUID(), shooter.getUUID());
    }

    public static int shotsAt(UUID ship) {
        return SHOTS.getOrDefault(ship, 0);
    }

    public static void clear() {
        CONTROLLED.clear();
        LAST_SHOOTER.clear();
        SHOTS.clear();
    }
}
