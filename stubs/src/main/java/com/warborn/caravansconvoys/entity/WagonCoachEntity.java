/*
 * Drives one wagon on a dock run from the server tick. A run stows the outgoing goods in the
 * wagon's hold, marks the wagon controlled in CargoShips and lays waypoints every 48 blocks along
 * the straight line to the destination. Each tick moves the wagon up to 0.25 blocks toward the
 * next waypoint, dropping that waypoint within 3 blocks, and keeps the horses and lagging guards
 * beside it. An outbound arrival away from home swaps in the incoming goods and turns for home,
 * while arriving home idles the coach a tick later and releases the wagon. A lost wagon, 24000
 * trip ticks or 1200 stuck ticks strands the coach and clears operating on a home-dock record that
 * names it.
 */
package com.warborn.caravansconvoys.entity;

import com.warborn.caravansconvoys.api.CargoShips;
import com.warborn.caravansconvoys.trade.DockRegistry;
import com.warborn.caravansconvoys.wagon.WagonRig;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.items.IItemHandler;

/**
 * Stand-in for Caravans & Convoys' wagon coach: the driver of one dock's wagon (or ship). It is
 * assigned to a home dock, dispatched with cargo to a destination, drives its wagon toward it
 * each server tick, arrives, turns for home and completes the run there.
 * Phases: 0 idle, 1 outbound, 2 returning, 3 arrived home (completed on the next tick).
 * The goods aboard ride in the wagon's cargo inventory when it has one (WagonRig.cargoHandler).
 */
public class WagonCoachEntity extends Entity {
    public static final int PHASE_IDLE = 0;
    public static final int PHASE_OUTBOUND = 1;
    public static final int PHASE_RETURNING = 2;
    public static final int PHASE_ARRIVED = 3;

    /** Blocks from the destination that count as arrived. */
    static final double ARRIVE_RANGE = 3.0;
    static final double WAGON_SPEED = 0.25;
    static final int CHECKPOINT_SPACING = 48;
    static final int MAX_TRIP_TICKS = 24000;
    static final int STUCK_HOP_TICKS = 200;
    static final int STUCK_GIVE_UP_TICKS = 1200;

    private UUID owner;
    private BlockPos homeDock;
    private int livery;
    private boolean banditRun;
    private boolean derelict;
    private UUID wagonId;
    private UUID horseLeftId;
    private UUID horseRightId;
    private final List<UUID> guardIds = new ArrayList<>();
    private final Map<UUID, ItemStack> guardScrolls = new LinkedHashMap<>();
    private int phase;
    private BlockPos destPos;
    private final Deque<BlockPos> checkpoints = new ArrayDeque<>();
    private int tripTicks;
    private int stuckTicks;
    private int hops;
    private Vec3 lastWagonPos;
    /** Goods carried out, goods to bring back, and what is aboard now. */
    private List<ItemStack> outgoing = new ArrayList<>();
    private List<ItemStack> incoming = new ArrayList<>();
    private List<ItemStack> cargo = new ArrayList<>();
    private boolean crossingSea;

    public WagonCoachEntity(EntityType<? extends WagonCoachEntity> type, Level level) {
        super(type, level);
    }

    // ---- set-up

    public void assign(UUID owner, BlockPos home, int livery) {
        this.owner = owner;
        this.homeDock = home;
        this.livery = livery;
    }

    public void setWagon(UUID wagon) {
        this.wagonId = wagon;
    }

    public void setHorses(UUID left, UUID right) {
        this.horseLeftId = left;
        this.horseRightId = right;
    }

    public void setBanditRun(boolean banditRun) {
        this.banditRun = banditRun;
    }

    public void addGuard(UUID guard, ItemStack scroll) {
        if (!guardIds.contains(guard)) guardIds.add(guard);
        guardScrolls.put(guard, scroll == null ? ItemStack.EMPTY : scroll);
    }

    public UUID getOwner() {
        return owner;
    }

    public BlockPos home() {
        return homeDock;
    }

    public boolean isDerelict() {
        return derelict;
    }

    public List<ItemStack> cargo() {
        return cargo;
    }

    // ---- runs

