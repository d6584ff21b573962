package com.talhanation.smallships.world.entity.ship;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.tags.FluidTags;
import com.talhanation.smallships.world.entity.ship.abilities.Cannonable;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.vehicle.Boat;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Stand-in for Small Ships' Ship: a boat with sails, rudder keys, seats, a hull and guns.
 * ShipMixin injects at the RETURN of canDrive(Entity)Z, the base check of who may steer.
 * The public fields hold what a movement tick needs: the held keys, the sail state (0 furled
 * to MAX_SAIL), the way made (speed, blocks a tick along the heading) and the turn rate.
 * Local offsets are forward (along the heading), side (positive to starboard) and up.
 */
public class Ship extends Boat implements Cannonable {
    public static final int MAX_SAIL = 4;

    // Profile
    public boolean hasSails = true;
    public boolean hasOars;
    public float maxSpeed = 0.35f;
    public float maxTurnRate = 3.0f;
    public double hullLength = 8.0, hullWidth = 3.0, hullHeight = 1.5;

    // Helm
    public boolean forwardKey, backwardKey, leftKey, rightKey;
    public int sailState;
    public float speed;
    public float turnRate;

    // Condition
    public boolean sinking, sunken, locked, dockyardWork;
    public int cannonBalls;
    public int fineGrainPowder;
    /** Game time from which each side may fire again. */
    public long portReadyAt, starboardReadyAt;
    /** Damage the hull has taken. */
    public float damage;

    // Guns and their aim per side (pitch up, yaw offset from the beam, degrees)
    public final List<Cannon> cannons = new ArrayList<>();
    public float portPitch, portYawOffset, starboardPitch, starboardYawOffset;

    public final List<Seat> seats = new ArrayList<>();

    public Ship(EntityType<? extends Boat> type, Level level) {
        super(type, level);
        seats.add(new Seat(0, "DRIVER", -hullLength * 0.35, 0.0, 0.6));
        seats.add(new Seat(1, "PASSENGER", 0.0, 0.8, 0.6));
        seats.add(new Seat(2, "PASSENGER", 0.0, -0.8, 0.6));
        seats.add(new Seat(3, "PASSENGER", hullLength * 0.3, 0.0, 0.6));
    }

    /** The base check of who may steer her: players only. */
    public boolean canDrive(Entity entity) {
        return entity instanceof Player;
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (isRemoved() || amount <= 0) return false;
        damage += amount;
        return true;
    }

    public boolean isSinking() {
        return sinking;
    }

    public boolean isSunken() {
        return sunken;
    }

    public boolean isInDockyardWork() {
        return dockyardWork;
    }

    /** Afloat: water in her block or the one below (she rides one block above the water cell). */
    public boolean isShipInWater() {
        return afloatAt(blockPosition());
    }

    private boolean afloatAt(BlockPos pos) {
        return level().getFluidState(pos).is(FluidTags.WATER) || level().getFluidState(pos.below()).is(FluidTags.WATER);
    }

    /**
     * Her movement: the held throttle key trims a set sail a step each 10 ticks (sails furled or none,
     * it creeps ahead or goes astern); a rudder key swings her turn rate 0.2 a tick, which dies 0.1 a
     * tick with none; her speed follows the wanted way by 0.01 a tick; land at her leading end or under her stops her.
     */
    @Override
    public void tick() {
        if (sailState > 0 && tickCount % 10 == 0) {
            if (forwardKey) sailState = Math.min(MAX_SAIL, sailState + 1);
            else if (backwardKey) sailState = Math.max(1, sailState - 1);
        }
        boolean free = isShipInWater() && !sinking && !sunken && !locked && !dockyardWork && !isLeashed();
        int rudder = !free ? 0 : (rightKey ? 1 : 0) - (leftKey ? 1 : 0);
        turnRate = rudder != 0 ? Math.max(-maxTurnRate, Math.min(maxTurnRate, turnRate + 0.2f * rudder))
                : Math.signum(turnRate) * Math.max(0f, Math.abs(turnRate) - 0.1f);
        float want = !free ? 0f : sailState > 0 ? maxSpeed * sailState / MAX_SAIL
                : forwardKey ? maxSpeed * (hasSails ? 0.25f : 0.6f) : backwardKey ? -maxSpeed * 0.2f : 0f;
        speed += Math.max(-0.01f, Math.min(0.01f, want - speed));
        setYRot(net.minecraft.util.Mth.wrapDegrees(getYRot() + turnRate));
        Vec3 step = toWorld(speed, 0, 0).subtract(position());
        Vec3 lead = toWorld(Math.signum(speed) * hullLength * 0.5, 0, 0).add(step);
        if (speed != 0 && !(afloatAt(BlockPos.containing(lead)) && afloatAt(BlockPos.containing(position().add(step))))) speed = 0;
        setDeltaMovement(speed == 0 ? Vec3.ZERO : step);
        super.tick();
    }

