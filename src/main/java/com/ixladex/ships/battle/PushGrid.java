package com.ixladex.ships.battle;

import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.entity.PartEntity;

/**
 * A grid over one tick's entity positions for finding soldier-push candidates, leaving out
 * projectiles, items and orbs. I build it once and reuse it all tick, rebuilding (without
 * reallocating) the next tick a search runs. Entities wider than two blocks go on a large list,
 * since their box can reach beyond the cells searched around a position.
 *
 * Candidates are returned in a different (cell) order than full iteration.
 */
public final class PushGrid {
    /** Cell size in blocks as a shift, here 1: cells two blocks on a side. */
    private static final int CELL_SHIFT = 1;
    /** Entities wider than this go on the large list. */
    private static final double MAX_SMALL_WIDTH = 2.0;
    private static final double MARGIN = 1.0;
    /** How far the search pads the box, in blocks. */
    private static final double REACH = 2.0;
    /**
     * The limit on map entries after which build() clears the map instead of keeping every bucket.
     */
    private static final int MAX_CELLS = 16_384;

    /** The grid in use, for one level at a time. Server thread only. */
    private static PushGrid current;

    private final ServerLevel level;
    private final Long2ObjectOpenHashMap<ArrayList<Entity>> cells = new Long2ObjectOpenHashMap<>();
    private final ArrayList<Entity> large = new ArrayList<>();
    // Exactly the cells filled since last build, so rebuilds touch nothing untouched.
    private final ArrayList<ArrayList<Entity>> used = new ArrayList<>();
    /**
     * No game time equals MIN_VALUE, so the first get() always builds.
     */
    private long builtAt = Long.MIN_VALUE;
    /** Game time of the last search, so a server gone idle gives its cells and entity list up. */
    private long lastUsed;

    private PushGrid(ServerLevel level) {
        this.level = level;
    }

    /** This tick's grid for the level, rebuilt only if a grid has not been built this tick. */
    public static PushGrid get(ServerLevel level) {
        PushGrid grid = current;
        // Only one grid exists at a time. Asking for another level replaces it, so alternating
        // levels rebuilds from new, empty buffers.
        if (grid == null || grid.level != level) {
            grid = new PushGrid(level);
            current = grid;
        }
        long now = level.getGameTime();
        // Built once per game time. Cells reflect positions at build time, while collect tests
        // each entity's current box within those cells.
        if (grid.builtAt != now) {
            grid.build(now);
        }
        grid.lastUsed = now;
        return grid;
    }

    /**
     * Drop the grid. When {@code level} is given (a level unloading), the grid is dropped only if
     * it belongs to that level; {@code null} drops it whatever its level. Server thread only.
     */
    public static void release(ServerLevel level) {
        if (current != null && (level == null || current.level == level)) {
            current = null;
        }
    }

    /**
     * Release the grid when the server has gone quiet. Its lists clear on each rebuild, but keep
     * their high-water capacity, so a single big battle would otherwise hold that memory forever:
     * release after five idle seconds, and let the next search rebuild what it needs. Called once
     * per server tick, always on it.
     */
    public static void releaseIfIdle() {
        PushGrid grid = current;
        // 100 game ticks of the grid's own level, which is five seconds at 20 ticks per second.
        if (grid != null && grid.level.getGameTime() - grid.lastUsed > 100) {
            current = null;
        }
    }

    private static long key(int cellX, int cellZ) {
        // cellX goes in the high 32 bits and cellZ in the low 32 bits. The mask stops a negative
        // cellZ from sign-extending over cellX, so (1, -1) becomes 0x00000001FFFFFFFF.
        return (long) cellX << 32 | cellZ & 0xFFFFFFFFL;
    }

