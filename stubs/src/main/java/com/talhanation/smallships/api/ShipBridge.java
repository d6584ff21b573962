package com.talhanation.smallships.api;

import java.util.ArrayList;
import java.util.List;

import com.talhanation.smallships.world.entity.projectile.CannonBallEntity;
import com.talhanation.smallships.world.entity.ship.Ship;
import com.talhanation.smallships.world.entity.ship.abilities.Paddleable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Stand-in for Small Ships' ShipBridge api: reads and drives a Ship through plain values and
 * tags. Anything that is not a Ship reads as empty.
 */
public final class ShipBridge {
    /** Ticks a side needs to reload after a broadside. */
    public static final int RELOAD_TICKS = 100;
    /** Ticks from the fire call to the guns going off. */
    public static final int FUZE_TICKS = 15;

    // Gun rules: shot speed (blocks a tick), drag a tick, gravity a tick, aim limits (degrees).
    public static final float CANNON_SPEED = 2.2f, SHOT_DRAG = 0.99f, SHOT_GRAVITY = 0.05f;
    public static final float AIM_MIN = -5f, AIM_MAX = 30f, BALL_SPEED = 1.0f;

    private ShipBridge() {}

    public static boolean isShip(Entity entity) {
        return entity instanceof Ship;
    }

    /** The ship this entity is (a ship is its own hull), or null. */
    public static Entity getShipOf(Entity entity) {
        return entity instanceof Ship ? entity : null;
    }

    public static CompoundTag getRules() {
        CompoundTag rules = new CompoundTag();
        rules.putFloat("CannonSpeed", CANNON_SPEED);
        rules.putFloat("ShotDrag", SHOT_DRAG);
        rules.putFloat("ShotGravity", SHOT_GRAVITY);
        rules.putFloat("AimMin", AIM_MIN);
        rules.putFloat("AimMax", AIM_MAX);
        CompoundTag ball = new CompoundTag();
        ball.putFloat("Speed", BALL_SPEED);
        CompoundTag ammo = new CompoundTag();
        ammo.put("BALL", ball);
        rules.put("AmmoTypes", ammo);
        return rules;
    }

    public static CompoundTag getProfile(Entity entity) {
        CompoundTag tag = new CompoundTag();
        if (!(entity instanceof Ship s)) return tag;
        tag.putBoolean("HasSails", s.hasSails);
        tag.putBoolean("HasOars", s.hasOars || s instanceof Paddleable);
        tag.putFloat("MaxSpeed", s.maxSpeed);
        tag.putFloat("MaxTurnRate", s.maxTurnRate);
        tag.putDouble("Length", s.hullLength);
        tag.putDouble("Width", s.hullWidth);
        return tag;
    }

    public static CompoundTag getCondition(Entity entity) {
        CompoundTag tag = new CompoundTag();
        if (!(entity instanceof Ship s)) return tag;
        long now = s.level().getGameTime();
        tag.putBoolean("InWater", s.isShipInWater());
        tag.putBoolean("Sinking", s.sinking);
        tag.putBoolean("Sunken", s.sunken);
        tag.putBoolean("Leashed", s.isLeashed());
        tag.putBoolean("Locked", s.locked);
        tag.putBoolean("DockyardWork", s.dockyardWork);
        tag.putInt("CannonBalls", s.cannonBalls);
        tag.putInt("PortReady", now >= s.portReadyAt ? guns(s, false) : 0);
        tag.putInt("StarboardReady", now >= s.starboardReadyAt ? guns(s, true) : 0);
        tag.putFloat("Speed", s.speed);
        return tag;
    }

    private static int guns(Ship s, boolean starboard) {
        int n = 0;
        for (Ship.Cannon c : s.cannons) if (c.starboard() == starboard) n++;
        return n;
    }

    /** Each gun's muzzle in world coordinates (X, Y, Z) and its side (Starboard). */
    public static ListTag getCannons(Entity entity) {
        ListTag list = new ListTag();
        if (!(entity instanceof Ship s)) return list;
        for (Ship.Cannon c : s.cannons) {
            Vec3 p = s.toWorld(c.forward(), c.side(), c.up());
            CompoundTag tag = new CompoundTag();
            tag.putBoolean("Starboard", c.starboard());
            tag.putDouble("X", p.x);
            tag.putDouble("Y", p.y);
            tag.putDouble("Z", p.z);
            list.add(tag);
        }
        return list;
    }

    /** Each seat: Id, Type, Blocked and, when taken, Occupant. */
    public static ListTag getSeats(Entity entity) {
        ListTag list = new ListTag();
        if (!(entity instanceof Ship s)) return list;
        for (Ship.Seat seat : s.seats) {
            CompoundTag tag = new CompoundTag();
            tag.putInt("Id", seat.id);
            tag.putString("Type", seat.type);
            tag.putBoolean("Blocked", seat.blocked);
            Entity occupant = s.getSeatOccupant(seat);
            if (occupant != null) tag.putUUID("Occupant", occupant.getUUID());
            list.add(tag);
        }
        return list;
    }

