package com.ixladex.ships.seatrade;

import com.ixladex.ships.naval.NavalCommand;
import com.ixladex.ships.naval.NavalLog;
import com.talhanation.smallships.api.ShipBridge;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * The trade run's steering: turns a target point into ship key presses.
 *
 * Stuck detection covers two cases: the range to the target has not
 * improved for a while, or the rudder is held but the yaw has barely
 * changed over the check interval.
 *
 * A stuck ship goes astern. Repeated stalls near the same spot escalate:
 * the first goes straight back, later ones go back with the rudder held
 * over (alternating side), and from the fourth strike on the ship is
 * refloated to earlier open water. Each stall also marks the columns
 * ahead of the bow as ones to avoid.
 */
final class Helm {

    /** No range improvement for this many ticks counts as stuck. */
    private static final int STALL_TICKS = 120;
    /** The yaw is checked this often: is the rudder actually turning us? */
    private static final int TURN_CHECK_TICKS = 30;
    /** How long a stuck ship goes astern before trying again. */
    private static final int REVERSE_TICKS = 60;
    /**
     * Minimum number of steer or stop calls between two sail key presses.
     */
    private static final int SAIL_KEY_COOLDOWN = 20;
    /** Stalls within this distance of the last one count as the same spot. */
    private static final double STRIKE_RADIUS = 6.0;
    /** Strikes at one spot before a refloat is tried. */
    private static final int REFLOAT_STRIKE = 4;
    /** Breadcrumb spacing for the refloat trail, and its capacity. */
    private static final double TRAIL_STEP = 4.0;
    private static final int TRAIL_LENGTH = 24;
    /** The avoided columns are forgotten once there are more than this many. */
    private static final int AVOID_LIMIT = 600;

    /**
     * Starts at MAX_VALUE so the first measured range always counts as an improvement.
     */
    private double bestDistance = Double.MAX_VALUE;
    private int stallTicks;
    private int turnCheckTicks;
    /**
     * NaN means there is no baseline heading yet; the next check records one instead of comparing.
     */
    private float turnCheckYaw = Float.NaN;
    private boolean rudderHeld;

    private int reverseTicks;
    private int sailKeyCooldown;
    /** Rudder held while going astern: 0 is straight back. */
    private int reverseRudder;
    /** Stuck strikes at the same stall point. */
    private int strikes;
    private Vec3 strikeAt;
    /** The waypoint last given to {@link #steerTo}. */
    private Vec3 aimedAt;

    /** Recent positions, newest first, used for refloating. */
    private final Deque<Vec3> trail = new ArrayDeque<>();

    /** Set once the ship got stuck or ran aground. */
    boolean stalled;
    /** How many times the ship was refloated. */
    int refloats;
    /** Columns marked as blocked ahead of a stuck bow, see {@link SeaRoute#column}. */
    final Set<Long> avoid = new HashSet<>();

    /**
     * Only the stall baselines are reset. Strikes, the trail, the avoided columns and any astern
     * manoeuvre survive.
     */
    void reset() {
        bestDistance = Double.MAX_VALUE;
        stallTicks = 0;
        turnCheckTicks = 0;
        turnCheckYaw = Float.NaN;
    }

    /** Steers for a waypoint, dock or mooring: a new one starts the stall baseline afresh. */
    void steerTo(Entity ship, Vec3 waypoint, double remaining) {
        if (!waypoint.equals(aimedAt)) {
            reset();
            aimedAt = waypoint;
        }
        steer(ship, waypoint, remaining);
    }

