package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NumericTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Stand-in for Minecraft's Entity: position, old position, motion, rotation, box from its type's
 * size, id and UUID, removal, riding, and a plain tick. Made by EntityType.create(level) or a
 * subclass constructor; it joins a level through Level.addFreshEntity.
 */
public class Entity implements net.minecraft.commands.CommandSource {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();
    public static double viewScale = 1.0;

    private final EntityType<?> type;
    private Level level;
    private int id = ENTITY_COUNTER.incrementAndGet();
    protected UUID uuid = UUID.randomUUID();
    protected final RandomSource random = RandomSource.create();
    private Vec3 position = Vec3.ZERO;
    public double xo;
    public double yo;
    public double zo;
    public double xOld;
    public double yOld;
    public double zOld;
    private Vec3 deltaMovement = Vec3.ZERO;
    private float yRot;
    private float xRot;
    public float yRotO;
    public float xRotO;
    private EntityDimensions dimensions;
    private AABB bb;
    public boolean noPhysics;
    public int tickCount;
    public int invulnerableTime;
    private RemovalReason removalReason;
    private final List<Entity> passengers = new ArrayList<>();
    private Entity vehicle;
    private Component customName;
    private boolean invisible;
    private boolean glowing;
    private Pose pose = Pose.STANDING;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        this.dimensions = type.getDimensions();
        setPos(0, 0, 0);
    }

    public EntityType<?> getType() { return type; }
    public Level level() { return level; }
    public void setLevel(Level level) { this.level = level; }
    public int getId() { return id; }
    public UUID getUUID() { return uuid; }
    public RandomSource getRandom() { return random; }
    public DamageSources damageSources() { return level.damageSources(); }

    public double getX() { return position.x; }
    public double getY() { return position.y; }
    public double getZ() { return position.z; }
    public Vec3 position() { return position; }
    public BlockPos blockPosition() { return BlockPos.containing(position); }
    public ChunkPos chunkPosition() { return new ChunkPos(blockPosition()); }
    public double getEyeY() { return getY() + getBbHeight() * 0.85; }
    public Vec3 getEyePosition() { return new Vec3(getX(), getEyeY(), getZ()); }
    public Vec3 getEyePosition(float partialTick) { return getPosition(partialTick).add(0, getEyeY() - getY(), 0); }

    public Vec3 getPosition(float partialTick) {
        return new Vec3(Mth.lerp(partialTick, xo, getX()), Mth.lerp(partialTick, yo, getY()), Mth.lerp(partialTick, zo, getZ()));
    }

    public void setPos(double x, double y, double z) {
        position = new Vec3(x, y, z);
        bb = dimensions.makeBoundingBox(x, y, z);
    }

    public void setPos(Vec3 v) { setPos(v.x, v.y, v.z); }

    public void setOldPosAndRot() {
        xo = xOld = getX();
        yo = yOld = getY();
        zo = zOld = getZ();
        yRotO = yRot;
        xRotO = xRot;
    }

    public void moveTo(double x, double y, double z, float yaw, float pitch) {
        setPos(x, y, z);
        setYRot(yaw);
        setXRot(pitch);
        setOldPosAndRot();
    }

    public void teleportTo(double x, double y, double z) {
        moveTo(x, y, z, yRot, xRot);
        for (Entity p : passengers) positionRider(p);
    }

    /**
     * Moves by delta with no collision checks, even when noPhysics is false, unlike Minecraft.
     */
    public void move(MoverType type, Vec3 delta) {
        setPos(position.add(delta));
    }

    public Vec3 getDeltaMovement() { return deltaMovement; }
    public void setDeltaMovement(Vec3 v) { deltaMovement = v; }
    public void setDeltaMovement(double x, double y, double z) { deltaMovement = new Vec3(x, y, z); }
    public void push(double x, double y, double z) { deltaMovement = deltaMovement.add(x, y, z); }

    public void push(Entity other) {
        if (isPassengerOfSameVehicle(other) || noPhysics || other.noPhysics) return;
        double dx = other.getX() - getX();
        double dz = other.getZ() - getZ();
        double d = Math.sqrt(dx * dx + dz * dz);
        if (d < 0.01) return;
        double s = 0.05 / Math.max(d, 1.0);
        dx = dx / d * s;
        dz = dz / d * s;
        if (!isVehicle() && isPushable()) push(-dx, 0, -dz);
        if (!other.isVehicle() && other.isPushable()) other.push(dx, 0, dz);
    }

    public boolean isPushable() { return false; }
    public boolean isPickable() { return false; }

    public float getYRot() { return yRot; }
    public float getXRot() { return xRot; }
    /**
     * Non-finite angles are dropped silently, while Minecraft also logs an error.
     */
    public void setYRot(float v) { if (Float.isFinite(v)) yRot = v; }
    public void setXRot(float v) { if (Float.isFinite(v)) xRot = v % 360.0F; }

    /**
     * Reads the fluid at the block position on each call, unlike Minecraft, which returns a flag
     * updated during the tick.
     */
    public boolean isInWater() {
        return level != null && level.getFluidState(blockPosition()).is(FluidTags.WATER);
    }

    public float getBbWidth() { return dimensions.width(); }
    public float getBbHeight() { return dimensions.height(); }
    public AABB getBoundingBox() { return bb; }

    public Pose getPose() { return pose; }
    public void setPose(Pose p) { pose = p; }

    public double distanceToSqr(Vec3 v) { return position.distanceToSqr(v); }
    public double distanceToSqr(Entity e) { return position.distanceToSqr(e.position); }
    public float distanceTo(Entity e) { return (float) Math.sqrt(distanceToSqr(e)); }

    public boolean shouldRenderAtSqrDistance(double distanceSqr) {
        double size = getBoundingBox().getSize();
        if (Double.isNaN(size)) size = 1.0;
        size *= 64.0 * viewScale;
        return distanceSqr < size * size;
    }

    public boolean broadcastToPlayer(ServerPlayer player) { return true; }

    public Component getName() { return customName != null ? customName : type.getDescription(); }
    public void setCustomName(Component name) { customName = name; }
    public boolean hasCustomName() { return customName != null; }
    public boolean isInvisible() { return invisible; }
    public boolean isCurrentlyGlowing() { return glowing; }
    public void setGlowingTag(boolean v) { glowing = v; }
    public boolean isSpectator() { return false; }

    @Override
    public void sendSystemMessage(Component message) {}

    public boolean hurt(DamageSource source, float amount) { return false; }

    public boolean isAlive() { return !isRemoved(); }
    public boolean isRemoved() { return removalReason != null; }

    public void remove(RemovalReason reason) { setRemoved(reason); }
    public void discard() { remove(RemovalReason.DISCARDED); }

    public void setRemoved(RemovalReason reason) {
        if (removalReason != null) return;
        removalReason = reason;
        if (reason.shouldDestroy()) {
            ejectPassengers();
            stopRiding();
        }
        if (level != null) level.onEntityRemoved(this);
    }

    public boolean isPassenger() { return vehicle != null; }
    public boolean isVehicle() { return !passengers.isEmpty(); }
    public Entity getVehicle() { return vehicle; }
    public List<Entity> getPassengers() { return List.copyOf(passengers); }

    public Entity getRootVehicle() {
        Entity e = this;
        while (e.vehicle != null) e = e.vehicle;
        return e;
    }

    public List<Entity> getIndirectPassengers() {
        List<Entity> out = new ArrayList<>();
        for (Entity p : passengers) {
            out.add(p);
            out.addAll(p.getIndirectPassengers());
        }
        return out;
    }

    public boolean isPassengerOfSameVehicle(Entity e) {
        return getRootVehicle() == e.getRootVehicle();
    }

    public boolean startRiding(Entity v, boolean force) {
        if (v == this || v == vehicle || v.getRootVehicle() == this || isRemoved() || v.isRemoved()) return false;
        if (!force && !v.canAddPassenger(this)) return false;
        if (isPassenger()) stopRiding();
        vehicle = v;
        v.addPassenger(this);
        v.positionRider(this);
        return true;
    }

    public void stopRiding() {
        if (vehicle != null) {
            Entity v = vehicle;
            vehicle = null;
            v.removePassenger(this);
        }
    }

    public void ejectPassengers() {
        for (Entity p : List.copyOf(passengers)) p.stopRiding();
    }

    protected boolean canAddPassenger(Entity passenger) { return passengers.isEmpty(); }
    protected void addPassenger(Entity passenger) { passengers.add(passenger); }
    protected void removePassenger(Entity passenger) { passengers.remove(passenger); }

    /**
     * Places the rider on top of the vehicle box, where Minecraft uses the vehicle's passenger
     * attachment points.
     */
    public void positionRider(Entity passenger) {
        passenger.setPos(getX(), getY() + getBbHeight(), getZ());
    }

    /**
     * Also applies deltaMovement, which Minecraft's Entity.tick leaves to subclasses, since it
     * only runs baseTick.
     */
    public void tick() {
        baseTick();
        if (!deltaMovement.equals(Vec3.ZERO)) move(MoverType.SELF, deltaMovement);
    }

    /**
     * Minecraft's baseTick also updates fire, fluid contact and portals, which this one skips.
     */
    public void baseTick() {
        setOldPosAndRot();
        tickCount++;
        if (invulnerableTime > 0) invulnerableTime--;
    }

    public void rideTick() {
        setDeltaMovement(Vec3.ZERO);
        tick();
        if (vehicle != null) vehicle.positionRider(this);
    }

    /**
     * Saves only position, motion, rotation, UUID, name and subclass data, while Minecraft also
     * saves fire, air, flags and more.
     */
    public CompoundTag saveWithoutId(CompoundTag tag) {
        tag.put("Pos", doubles(getX(), getY(), getZ()));
        tag.put("Motion", doubles(deltaMovement.x, deltaMovement.y, deltaMovement.z));
        ListTag rot = new ListTag();
        rot.add(new NumericTag(Tag.TAG_FLOAT, yRot));
        rot.add(new NumericTag(Tag.TAG_FLOAT, xRot));
        tag.put("Rotation", rot);
        tag.putUUID("UUID", uuid);
        // CustomName is saved as plain text, not as Minecraft's serialized component, so styling
        // is lost on load.
        if (customName != null) tag.putString("CustomName", customName.getString());
        addAdditionalSaveData(tag);
        return tag;
    }

    public void load(CompoundTag tag) {
        ListTag pos = tag.getList("Pos", Tag.TAG_DOUBLE);
        ListTag motion = tag.getList("Motion", Tag.TAG_DOUBLE);
        ListTag rot = tag.getList("Rotation", Tag.TAG_FLOAT);
        setDeltaMovement(motion.getDouble(0), motion.getDouble(1), motion.getDouble(2));
        moveTo(pos.getDouble(0), pos.getDouble(1), pos.getDouble(2), rot.getFloat(0), rot.getFloat(1));
        if (tag.hasUUID("UUID")) uuid = tag.getUUID("UUID");
        if (tag.contains("CustomName")) customName = Component.literal(tag.getString("CustomName"));
        readAdditionalSaveData(tag);
    }

    protected void addAdditionalSaveData(CompoundTag tag) {}

    protected void readAdditionalSaveData(CompoundTag tag) {}

    private static ListTag doubles(double... values) {
        ListTag l = new ListTag();
        for (double v : values) l.add(new NumericTag(Tag.TAG_DOUBLE, v));
        return l;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "['" + getName().getString() + "'/" + id + ", x=" + getX() + ", y=" + getY() + ", z=" + getZ() + "]";
    }

    /** Stand-in for Entity.RemovalReason. */
    public enum RemovalReason {
        KILLED(true), DISCARDED(true), UNLOADED_TO_CHUNK(false), UNLOADED_WITH_PLAYER(false), CHANGED_DIMENSION(false);

        private final boolean destroy;

        RemovalReason(boolean destroy) {
            this.destroy = destroy;
        }

        public boolean shouldDestroy() { return destroy; }
    }
}