    /** Carry {@code outgoing} to {@code dest} and bring {@code incoming} back home. */
    public void dispatch(BlockPos dest, List<ItemStack> outgoing, List<ItemStack> incoming) {
        startRun(dest, outgoing, incoming);
    }

    /** A one-way freight run: deliver {@code freight} to {@code dest}, return empty. */
    public void dispatchFreight(BlockPos dest, List<ItemStack> freight) {
        startRun(dest, freight, List.of());
    }

    private void startRun(BlockPos dest, List<ItemStack> out, List<ItemStack> in) {
        destPos = dest;
        outgoing = new ArrayList<>(out);
        incoming = new ArrayList<>(in);
        stow(out);
        phase = PHASE_OUTBOUND;
        tripTicks = 0;
        stuckTicks = 0;
        hops = 0;
        derelict = false;
        lastWagonPos = null;
        CargoShips.control(wagonId);
        checkpoints.clear();
        planCheckpointRoute();
    }

    /** Straight-line waypoints from the wagon to the destination. */
    private void planCheckpointRoute() {
        checkpoints.clear();
        Entity wagon = wagon();
        if (destPos == null) return;
        Vec3 from = wagon != null ? wagon.position() : position();
        double dx = destPos.getX() + 0.5 - from.x;
        double dz = destPos.getZ() + 0.5 - from.z;
        int legs = (int) (Math.sqrt(dx * dx + dz * dz) / CHECKPOINT_SPACING);
        for (int i = 1; i <= legs; i++) {
            double t = (double) i * CHECKPOINT_SPACING / Math.sqrt(dx * dx + dz * dz);
            checkpoints.addLast(BlockPos.containing(from.x + dx * t, destPos.getY(), from.z + dz * t));
        }
    }

    /** Put the goods aboard: they replace what the wagon's cargo inventory held. */
    private void stow(List<ItemStack> goods) {
        cargo = new ArrayList<>(goods);
        IItemHandler hold = WagonRig.cargoHandler(wagon());
        if (hold == null) return;
        for (int i = 0; i < hold.getSlots(); i++) hold.extractItem(i, Integer.MAX_VALUE, false);
        for (ItemStack stack : goods) {
            ItemStack rest = stack.copy();
            for (int i = 0; i < hold.getSlots() && !rest.isEmpty(); i++) rest = hold.insertItem(i, rest, false);
        }
    }

    /** The wagon entity, or null when it is gone or unloaded. */
    private Entity wagon() {
        if (wagonId == null || !(level() instanceof ServerLevel sl)) return null;
        return sl.getEntity(wagonId);
    }

    @Override
    public void tick() {
        super.tick();
        if (!(level() instanceof ServerLevel sl) || phase == PHASE_IDLE) return;
        if (phase == PHASE_ARRIVED) {
            completeArrival(sl);
            return;
        }
        Entity wagon = wagon();
        if (wagon == null || destPos == null || ++tripTicks > MAX_TRIP_TICKS) {
            stranded(sl);
            return;
        }
        snapHorses(sl, wagon);
        updateSeaCrossing(sl, wagon);
        escortGuards(sl, wagon);
        BlockPos target = checkpoints.isEmpty() ? destPos : checkpoints.peekFirst();
        driveToward(sl, wagon, target, WAGON_SPEED);
        if (phase == PHASE_IDLE || phase == PHASE_ARRIVED || isRemoved()) return;

        Vec3 now = wagon.position();
        if (lastWagonPos != null && now.distanceToSqr(lastWagonPos) < 0.0025) stuckTicks++;
        else stuckTicks = 0;
        lastWagonPos = now;
        if (stuckTicks >= STUCK_GIVE_UP_TICKS) {
            stranded(sl);
        } else if (stuckTicks > 0 && stuckTicks % STUCK_HOP_TICKS == 0) {
            unstickIfWedged(sl, wagon, target);
        }
    }

