package com.ixladex.ships.seatrade;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.phys.Vec3;

/**
 * Water pathing for ships: A* over the water surface between a berth and a
 * target, with the grid path smoothed down to straight runs wherever the water
 * is clear.
 *
 * <p>Blocking is width-aware: a column is closed when any column within
 * {@code clearance} of it is not open water, so the planner never threads a
 * ship into a channel narrower than its shelf. Unloaded chunks block the column.
 * {@link #MAX_NODES} bounds the search.
 */
final class SeaRoute {
    /** Default ring of open water required around a column. */
    static final int CLEARANCE = 1;

    /** Expansions before the planner gives up. */
    private static final int MAX_NODES = 80_000;

    /** Search work allowed per server tick, shared by every caller of {@link #budget}. */
    private static final int TICK_BUDGET = 6_000;

    /** One ship's requested slice of the tick budget. */
    static final int SHIP_BUDGET = 2_500;

    /**
     * Starts at a value no real tick count matches, so the first call to budget always fills the
     * pool. The pool is static, so every level and every caller draws from it.
     */
    private static long budgetTick = Long.MIN_VALUE;
    private static int budgetLeft;

    private final ServerLevel level;
    private final int waterY;
    /** Ring of open water this grid requires around each column. */
    private final int clearance;
    /** Blocked columns packed x,z. Usually empty. */
    private final Set<Long> avoid;
    /**
     * Cache of column results, kept for this grid's lifetime and never cleared. A long search sees
     * each column as it was first read.
     */
    private final Map<Long, Boolean> cache = new HashMap<>();

    private SeaRoute(ServerLevel level, int waterY) { this(level, waterY, CLEARANCE, Set.of()); }

    private SeaRoute(ServerLevel level, int waterY, int clearance, Set<Long> avoid) {
        this.level = level;
        this.waterY = waterY;
        this.clearance = clearance;
        this.avoid = avoid;
    }

    /** A column's identity for an avoid set: x,z packed. */
    static long column(int x, int z) { return pack(x, z); }

    /** Y of the water surface at a berth, or the sentinel if there is none nearby. */
    static int surfaceY(ServerLevel level, Vec3 pos) {
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        int x = floor(pos.x);
        int z = floor(pos.z);
        // Scan from one block above the position down to four below it.
        for (int y = floor(pos.y) + 1; y >= floor(pos.y) - 4; y--) {
            p.set(x, y, z);
            if (level.getFluidState(p).is(FluidTags.WATER) && !level.getFluidState(p.above()).is(FluidTags.WATER)) {
                return y;
            }
        }
        // Integer.MIN_VALUE means no surface was found. start checks for this exact value.
        return Integer.MIN_VALUE;
    }

    private static int floor(double v) { return (int) Math.floor(v); }

    /**
     * Whether the column at (x, z) is open at water level {@code y} under the default
     * clearance. {@code y} must be the water surface.
     */
    static boolean sailable(ServerLevel level, int x, int y, int z) {
        return new SeaRoute(level, y).open(x, z);
    }

    /** {@link #sailable} under an explicit clearance. */
    static boolean sailable(ServerLevel level, int x, int y, int z, int clearance) {
        return new SeaRoute(level, y, clearance, Set.of()).open(x, z);
    }

    /**
     * The nearest sailable column within {@code radius} of {@code pos}, trying water
     * levels from one block above {@code pos} down to four below it. Null if none is
     * found.
     */
    static BlockPos nearestSailable(ServerLevel level, BlockPos pos, int radius) {
        for (int dy = 1; dy >= -4; dy--) {
            int y = pos.getY() + dy;
            SeaRoute g = new SeaRoute(level, y);
            BlockPos best = null;
            double bestD = Double.MAX_VALUE;
            for (int dx = -radius; dx <= radius; dx++)
                for (int dz = -radius; dz <= radius; dz++) {
                    // This compares squared distances, so the area tested is a circle. With radius
                    // 2, 13 of the 25 columns qualify.
                    double d = dx * dx + dz * dz;
                    // Ties keep the column found first. A level that has any open column wins,
                    // even when a lower level has a nearer one.
                    if (d > radius * radius || d >= bestD) continue;
                    if (g.open(pos.getX() + dx, pos.getZ() + dz)) {
                        best = new BlockPos(pos.getX() + dx, y, pos.getZ() + dz);
                        bestD = d;
                    }
                }
            if (best != null) return best;
        }
        return null;
    }

    /**
     * The planned waypoints, smoothed. Returns empty when {@code from} is not on water
     * or no progress toward {@code to} could be made. Runs the search to completion in
     * one call; {@link #start} allows spreading it over ticks instead.
     *
     * <p>{@code goalRadius} stops the search once a node is that close to {@code to}.
     */
    static List<Vec3> plan(ServerLevel level, Vec3 from, BlockPos to, int radius, double goalRadius) {
        return plan(level, from, to, radius, goalRadius, CLEARANCE, Set.of());
    }