    /** Seats the rider (boarding her first if needed); false when the seat is missing, blocked or someone else's. */
    public static boolean takeSeat(Entity entity, Entity rider, int id) {
        if (!(entity instanceof Ship s) || rider == null) return false;
        Ship.Seat seat = null;
        for (Ship.Seat candidate : s.seats) if (candidate.id == id) seat = candidate;
        if (seat == null || seat.blocked) return false;
        Entity current = s.getSeatOccupant(seat);
        if (current != null && current != rider) return false;
        if (rider.getVehicle() != s && !rider.startRiding(s, true)) return false;
        Ship.Seat old = s.seatOf(rider);
        if (old != null) old.occupant = null;
        seat.occupant = rider.getUUID();
        return true;
    }

    public static Entity getHelmsman(Entity entity) {
        return entity instanceof Ship s ? s.getHelmsman() : null;
    }

    /** The hull as boxes along her heading, each as wide as she is. */
    public static List<AABB> getHullBoxes(Entity entity) {
        List<AABB> boxes = new ArrayList<>();
        if (!(entity instanceof Ship s)) return boxes;
        // Square boxes from bow to stern, the end ones flush with her ends.
        int n = Math.max(1, (int) Math.ceil(s.hullLength / s.hullWidth));
        double half = s.hullWidth * 0.5, span = Math.max(0.0, s.hullLength - s.hullWidth);
        for (int i = 0; i < n; i++) {
            Vec3 c = s.toWorld(n == 1 ? 0.0 : -span * 0.5 + span * i / (n - 1), 0.0, 0.0);
            boxes.add(new AABB(c.x - half, c.y, c.z - half, c.x + half, c.y + s.hullHeight, c.z + half));
        }
        return boxes;
    }

    public static int getSailState(Entity entity) {
        return entity instanceof Ship s ? s.sailState : 0;
    }

    /** Holds the throttle and rudder keys until the next press. */
    public static void pressKeys(Entity entity, boolean forward, boolean backward, boolean left, boolean right) {
        if (!(entity instanceof Ship s)) return;
        s.forwardKey = forward;
        s.backwardKey = backward;
        s.leftKey = left;
        s.rightKey = right;
    }

    /** The sail key: sets the first sail when furled, furls them when set. */
    public static void pressSailKey(Entity entity) {
        if (!(entity instanceof Ship s) || !s.hasSails) return;
        s.sailState = s.sailState > 0 ? 0 : 1;
    }

    /** Afloat and free: not sinking, sunk, locked, leashed or in dockyard work. */
    public static boolean canMakeWay(Entity entity) {
        return entity instanceof Ship s && s.isAlive() && s.isShipInWater() && !s.sinking && !s.sunken
                && !s.locked && !s.dockyardWork && !s.isLeashed();
    }

    public static void setBroadsideAim(Entity entity, boolean starboard, float pitch, float yawOffset) {
        if (!(entity instanceof Ship s)) return;
        if (starboard) {
            s.starboardPitch = pitch;
            s.starboardYawOffset = yawOffset;
        } else {
            s.portPitch = pitch;
            s.portYawOffset = yawOffset;
        }
    }

    /**
     * Fires the ready guns of one side, one ball each while balls last, and starts that side's
     * reload. Returns the number of guns fired.
     */
    public static int fireBroadside(Entity entity, LivingEntity gunner, boolean starboard) {
        if (!(entity instanceof Ship s) || s.sinking || s.sunken) return 0;
        long now = s.level().getGameTime();
        if (now < (starboard ? s.starboardReadyAt : s.portReadyAt)) return 0;
        int fired = 0;
        for (Ship.Cannon c : s.cannons) {
            if (c.starboard() != starboard || s.cannonBalls <= 0) continue;
            s.cannonBalls--;
            fired++;
            // Each gun goes off FUZE_TICKS after the call, along its side's aim at that moment: the
            // beam turned forward by the yaw offset, raised by the pitch.
            double v = CANNON_SPEED * BALL_SPEED * (s.hasFineGrainPowder(gunner) ? 1.5 : 1.0);
            CannonBallEntity ball = new CannonBallEntity(CannonBallEntity.TYPE, s.level());
            ball.setOwner(gunner);
            ball.setPos(s.toWorld(c.forward(), c.side(), c.up()));
            ball.fuse = FUZE_TICKS;
            ball.launch = () -> {
                double pitch = Math.toRadians(starboard ? s.starboardPitch : s.portPitch);
                double off = Math.toRadians(starboard ? s.starboardYawOffset : s.portYawOffset);
                Vec3 beam = s.toWorld(Math.sin(off), (starboard ? 1 : -1) * Math.cos(off), 0).subtract(s.position());
                ball.setPos(s.toWorld(c.forward(), c.side(), c.up()));
                ball.setDeltaMovement(beam.x * Math.cos(pitch) * v, Math.sin(pitch) * v, beam.z * Math.cos(pitch) * v);
            };
            s.level().addFreshEntity(ball);
        }
        if (fired > 0) {
            if (starboard) s.starboardReadyAt = now + RELOAD_TICKS;
            else s.portReadyAt = now + RELOAD_TICKS;
        }
        return fired;
    }
}
