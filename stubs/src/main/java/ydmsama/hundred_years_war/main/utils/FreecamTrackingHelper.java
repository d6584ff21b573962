package ydmsama.hundred_years_war.main.utils;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

/** Stand-in for Hundred Years War's FreecamTrackingHelper: each player's freecam position, if any. */
public final class FreecamTrackingHelper {
    private static final Map<UUID, Vec3> POSITIONS = new ConcurrentHashMap<>();

    private FreecamTrackingHelper() {}

    /** The player's freecam position, or null when not in freecam. */
    public static Vec3 getTrackingPosition(Player player) {
        return player == null ? null : POSITIONS.get(player.getUUID());
    }

    /** Sets the freecam position; null ends freecam. */
    public static void setTrackingPosition(Player player, Vec3 position) {
        if (position == null) POSITIONS.remove(player.getUUID());
        else POSITIONS.put(player.getUUID(), position);
    }
}