    /** Full plan under an explicit clearance and avoid set. */
    static List<Vec3> plan(ServerLevel level, Vec3 from, BlockPos to, int radius, double goalRadius, int clearance, Set<Long> avoid) {
        Search s = start(level, from, to, radius, goalRadius, clearance, avoid);
        if (s == null) return List.of();
        // Integer.MAX_VALUE still stops at MAX_NODES. The loop also goes on after step returns
        // false to retry at a narrower clearance.
        while (!s.step(Integer.MAX_VALUE)) {}
        return s.result();
    }

    /** Begins a search, or null when the berth isn't on water. */
    static Search start(ServerLevel level, Vec3 from, BlockPos to, int radius, double goalRadius, int clearance, Set<Long> avoid) {
        int y = surfaceY(level, from);
        if (y == Integer.MIN_VALUE) return null;
        return new Search(level, y, floor(from.x), floor(from.z), to, radius, goalRadius, clearance, avoid);
    }

    /**
     * Takes up to {@code want} units of this tick's search budget, returning how many
     * were granted.
     */
    static int budget(ServerLevel level, int want) {
        // The pool resets on the first call in each new tick. Three ships asking for SHIP_BUDGET
        // get 2500, 2500 and 1000, and a fourth gets 0 until the next tick.
        long now = level.getServer().getTickCount();
        if (now != budgetTick) {
            budgetTick = now;
            budgetLeft = TICK_BUDGET;
        }
        int granted = Math.min(want, budgetLeft);
        budgetLeft -= granted;
        return granted;
    }

    /**
     * Whether a single column is loaded water at the working depth with no collision at
     * or above it. Results are cached per grid.
     */
    private boolean water(int x, int z) {
        long key = BlockPos.asLong(x, waterY, z);
        Boolean hit = cache.get(key);
        if (hit != null) return hit;
        BlockPos p = new BlockPos(x, waterY, z);
        // isLoaded is tested first, so an unloaded chunk counts as blocked and its blocks are
        // never read. Both the water block and the one above it need an empty collision shape.
        boolean ok = level.isLoaded(p)
                && level.getFluidState(p).is(FluidTags.WATER)
                && level.getBlockState(p.above()).getCollisionShape(level, p.above()).isEmpty()
                && level.getBlockState(p).getCollisionShape(level, p).isEmpty();
        cache.put(key, ok);
        return ok;
    }

    /** Open at this grid's clearance: not avoided, and every column within the clearance ring is water. */
    private boolean open(int x, int z) {
        // Skipping the lookup when the avoid set is empty also skips packing the key.
        if (!avoid.isEmpty() && avoid.contains(pack(x, z))) return false;
        // Clearance 1 checks a 3x3 block of 9 columns, clearance 2 checks 25, and clearance 0
        // checks only the column itself.
        for (int dx = -clearance; dx <= clearance; dx++)
            for (int dz = -clearance; dz <= clearance; dz++)
                if (!water(x + dx, z + dz)) return false;
        return true;
    }

    /** One open-set entry: a column, its cost from the start, its total estimate, and its predecessor. */
    private record Node(int x, int z, double g, double f, Node parent) {}

    /**
     * A* spread over ticks. {@link #step} advances it by at most a budget's worth of
     * expansions and reports when {@link #result} is final.
     */
    static final class Search {
        private final ServerLevel level;
        private final int y, sx, sz, tx, tz;
        private final int radius;
        private final double goalRadius;
        private final Set<Long> avoid;
        private SeaRoute grid;
        private PriorityQueue<Node> open;
        private Map<Long, Double> best;
        private Node start;
        private Node closest;
        private int expanded;
        private boolean done;
        private List<Vec3> result = List.of();

        private Search(ServerLevel level, int y, int sx, int sz, BlockPos to, int radius, double goalRadius, int clearance, Set<Long> avoid) {
            this.level = level;
            this.y = y;
            this.sx = sx;
            this.sz = sz;
            this.tx = to.getX();
            this.tz = to.getZ();
            this.radius = radius;
            this.goalRadius = goalRadius;
            this.avoid = avoid;
            begin(clearance);
        }

        /** Lays out a fresh search at {@code clearance}. */
        private void begin(int clearance) {
            grid = new SeaRoute(level, y, clearance, avoid);
            open = new PriorityQueue<>(Comparator.comparingDouble(n -> n.f));
            best = new HashMap<>();
            // The start column is never tested for openness. It is always the root of the path.
            start = new Node(sx, sz, 0, h(sx, sz, tx, tz), null);
            closest = start;
            expanded = 0;
            open.add(start);
            best.put(pack(sx, sz), 0.0);
        }