    /** Her guns and her cannonballs are saved with her. */
    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        ListTag guns = new ListTag();
        for (Cannon c : cannons) {
            CompoundTag gun = new CompoundTag();
            gun.putDouble("Forward", c.forward());
            gun.putDouble("Side", c.side());
            gun.putDouble("Up", c.up());
            guns.add(gun);
        }
        tag.put("Cannons", guns);
        tag.putInt("CannonBalls", cannonBalls);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        cannons.clear();
        for (Tag t : tag.getList("Cannons", Tag.TAG_COMPOUND)) {
            CompoundTag gun = (CompoundTag) t;
            cannons.add(new Cannon(gun.getDouble("Forward"), gun.getDouble("Side"), gun.getDouble("Up")));
        }
        cannonBalls = tag.getInt("CannonBalls");
    }

    /** A point at local offsets, in world coordinates. */
    public Vec3 toWorld(double forward, double side, double up) {
        double rad = Math.toRadians(getYRot());
        double fx = -Math.sin(rad), fz = Math.cos(rad);
        double sx = -Math.cos(rad), sz = -Math.sin(rad);
        return new Vec3(getX() + forward * fx + side * sx, getY() + up, getZ() + forward * fz + side * sz);
    }

    /** The passenger in the seat: its assigned rider if still aboard; an unassigned driver seat falls to the first rider without a seat. */
    public Entity getSeatOccupant(Seat seat) {
        List<Entity> passengers = getPassengers();
        if (seat.occupant != null) {
            for (Entity p : passengers) if (p.getUUID().equals(seat.occupant)) return p;
        }
        if (!"DRIVER".equals(seat.type)) return null;
        for (Entity p : passengers) {
            if (seatOf(p) == null) return p;
        }
        return null;
    }

    /** The seat assigned to this rider, or null. */
    public Seat seatOf(Entity rider) {
        for (Seat s : seats) if (rider.getUUID().equals(s.occupant)) return s;
        return null;
    }

    /** The driver seat's occupant when the base check (and any widening of it) lets it steer. */
    public Entity getHelmsman() {
        for (Seat s : seats) {
            if (!"DRIVER".equals(s.type)) continue;
            Entity e = getSeatOccupant(s);
            return e != null && e.isAlive() && canDrive(e) ? e : null;
        }
        return null;
    }

    @Override
    protected int getMaxPassengers() {
        return seats.size();
    }

    @Override
    public void positionRider(Entity passenger) {
        Seat seat = seatOf(passenger);
        if (seat == null) {
            for (Seat s : seats) if (getSeatOccupant(s) == passenger) seat = s;
        }
        if (seat == null) {
            int i = Math.max(0, getPassengers().indexOf(passenger)) % seats.size();
            seat = seats.get(i);
        }
        Vec3 p = toWorld(seat.forward, seat.side, seat.up);
        passenger.setPos(p.x, p.y, p.z);
    }

    /** A gun at local offsets; starboard guns have side > 0. */
    public record Cannon(double forward, double side, double up) {
        public boolean starboard() {
            return side > 0;
        }
    }

    /** A seat at local offsets; type DRIVER, PASSENGER or CANNON. */
    public static final class Seat {
        public final int id;
        public final String type;
        public final double forward, side, up;
        public boolean blocked;
        public UUID occupant;

        public Seat(int id, String type, double forward, double side, double up) {
            this.id = id;
            this.type = type;
            this.forward = forward;
            this.side = side;
            this.up = up;
        }
    }
}