    /** One step toward {@code dest}; reaching the run's destination is an arrival. */
    private void driveToward(ServerLevel sl, Entity wagon, BlockPos dest, double maxSpeed) {
        double dx = dest.getX() + 0.5 - wagon.getX();
        double dz = dest.getZ() + 0.5 - wagon.getZ();
        double dist = Math.sqrt(dx * dx + dz * dz);
        if (dist <= ARRIVE_RANGE) {
            if (dest.equals(destPos)) onArrival(sl, wagon, dest);
            else checkpoints.pollFirst();
            return;
        }
        double step = Math.min(maxSpeed, dist);
        wagon.setYRot((float) (Math.atan2(-dx, dz) * 180.0 / Math.PI));
        wagon.teleportTo(wagon.getX() + dx / dist * step, wagon.getY(), wagon.getZ() + dz / dist * step);
        if (getVehicle() == null) teleportTo(wagon.getX(), wagon.getY(), wagon.getZ());
    }

    /** Keep the horses hitched in front of the wagon. */
    private void snapHorses(ServerLevel sl, Entity wagon) {
        double yaw = Math.toRadians(wagon.getYRot());
        double fx = -Math.sin(yaw) * 2.0, fz = Math.cos(yaw) * 2.0;
        double sx = Math.cos(yaw) * 0.8, sz = Math.sin(yaw) * 0.8;
        Entity left = horseLeftId == null ? null : sl.getEntity(horseLeftId);
        Entity right = horseRightId == null ? null : sl.getEntity(horseRightId);
        if (left != null && left.getVehicle() == null) {
            left.teleportTo(wagon.getX() + fx + sx, wagon.getY(), wagon.getZ() + fz + sz);
        }
        if (right != null && right.getVehicle() == null) {
            right.teleportTo(wagon.getX() + fx - sx, wagon.getY(), wagon.getZ() + fz - sz);
        }
    }

    /** A wagon fording water keeps its head above it. */
    private void updateSeaCrossing(ServerLevel sl, Entity wagon) {
        crossingSea = wagon.isInWater();
        if (crossingSea) wagon.teleportTo(wagon.getX(), wagon.getY() + 0.05, wagon.getZ());
    }

    /** Guards that fell far behind catch up with the wagon. */
    private void escortGuards(ServerLevel sl, Entity wagon) {
        for (UUID id : guardIds) {
            Entity guard = sl.getEntity(id);
            if (guard != null && guard.isAlive() && guard.getVehicle() == null && guard.distanceToSqr(wagon) > 24.0 * 24.0) {
                guard.teleportTo(wagon.getX(), wagon.getY(), wagon.getZ());
            }
        }
    }

    /** Hop a wedged wagon up a block; gives up after three hops in a run. */
    private boolean unstickIfWedged(ServerLevel sl, Entity wagon, BlockPos dest) {
        if (hops >= 3) return false;
        hops++;
        wagon.teleportTo(wagon.getX(), wagon.getY() + 1.0, wagon.getZ());
        return true;
    }

    /** Reached {@code dock}: trade there and turn for home, or finish at home. */
    private void onArrival(ServerLevel sl, Entity wagon, BlockPos dock) {
        checkpoints.clear();
        if (phase == PHASE_OUTBOUND && homeDock != null && !dock.equals(homeDock)) {
            stow(incoming);
            phase = PHASE_RETURNING;
            destPos = homeDock;
            tripTicks = 0;
            stuckTicks = 0;
            planCheckpointRoute();
        } else {
            phase = PHASE_ARRIVED;
            destPos = homeDock;
        }
    }

    /** The run is over: the coach idles at home, still the dock's coach for the next run. */
    private void completeArrival(ServerLevel sl) {
        phase = PHASE_IDLE;
        destPos = null;
        tripTicks = 0;
        stuckTicks = 0;
        checkpoints.clear();
        CargoShips.release(wagonId);
    }

    /** The run failed where it stands: the coach is left derelict. */
    private void stranded(ServerLevel sl) {
        derelict = true;
        phase = PHASE_IDLE;
        destPos = null;
        checkpoints.clear();
        CargoShips.release(wagonId);
        releaseDock(sl);
    }

    /** Call the trade off: the goods sent out come back, and the coach heads home. */
    private void callOffTrade(ServerLevel sl) {
        if (phase == PHASE_IDLE) return;
        stow(outgoing);
        incoming = new ArrayList<>();
        phase = PHASE_RETURNING;
        destPos = homeDock;
        checkpoints.clear();
    }