        boolean done() {
            return done;
        }

        List<Vec3> result() {
            return result;
        }

        /**
         * Expands up to {@code budget} nodes. Returns true once the search has a
         * final answer; an empty result then means no progress toward the target.
         */
        boolean step(int budget) {
            if (done) return true;
            int work = 0;
            boolean finished = false;
            // A budget of zero or less expands nothing and returns false.
            while (work++ < budget) {
                // expanded carries over between step calls and resets only in begin, so a retry
                // gets a fresh MAX_NODES.
                if (open.isEmpty() || expanded++ >= MAX_NODES) {
                    finished = true;
                    break;
                }
                Node n = open.poll();
                double hn = h(n.x, n.z, tx, tz);
                // Track the node nearest the target so an unreachable target still yields a partial path.
                if (hn < h(closest.x, closest.z, tx, tz)) closest = n;
                // goalRadius is measured as straight-line distance to the target column.
                if (hn <= goalRadius) {
                    closest = n;
                    finished = true;
                    break;
                }
                for (int dx = -1; dx <= 1; dx++)
                    for (int dz = -1; dz <= 1; dz++) {
                        if (dx == 0 && dz == 0) continue;
                        int nx = n.x + dx, nz = n.z + dz;
                        // The search stays inside a square of half-width radius around the start,
                        // not a circle.
                        if (Math.abs(nx - sx) > this.radius || Math.abs(nz - sz) > this.radius) continue;
                        if (!grid.open(nx, nz)) continue;
                        // No cutting corners: a diagonal move needs both adjacent sides open.
                        if (dx != 0 && dz != 0 && !(grid.open(n.x + dx, n.z) && grid.open(n.x, n.z + dz))) continue;
                        // Diagonals cost about √2. Straight-line distance never exceeds this 8-way
                        // move cost, so h never overestimates.
                        double g = n.g + (dx != 0 && dz != 0 ? 1.4142 : 1.0);
                        long k = pack(nx, nz);
                        if (best.containsKey(k) && g >= best.get(k)) continue;
                        best.put(k, g);
                        open.add(new Node(nx, nz, g, g + h(nx, nz, tx, tz), n));
                    }
            }
            if (!finished) return false;
            // No progress at a wider clearance: retry the search with a single ring.
            if (closest == start && grid.clearance > 1) {
                begin(1);
                return false;
            }
            // When closest is still start, result stays empty. That empty list is how callers
            // learn there was no progress.
            if (closest != start) {
                List<Node> chain = new ArrayList<>();
                for (Node n = closest; n != null; n = n.parent) chain.add(n);
                Collections.reverse(chain);
                result = grid.smooth(chain);
            }
            done = true;
            // Queue and map are released once done. Later step calls return true at once.
            open = null;
            best = null;
            return true;
        }
    }

    /** Walks the chain keeping only the farthest point reachable by a clear straight line from each kept point. */
    private List<Vec3> smooth(List<Node> chain) {
        List<Vec3> out = new ArrayList<>();
        // The start column is never emitted; output begins at the first kept point after it.
        for (int i = 0; i < chain.size() - 1; ) {
            int j = chain.size() - 1;
            while (j > i + 1 && !clearLine(chain.get(i), chain.get(j))) j--;
            Node n = chain.get(j);
            // Waypoints sit at the block centre, one block above the water surface.
            out.add(new Vec3(n.x + 0.5, waterY + 1.0, n.z + 0.5));
            i = j;
        }
        return out;
    }

    /** Samples the straight line between two columns through {@link #open}. */
    private boolean clearLine(Node a, Node b) {
        double dx = b.x - a.x, dz = b.z - a.z;
        // This takes one sample per block along the longer axis. From (0,0) to (5,2) that is 5
        // steps, with s = 1 to 4 sampled and the endpoints skipped.
        int steps = (int) Math.ceil(Math.max(Math.abs(dx), Math.abs(dz)));
        for (int s = 1; s < steps; s++) {
            int x = (int) Math.floor(a.x + 0.5 + dx * s / steps);
            int z = (int) Math.floor(a.z + 0.5 + dz * s / steps);
            if (!open(x, z)) return false;
        }
        return true;
    }

    private static double h(int x, int z, int tx, int tz) {
        double dx = x - tx, dz = z - tz;
        return Math.sqrt(dx * dx + dz * dz);
    }

    /**
     * The mask keeps a negative z from sign-extending into x. For example, pack(1, -1) is
     * 0x00000001_FFFFFFFF.
     */
    private static long pack(int x, int z) { return ((long) x << 32) ^ (z & 0xFFFFFFFFL); }
}
