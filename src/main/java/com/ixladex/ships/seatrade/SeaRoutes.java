package com.ixladex.ships.seatrade;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;

/**
 * Remembered water routes out of each dock.
 *
 * <ul>
 *   <li><b>Forgotten</b> after {@value #FORGET_AFTER} failures on the same route.</li>
 *   <li><b>Bounded</b> at {@value #PER_DOCK} routes per dock, dropping the
 *       oldest saved.</li>
 * </ul>
 */
final class SeaRoutes {
    private SeaRoutes() {}

    /** Routes kept per dock. */
    private static final int PER_DOCK = 6;
    /** How close a route point must be to put the ship on it. */
    private static final double JOIN_RANGE = 24.0;
    /** Routes starting this close to one another are the same route, not two. */
    private static final double SAME_START = 24.0;
    /** Failures on one route before it is forgotten. */
    private static final int FORGET_AFTER = 2;

    /** One learned water route. */
    static final class Route {
        /** Waypoints in sailing order. */
        final List<Vec3> points;
        int failures;
        long saved;

        Route(List<Vec3> points, int failures, long saved) {
            this.points = points;
            this.failures = failures;
            this.saved = saved;
        }
    }

    /** A chosen route and the points still to sail on it. */
    record Pick(Route route, List<Vec3> rest) {}

    /**
     * Routes keyed by dimension and dock, shared by the whole server.
     */
    private static final Map<String, List<Route>> ROUTES = new HashMap<>();

    private static String key(ServerLevel level, BlockPos dock) {
        // This string is also written as the "Dock" field, so load depends on it staying in this
        // format.
        return level.dimension().location() + "|" + dock.asLong();
    }

    /**
     * The known route out of {@code dock} with a point (other than its last) nearest to
     * {@code from} within {@link #JOIN_RANGE}, and the points after it. Null if none.
     */
    static Pick find(ServerLevel level, BlockPos dock, Vec3 from) {
        List<Route> routes = ROUTES.get(key(level, dock));
        if (routes == null) return null;
        Route bestRoute = null;
        int bestIndex = -1;
        // Only points strictly closer than JOIN_RANGE can join a route. On ties the first point
        // found is kept.
        double bestDist = JOIN_RANGE;
        for (Route r : routes) {
            // The last point is excluded, so rest always holds at least one point.
            for (int i = 0; i < r.points.size() - 1; i++) {
                double d = flat(r.points.get(i), from);
                if (d < bestDist) {
                    bestDist = d;
                    bestRoute = r;
                    bestIndex = i;
                }
            }
        }
        if (bestRoute == null) return null;
        // A copy, so the caller can consume rest without changing the stored route.
        return new Pick(bestRoute, new ArrayList<>(bestRoute.points.subList(bestIndex + 1, bestRoute.points.size())));
    }

    /** Charges a failure to a route that was being followed; enough of them and it is removed. */
    static void stalledOn(ServerLevel level, BlockPos dock, Route route) {
        route.failures++;
        if (route.failures >= FORGET_AFTER) {
            List<Route> routes = ROUTES.get(key(level, dock));
            // Route does not override equals, so this removes this exact instance.
            if (routes != null) routes.remove(route);
        }
        SeaTradeData.markDirty(level.getServer());
    }

    /** Learns a track as a route out of {@code dock}, replacing any earlier route that started in the same place. */
    static void remember(ServerLevel level, BlockPos dock, List<Vec3> track) {
        if (track.size() < 2) return;
        List<Route> routes = ROUTES.computeIfAbsent(key(level, dock), k -> new ArrayList<>());
        Vec3 start = track.get(0);
        // A new route starting within SAME_START of an old one replaces it, which also resets the
        // failure count.
        routes.removeIf(r -> flat(r.points.get(0), start) <= SAME_START);
        routes.add(new Route(new ArrayList<>(track), 0, level.getGameTime()));
        // Over the limit: drop the oldest saved routes.
        while (routes.size() > PER_DOCK) {
            Route oldest = routes.get(0);
            // Age is game time at save. On a tie the route earliest in the list goes.
            for (Route r : routes) if (r.saved < oldest.saved) oldest = r;
            routes.remove(oldest);
        }
        SeaTradeData.markDirty(level.getServer());
    }

    /** Forgets everything learned out of one dock, returning how many routes went. */
    static int forget(ServerLevel level, BlockPos dock) {
        List<Route> gone = ROUTES.remove(key(level, dock));
        // Marks the data dirty even when the dock had no routes.
        SeaTradeData.markDirty(level.getServer());
        return gone == null ? 0 : gone.size();
    }

    static void clear() {
        ROUTES.clear();
    }

    static ListTag save() {
        ListTag out = new ListTag();
        for (var dock : ROUTES.entrySet())
            for (Route r : dock.getValue()) {
                CompoundTag t = new CompoundTag();
                t.putString("Dock", dock.getKey());
                t.putInt("Failures", r.failures);
                t.putLong("Saved", r.saved);
                ListTag pts = new ListTag();
                for (Vec3 p : r.points) {
                    CompoundTag pt = new CompoundTag();
                    pt.putDouble("X", p.x);
                    pt.putDouble("Y", p.y);
                    pt.putDouble("Z", p.z);
                    pts.add(pt);
                }
                t.put("Points", pts);
                out.add(t);
            }
        return out;
    }

    static void load(ListTag in) {
        // Loading replaces everything held in memory.
        ROUTES.clear();
        for (Tag raw : in) {
            CompoundTag t = (CompoundTag) raw;
            List<Vec3> pts = new ArrayList<>();
            for (Tag rawPt : t.getList("Points", Tag.TAG_COMPOUND)) {
                CompoundTag pt = (CompoundTag) rawPt;
                pts.add(new Vec3(pt.getDouble("X"), pt.getDouble("Y"), pt.getDouble("Z")));
            }
            // Routes under two points are dropped, the same rule remember applies.
            if (pts.size() < 2) continue;
            ROUTES.computeIfAbsent(t.getString("Dock"), k -> new ArrayList<>())
                    .add(new Route(pts, t.getInt("Failures"), t.getLong("Saved")));
        }
    }

    private static double flat(Vec3 a, Vec3 b) {
        double dx = a.x - b.x, dz = a.z - b.z;
        return Math.sqrt(dx * dx + dz * dz);
    }
}