    /** Bring the guards back to the dock and release them from the run. */
    private void recallGuards(ServerLevel sl, BlockPos dock, Entity wagon) {
        for (UUID id : guardIds) {
            Entity guard = sl.getEntity(id);
            if (guard != null && guard.isAlive()) {
                guard.stopRiding();
                guard.teleportTo(dock.getX() + 0.5, dock.getY() + 1.0, dock.getZ() + 0.5);
            }
        }
        guardIds.clear();
        guardScrolls.clear();
    }

    private void releaseDock(ServerLevel sl) {
        if (homeDock == null) return;
        DockRegistry registry = DockRegistry.get(sl);
        DockRegistry.Record rec = registry.peek(homeDock);
        if (rec != null && getUUID().equals(rec.wagonId)) {
            rec.operating = false;
            registry.setDirty();
        }
    }

    // ---- saving

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        if (owner != null) tag.putUUID("Owner", owner);
        if (wagonId != null) tag.putUUID("Wagon", wagonId);
        if (horseLeftId != null) tag.putUUID("HorseLeft", horseLeftId);
        if (horseRightId != null) tag.putUUID("HorseRight", horseRightId);
        if (homeDock != null) tag.putLong("Home", homeDock.asLong());
        if (destPos != null) tag.putLong("Dest", destPos.asLong());
        tag.putInt("Phase", phase);
        tag.putInt("TripTicks", tripTicks);
        tag.putInt("Livery", livery);
        tag.putBoolean("Bandit", banditRun);
        tag.putBoolean("Derelict", derelict);
        ListTag guards = new ListTag();
        for (UUID id : guardIds) {
            CompoundTag g = new CompoundTag();
            g.putUUID("Id", id);
            guards.add(g);
        }
        tag.put("Guards", guards);
        tag.putInt("StuckTicks", stuckTicks);
        tag.put("Outgoing", saveStacks(outgoing));
        tag.put("Incoming", saveStacks(incoming));
        tag.put("Cargo", saveStacks(cargo));
    }

    private static ListTag saveStacks(List<ItemStack> stacks) {
        ListTag list = new ListTag();
        for (ItemStack s : stacks) if (!s.isEmpty()) list.add(s.save(HolderLookup.Provider.EMPTY));
        return list;
    }

    private static List<ItemStack> loadStacks(ListTag list) {
        List<ItemStack> out = new ArrayList<>();
        for (Tag t : list) out.add(ItemStack.parseOptional(HolderLookup.Provider.EMPTY, (CompoundTag) t));
        return out;
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        owner = tag.hasUUID("Owner") ? tag.getUUID("Owner") : null;
        wagonId = tag.hasUUID("Wagon") ? tag.getUUID("Wagon") : null;
        horseLeftId = tag.hasUUID("HorseLeft") ? tag.getUUID("HorseLeft") : null;
        horseRightId = tag.hasUUID("HorseRight") ? tag.getUUID("HorseRight") : null;
        homeDock = tag.contains("Home") ? BlockPos.of(tag.getLong("Home")) : null;
        destPos = tag.contains("Dest") ? BlockPos.of(tag.getLong("Dest")) : null;
        phase = tag.getInt("Phase");
        tripTicks = tag.getInt("TripTicks");
        livery = tag.getInt("Livery");
        banditRun = tag.getBoolean("Bandit");
        derelict = tag.getBoolean("Derelict");
        guardIds.clear();
        for (Tag t : tag.getList("Guards", Tag.TAG_COMPOUND)) guardIds.add(((CompoundTag) t).getUUID("Id"));
        stuckTicks = tag.getInt("StuckTicks");
        outgoing = loadStacks(tag.getList("Outgoing", Tag.TAG_COMPOUND));
        incoming = loadStacks(tag.getList("Incoming", Tag.TAG_COMPOUND));
        cargo = loadStacks(tag.getList("Cargo", Tag.TAG_COMPOUND));
        if (phase != PHASE_IDLE) CargoShips.control(wagonId);
    }
}