    void steer(Entity ship, Vec3 target, double remaining) {
        // The cooldown counts steer calls, not ticks, so it only runs down while the helm is
        // driven.
        if (sailKeyCooldown > 0) {
            sailKeyCooldown--;
        }
        CompoundTag condition = ShipBridge.getCondition(ship);

        double dx = target.x - ship.getX();
        double dz = target.z - ship.getZ();
        double distance = Math.sqrt(dx * dx + dz * dz);
        float turn = Mth.wrapDegrees(NavalCommand.yawTowards(dx, dz) - ship.getYRot());

        // Heave to once the target is close and already behind the ship.
        if (remaining < 10.0 + NavalCommand.hullRadius(ship) && Math.abs(turn) > 90.0f) {
            // Cancels any astern manoeuvre so it does not resume after the ship has hove to.
            reverseTicks = 0;
            NavalLog.log(ship, "helm: passed target (%.1f left, turn %.0f), heave to",
                remaining, turn);
            stop(ship);
            return;
        }

        // Running aground sets stalled but adds no strike and marks no columns.
        if (!condition.getBoolean("InWater")) {
            reverseTicks = 0;
            stalled = true;
            NavalLog.log(ship, "helm: aground");
            stop(ship);
            return;
        }

        // While going astern, stuck checks and breadcrumbs are skipped. Sails are first taken in,
        // and the backward key is only held once the sail state is 0.
        if (reverseTicks > 0) {
            reverseTicks--;
            int sail = ShipBridge.getSailState(ship);
            if (sail > 0) {
                pressSail(ship);
            }
            int helm = reverseRudder != 0 ? reverseRudder
                : Math.abs(turn) > 30.0f ? NavalCommand.rudder(ship, turn)
                : 0;
            NavalLog.keys(ship, false, sail == 0, helm < 0, helm > 0, "trade/astern");
            // A fresh range and heading baseline keeps the distance lost while going astern from
            // counting as a new stall.
            if (reverseTicks == 0) {
                reverseRudder = 0;
                reset();
            }
            return;
        }

        Vec3 here = ship.position();
        // Between 6 and 12 blocks from the stall point the count is kept here, but onStuck still
        // starts again at 1 there.
        if (strikeAt != null && flat(here, strikeAt) > STRIKE_RADIUS * 2.0) {
            // Moving well away from the last stall point resets the strike count.
            strikes = 0;
            strikeAt = null;
        }
        // Drop a breadcrumb every few blocks.
        if (trail.isEmpty() || flat(trail.peekFirst(), here) > TRAIL_STEP) {
            // Crumbs are more than 4 blocks apart, so 24 of them cover at least about 96 blocks of
            // track.
            trail.addFirst(here);
            if (trail.size() > TRAIL_LENGTH) {
                trail.removeLast();
            }
        }

        // Stuck when the range stops closing, or when the rudder is held
        // but the heading does not change.
        boolean stuck = false;
        // The range must close by more than one block to count. Without that, 121 steer calls mark
        // the ship stuck.
        if (distance < bestDistance - 1.0) {
            bestDistance = distance;
            stallTicks = 0;
        } else if (++stallTicks > STALL_TICKS) {
            stuck = true;
        }
        if (Float.isNaN(turnCheckYaw)) {
            turnCheckYaw = ship.getYRot();
            turnCheckTicks = 0;
        } else if (++turnCheckTicks >= TURN_CHECK_TICKS) {
            float turned = Math.abs(Mth.wrapDegrees(ship.getYRot() - turnCheckYaw));
            // rudderHeld comes from the previous call. Here the rudder is held, the target is more
            // than 15° off, and the ship turned under 2° in 30 calls.
            if (rudderHeld && Math.abs(turn) > 15.0f && turned < 2.0f) {
                stuck = true;
            }
            turnCheckYaw = ship.getYRot();
            turnCheckTicks = 0;
        }
        if (stuck) {
            onStuck(ship, turn);
            return;
        }

        int helm = NavalCommand.rudder(ship, turn);
        boolean right = helm > 0;
        boolean left = helm < 0;
        // This is the only place rudderHeld is set, so it keeps its last value through astern and
        // heave-to.
        rudderHeld = right || left;

        // Example: remaining 50 and distance 30 give 30, which is sail 3. Distance 3 with 100
        // remaining gives 8, which is sail 1, so a close waypoint does not drop the sails.
        double sailFor = Math.min(remaining, Math.max(distance, 8.0));
        int wantedSail;
        if (sailFor > 40.0) {
            wantedSail = 4;
        } else if (sailFor > 24.0) {
            wantedSail = 3;
        } else if (sailFor > 12.0) {
            wantedSail = 2;
        } else if (sailFor > 6.0) {
            wantedSail = 1;
        } else {
            wantedSail = 0;
        }

        // Beyond 100° the ship turns on the spot without sail. Beyond 60° the sail is capped at 1.
        boolean pivot = Math.abs(turn) > 100.0f;
        if (pivot) {
            wantedSail = 0;
        } else if (Math.abs(turn) > 60.0f && wantedSail > 1) {
            wantedSail = 1;
        }

        boolean forward = false;
        boolean backward = false;
        if (ShipBridge.getProfile(ship).getBoolean("HasSails")) {
            int sail = ShipBridge.getSailState(ship);
            // With sail state 0 the sail key is pressed instead of forward. Otherwise forward and
            // backward move the state toward wantedSail.
            if (wantedSail == 0) {
                if (sail > 0) {
                    pressSail(ship);
                }
                // With sails furled the ship still creeps forward when nearly facing the target.
                forward = !pivot && Math.abs(turn) < 35.0f && distance > 2.0;
            } else if (sail == 0) {
                pressSail(ship);
            } else if (sail < wantedSail) {
                forward = true;
            } else if (sail > wantedSail) {
                backward = true;
            }
        } else {
            // No sails: drive forward while roughly facing the target.
            forward = Math.abs(turn) < 90.0f && distance > 2.0;
        }
        NavalLog.keys(ship, forward, backward, left, right, "trade");
    }

