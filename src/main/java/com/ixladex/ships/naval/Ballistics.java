package com.ixladex.ships.naval;

import com.talhanation.smallships.api.ShipBridge;

import net.minecraft.nbt.CompoundTag;

/**
 * Shot prediction by stepping the shell tick by tick with the ship rules' speed, drag and
 * gravity: velocity decays multiplicatively each tick, gravity acts on the vertical
 * component only.
 */
final class Ballistics {

    /**
     * A speed of -1 marks the rules as not loaded. A loaded speed that is not positive makes load
     * read the rules again on every call.
     */
    private static float speed = -1f, drag, gravity, aimMin, aimMax;

    /** Flight time of the most recent successful solve, for the lead estimate. */
    private static int lastFlightTicks;

    private Ballistics() {}

    private static void load() {
        if (speed > 0) return;
        CompoundTag rules = ShipBridge.getRules();
        CompoundTag ammo = rules.getCompound("AmmoTypes").getCompound("BALL");
        float ammoSpeed = ammo.getFloat("Speed");
        // The shell flies at the cannon speed times the ammo speed.
        speed = rules.getFloat("CannonSpeed") * (ammoSpeed > 0 ? ammoSpeed : 1.0f);
        drag = rules.getFloat("ShotDrag");
        gravity = rules.getFloat("ShotGravity");
        aimMin = rules.getFloat("AimMin");
        aimMax = rules.getFloat("AimMax");
    }

    /**
     * Aim pitch (degrees, positive = up) that, with the initial speed scaled by
     * {@code speedMult}, lands the shell nearest to a point {@code dh} blocks out horizontally
     * and {@code dy} above the firing cannon. NaN if no pitch comes within two blocks.
     */
    static float solvePitch(double dh, double dy, float speedMult) {
        load();
        float bestPitch = Float.NaN;
        double bestDy = 2.0;
        // Reset first, so a solve where nothing lands within tolerance reports 0. This is shared
        // static state, read right after the solve.
        lastFlightTicks = 0;
        // Scans half-degree steps. A range of -5 to 30 tries 71 pitches.
        for (float pitch = aimMin; pitch <= aimMax; pitch += 0.5f) {
            double rad = Math.toRadians(pitch);
            double v = speed * speedMult;
            double vh = v * Math.cos(rad), vy = v * Math.sin(rad);
            double px = 0, py = 0;
            for (int tick = 0; tick < 400; tick++) {
                double nx = px + vh, ny = py + vy;
                if (nx >= dh) {
                    // Interpolates within the crossing tick to find the height at exactly dh. The
                    // max keeps a zero horizontal step from dividing by zero.
                    double k = (dh - px) / Math.max(1e-6, nx - px);
                    double shotDy = py + (ny - py) * k;
                    double err = Math.abs(shotDy - dy);
                    if (err < bestDy) {
                        bestDy = err;
                        bestPitch = pitch;
                        // The crossing happens during this tick, so the flight takes tick + 1
                        // ticks.
                        lastFlightTicks = tick + 1;
                    }
                    break;
                }
                px = nx;
                py = ny;
                vh *= drag;
                vy = vy * drag - gravity;
                // Gives up on a pitch once horizontal speed stalls or the shell is 64 blocks below
                // the target.
                if (vh < 1e-3 || py < dy - 64) break;
            }
        }
        return bestPitch;
    }

    /** Flight time of the shot the last solvePitch call described; 0 if none landed. */
    static int lastFlightTicks() {
        return lastFlightTicks;
    }
}