    private void build(long now) {
        // Clear only the cells filled last build, reusing their lists (a 2000-soldier battle does
        // not cost 2000 allocations per tick).
        for (int i = 0, n = used.size(); i < n; i++) {
            // used lists each bucket once, so this empties every filled bucket and nothing else.
            used.get(i).clear();
        }
        used.clear();
        large.clear();
        // A whole-world crowd can occupy tens of thousands of cells: drop the map past a cap, so it
        // stays right-sized for its real crowd instead of sitting at a worst case forever.
        if (cells.size() > MAX_CELLS) {
            // Safe to drop the buckets here because used has already been emptied. The size is
            // last build's count.
            cells.clear();
        }
        for (Entity e : level.getAllEntities()) {
            if (e == null || e.isRemoved() || e instanceof ItemEntity || e instanceof ExperienceOrb
                    || e instanceof Projectile) {
                continue; // removed entities, items, orbs and projectiles are left out
            }
            // Width over 2 goes on the large list. A small entity's box then reaches at most 1
            // block past its filed position, which REACH covers.
            if (e.getBbWidth() > MAX_SMALL_WIDTH) {
                large.add(e);
                continue;
            }
            // The arithmetic shift floors negatives too: x = 5.3 gives 5 >> 1 = 2 (blocks 4 to 5),
            // and x = -0.5 gives -1 >> 1 = -1.
            long key = key(Mth.floor(e.getX()) >> CELL_SHIFT, Mth.floor(e.getZ()) >> CELL_SHIFT);
            ArrayList<Entity> bucket = cells.get(key);
            if (bucket == null) {
                bucket = new ArrayList<>(4);
                cells.put(key, bucket);
            }
            // A bucket kept in the map from an earlier build is empty after the clear, so it joins
            // used only on its first entity this build.
            if (bucket.isEmpty()) {
                used.add(bucket);
            }
            bucket.add(e);
        }
        builtAt = now;
    }

    /**
     * Adds to {@code out} all entities other than {@code self} whose box meets {@code box} that
     * {@code predicate} accepts, together with the multipart entity parts that vanilla's
     * getEntities returns. Small entities are searched in the cells within {@link #REACH} of the
     * box. Fills {@code out} with no hidden allocation; server thread only.
     */
    public void collect(Entity self, AABB box, Predicate<? super Entity> predicate, List<Entity> out) {
        // The box is padded by REACH before mapping to cells: minX 10.0 and maxX 11.0 scan cells 8
        // >> 1 = 4 through 13 >> 1 = 6.
        int c0x = Mth.floor(box.minX - REACH) >> CELL_SHIFT;
        int c1x = Mth.floor(box.maxX + REACH) >> CELL_SHIFT;
        int c0z = Mth.floor(box.minZ - REACH) >> CELL_SHIFT;
        int c1z = Mth.floor(box.maxZ + REACH) >> CELL_SHIFT;
        for (int cx = c0x; cx <= c1x; cx++) {
            for (int cz = c0z; cz <= c1z; cz++) {
                ArrayList<Entity> bucket = cells.get(key(cx, cz));
                if (bucket == null) {
                    continue;
                }
                for (int i = 0, n = bucket.size(); i < n; i++) {
                    Entity e = bucket.get(i);
                    // isRemoved is checked again because an entity can be removed after this
                    // tick's build.
                    if (e == self || e.isRemoved() || !e.getBoundingBox().intersects(box)) {
                        continue;
                    }
                    if (predicate.test(e)) {
                        out.add(e);
                    }
                }
            }
        }
        for (int i = 0, n = large.size(); i < n; i++) {
            Entity e = large.get(i);
            if (e == self || e.isRemoved() || !e.getBoundingBox().intersects(box)) {
                continue;
            }
            if (predicate.test(e)) {
                out.add(e);
            }
        }
        // Multipart entity parts are not level entities, so they land in neither structure above,
        // and vanilla's getEntities(Entity, AABB) returns them.
        for (PartEntity<?> part : level.getPartEntities()) {
            // Parts are not tested with isRemoved, only against self and the box. out is added to
            // and never cleared here.
            if (part == self || !part.getBoundingBox().intersects(box)) {
                continue;
            }
            if (predicate.test(part)) {
                out.add(part);
            }
        }
    }
}