    private void onStuck(Entity ship, float turn) {
        stalled = true;
        Vec3 here = ship.position();
        if (strikeAt != null && flat(here, strikeAt) <= STRIKE_RADIUS) {
            strikes++;
        } else {
            strikes = 1;
            strikeAt = here;
        }
        // Mark the water ahead of the bow as blocked.
        markAhead(ship);

        String why = String.format("best %.1f, %d ticks, rudder held %s",
            bestDistance, stallTicks, rudderHeld);
        // Refloating starts at the fourth strike. If it finds no water, the ship goes astern with
        // rudder as for any later strike.
        if (strikes >= REFLOAT_STRIKE && refloat(ship)) {
            NavalLog.log(ship, "helm: stuck %d times here (%s), refloated to %s",
                strikes, why, ship.blockPosition().toShortString());
            strikes = 0;
            strikeAt = null;
            reverseTicks = 0;
            reset();
            return;
        }

        if (strikes <= 1) {
            reverseRudder = 0;
            reverseTicks = REVERSE_TICKS;
        } else {
            // away opposes the turn. Strike 2 uses away, strike 3 turns toward the target, and so
            // on, each for 120 ticks.
            int away = turn >= 0.0f ? -1 : 1;
            reverseRudder = strikes % 2 == 0 ? away : -away;
            reverseTicks = REVERSE_TICKS * 2;
        }
        NavalLog.log(ship, "helm: stuck %d (%s), going astern%s, %d columns avoided",
            strikes, why,
            reverseRudder == 0 ? "" : reverseRudder < 0 ? " with left rudder" : " with right rudder",
            avoid.size());
    }

    /**
     * Mark the columns just ahead of the bow, from the hull radius out to
     * three blocks past it and two columns to either side, as ones to avoid.
     * The set is cleared once it grows past {@link #AVOID_LIMIT}.
     */
    private void markAhead(Entity ship) {
        // The set is cleared before adding. Each call adds at most 4 by 5 = 20 columns, so it can
        // briefly hold up to AVOID_LIMIT + 21 entries.
        if (avoid.size() > AVOID_LIMIT) {
            avoid.clear();
        }
        double radius = NavalCommand.hullRadius(ship);
        double yaw = Math.toRadians(ship.getYRot());
        // This is the unit vector along the bow for the yaw (yaw 0 faces +Z). (-fz, fx) is the
        // sideways offset.
        double fx = -Math.sin(yaw);
        double fz = Math.cos(yaw);
        for (double ahead = radius; ahead <= radius + 3.0; ahead += 1.0) {
            for (int side = -2; side <= 2; side++) {
                int x = (int) Math.floor(ship.getX() + fx * ahead - fz * side);
                int z = (int) Math.floor(ship.getZ() + fz * ahead + fx * side);
                avoid.add(SeaRoute.column(x, z));
            }
        }
    }

    /**
     * Move the ship back to open water: first to a sailable point on the
     * trail far enough from where it stalled, otherwise to the nearest
     * sailable spot within 16 blocks.
     */
    private boolean refloat(Entity ship) {
        if (!(ship.level() instanceof ServerLevel level)) {
            return false;
        }
        int clearance = clearance(ship);
        for (Vec3 point : trail) {
            // Skips crumbs within 8 blocks of the ship, which would land it back in the same
            // stall.
            if (flat(point, ship.position()) < TRAIL_STEP * 2) {
                continue; // Too close to the stall point.
            }
            int surface = SeaRoute.surfaceY(level, point);
            if (surface == Integer.MIN_VALUE) {
                continue; // No water surface here.
            }
            int x = (int) Math.floor(point.x);
            int z = (int) Math.floor(point.z);
            if (SeaRoute.sailable(level, x, surface, z, clearance)) {
                // Keeps the crumb's height and centres the ship on the column. Clearing the trail
                // stops later refloats from reusing crumbs laid before the stall.
                ship.teleportTo(x + 0.5, point.y, z + 0.5);
                trail.clear();
                refloats++;
                return true;
            }
        }
        BlockPos water = SeaRoute.nearestSailable(level, ship.blockPosition(), 16);
        if (water == null) {
            return false;
        }
        // The fallback keeps the ship's current height.
        ship.teleportTo(water.getX() + 0.5, ship.getY(), water.getZ() + 0.5);
        trail.clear();
        refloats++;
        return true;
    }

    /**
     * Hull clearance from the hull boxes' footprint: half the narrower
     * side, rounded up and clamped to 1..3.
     */
    static int clearance(Entity ship) {
        double minX = Double.MAX_VALUE;
        double maxX = -Double.MAX_VALUE;
        double minZ = Double.MAX_VALUE;
        double maxZ = -Double.MAX_VALUE;
        for (AABB box : ShipBridge.getHullBoxes(ship)) {
            minX = Math.min(minX, box.minX);
            maxX = Math.max(maxX, box.maxX);
            minZ = Math.min(minZ, box.minZ);
            maxZ = Math.max(maxZ, box.maxZ);
        }
        // With no hull boxes the sentinels are left untouched.
        if (minX == Double.MAX_VALUE) {
            // No hull boxes: fall back to the smallest clearance.
            return 1;
        }
        double halfBeam = Math.min(maxX - minX, maxZ - minZ) / 2.0;
        // Example: a footprint 2.6 blocks wide gives 1.3, rounded up to 2. A width of 7 gives 4,
        // clamped to 3.
        return Mth.clamp((int) Math.ceil(halfBeam), 1, 3);
    }

    private static double flat(Vec3 a, Vec3 b) {
        double dx = a.x - b.x;
        double dz = a.z - b.z;
        return Math.sqrt(dx * dx + dz * dz);
    }

    void stop(Entity ship) {
        if (sailKeyCooldown > 0) {
            sailKeyCooldown--;
        }
        NavalLog.keys(ship, false, false, false, false, "trade/stop");
        if (ShipBridge.getSailState(ship) > 0) {
            pressSail(ship);
        }
    }

    /**
     * Sail key presses are rate-limited; one press per call would flap
     * the sails.
     */
    private void pressSail(Entity ship) {
        if (sailKeyCooldown > 0) {
            return;
        }
        NavalLog.sailKey(ship, "trade");
        // The cooldown starts only when the key is actually pressed.
        sailKeyCooldown = SAIL_KEY_COOLDOWN;
    }
}
