package com.ixladex.ships.seatrade;

import com.ixladex.ships.mixin.seatrade.BoatItemAccessor;
import com.ixladex.ships.mixin.seatrade.ShipItemInvoker;
import com.ixladex.ships.mixin.seatrade.WagonCoachAccessor;
import com.ixladex.ships.naval.NavalCommand;
import com.ixladex.ships.naval.NavalLog;
import com.ixladex.ships.naval.ShipControl;
import com.talhanation.smallships.api.ShipBridge;
import com.talhanation.smallships.world.entity.ship.Ship;
import com.talhanation.smallships.world.entity.ship.abilities.Paddleable;
import com.talhanation.smallships.world.item.ShipItem;
import com.warborn.caravansconvoys.CaravansConvoys;
import com.warborn.caravansconvoys.Config;
import com.warborn.caravansconvoys.block.CaravanDockBlockEntity;
import com.warborn.caravansconvoys.entity.WagonCoachEntity;
import com.warborn.caravansconvoys.hyw.HywGuards;
import com.warborn.caravansconvoys.trade.DockRegistry;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.TicketType;
import net.minecraft.util.Mth;
import net.minecraft.world.Container;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Leashable;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.items.IItemHandler;

import ydmsama.hundred_years_war.main.entity.utils.SiegeEngineer;

/**
 * Makes a caravan coach a skipper.
 *
 * <p>At a dock, a ship item in the wagon slot is launched, or a cargo ship
 * moored there is crewed, and a coach boards her and takes the helm. She is
 * steered from dock to dock along remembered routes or by the
 * {@link SeaRoute} search, and heaves to when an enemy is near or she is
 * under fire.
 *
 * <p>When she is dispatched, the armed ships lying at her home dock whose
 * siege engineers answer to the dock owner or its whitelist join her as an
 * escort fleet, sailing in her wake and returning to their moorings when the
 * run is over.
 */
public final class SeaTrade {

    /** Within this of the dock she has arrived. */
    private static final double ARRIVE_RANGE = 12.0;
    /** Farthest from the dock a launched ship looks for water. */
    private static final int LAUNCH_SEARCH = 8;
    /** Ships whose hull lies within this of the dock can be crewed or taken as escorts. */
    private static final double ESCORT_RANGE = 16.0;
    /** Least gap a sailing hull keeps to the hull ahead. */
    private static final double GAP_SAIL = 10.0;
    /** Least gap an oared hull keeps to the hull ahead. */
    private static final double GAP_OARS = 5.0;
    /** Hull radius assumed for a ship that is not loaded. */
    private static final double UNLOADED_RADIUS = 4.0;

    /** Search radius handed to {@link SeaRoute#start}. */
    private static final int ROUTE_RADIUS = 128;

    /** Server ticks between replans. */
    private static final int REPLAN_TICKS = 200;
    /** Drop a track point every this many blocks along the way. */
    private static final double TRACK_STEP = 6.0;
    /** An enemy afloat this near one of her guards makes her heave to. */
    private static final double DANGER_RANGE = 48.0;
    /** A hit within this many ticks counts as under fire. */
    private static final long UNDER_FIRE_TICKS = 200L;
    /** Escorts farther than this from the cargo ship are not sent to fight and break off their orders. */
    private static final double ESCORT_LEASH = 64.0;
    /** Chunk ticket kept around an escort's hull. */
    private static final TicketType<ChunkPos> ESCORT_TICKET = TicketType.create(
            "ixladex_escort", Comparator.comparingLong(ChunkPos::toLong), 100);

    /**
     * Steering state of one coach captaining a ship.
     */
    private static final class Captain {
        final Helm helm = new Helm();
        /** Waypoints still ahead towards the current target. */
        List<Vec3> route = new ArrayList<>();
        /**
         * Ticks until a new plan is due, counted down by drive. Zero or below means due.
         */
        int replan;
        /** A route search still underway, stepped across ticks. */
        SeaRoute.Search search;
        /** The remembered route this run is following, to note if it fails her. */
        SeaRoutes.Route following;
        /** The dock this run's track is being walked to; null when no run is open. */
        BlockPos trackFor;
        /** The run's walked track so far, every {@link #TRACK_STEP} blocks. */
        final List<Vec3> track = new ArrayList<>();
        /** Her {@link Helm#refloats} at the start of the run, so a re-floated hull's track is dropped. */
        int trackRefloats;
        /** Whether the coach steered her this tick; cleared before the coach's pass. */
        boolean drove;
        /** Whether she is hove to. */
        boolean holding;
        /** Countdown to the next guard and helm check. */
        int helmCheck;
        /** The dock the berth was resolved for. */
        BlockPos berthFor;
        /** Where she goes alongside: above the nearest sailable cell to the dock, or null. */
        Vec3 berth;
    }

    /**
     * Where the boat puts in: above the nearest sailable cell to {@code dock},
     * resolved once per dock and held.
     */
    private static Vec3 berth(Captain captain, ServerLevel level, BlockPos dock) {
        // The result is held even when it is null. A dock with no sailable cell within 16 is not
        // searched again until the target changes.
        if (!dock.equals(captain.berthFor)) {
            captain.berthFor = dock.immutable();
            BlockPos water = SeaRoute.nearestSailable(level, dock, 16);
            captain.berth = water == null ? null : Vec3.atBottomCenterOf(water.above());
        }
        return captain.berth;
    }

    /**
     * One escort ship and the mooring she came from.
     */
    static final class Escort {
        final UUID ship;
        /** Where she lay when she joined; she returns here when the run is over. */
        final Vec3 moor;
        final float moorYaw;
        final Helm helm = new Helm();
        /** Waypoints back to her mooring. */
        List<Vec3> route = new ArrayList<>();
        SeaRoute.Search search;
        /** Whether she is held back by a crowding hull; keeps the log to changes. */
        boolean holding;

        Escort(UUID ship, Vec3 moor, float moorYaw) {
            this.ship = ship;
            this.moor = moor;
            this.moorYaw = moorYaw;
        }
    }

    /**
     * A running cargo coach and its escorts.
     */
    static final class Convoy {
        final UUID coach;
        final ResourceKey<Level> dimension;
        final List<Escort> escorts = new ArrayList<>();
        /** The cargo-boat's recent path, newest last. Escorts follow the convoy's wake. */
        final Deque<Vec3> wake = new ArrayDeque<>();

        Convoy(UUID coach, ResourceKey<Level> dimension) {
            this.coach = coach;
            this.dimension = dimension;
        }
    }

    /**
     * Keyed by coach. Entries are made by drive or beforeCoachTick, and dropped on removal, on
     * sinking, when the run is called off, and on server start and stop.
     */
    private static final Map<UUID, Captain> CAPTAINS = new HashMap<>();
    /** Keyed by coach. */
    static final Map<UUID, Convoy> CONVOYS = new LinkedHashMap<>();

    /**
     * Advances once per server tick. It paces the escort chunk tickets (every 40 ticks) and the
     * escort homeward replans (every 100 ticks).
     */
    private static int tickCounter;

    private SeaTrade() {
    }

    /** True if the stack is a ship item. */
    public static boolean isShipItem(ItemStack stack) {
        return stack != null && !stack.isEmpty() && stack.getItem() instanceof ShipItem;
    }

    /**
     * Unchecked cast of a list to a list of stacks.
     */
    public static List<ItemStack> stacks(List<?> list) {
        // The list is returned as-is; no element is checked to be a stack.
        return (List<ItemStack>) list;
    }

    /**
     * The ship a coach uses as its wagon, or null.
     */
    public static Entity cargoShip(WagonCoachEntity coach) {
        if (coach == null || !(coach.level() instanceof ServerLevel level)) {
            return null;
        }

        UUID id = ((WagonCoachAccessor) coach).ixladex$wagonId();
        if (id == null) {
            return null;
        }

        Entity wagon = level.getEntity(id);
        return wagon != null && ShipBridge.isShip(wagon) ? wagon : null;
    }

    /** True if this run sails its cargo to the next berth. */
    public static boolean isShipRun(WagonCoachEntity coach) {
        return cargoShip(coach) != null;
    }

    /**
     * The dock's own ship: an uncontrolled, unarmed ship afloat within
     * {@link #ESCORT_RANGE} of the dock, with no engineer, player or coach
     * aboard. The nearest wins, but a ship that is a container beats any
     * that is not.
     */
    public static Entity findCargoShip(ServerLevel level, BlockPos dock) {
        Vec3 berth = Vec3.atCenterOf(dock);
        Entity best = null;
        double bestScore = Double.MAX_VALUE;

        // The box is wider than ESCORT_RANGE because hull boxes can reach past the entity's
        // position. hullDistance does the real cut.
        for (Entity ship : level.getEntities((Entity) null, new AABB(dock).inflate(40.0), ShipBridge::isShip)) {
            if (ShipControl.isControlled(ship.getUUID())) {
                continue;
            }

            double gangway = hullDistance(ship, berth);
            if (gangway > ESCORT_RANGE) {
                continue;
            }

            CompoundTag condition = ShipBridge.getCondition(ship);
            if (!condition.getBoolean("InWater") || condition.getBoolean("Sinking") || condition.getBoolean("Sunken")) {
                continue;
            }

            // Armed or engineer-crewed: a warship, not a cargo ship.
            if (NavalCommand.findEngineer(ship) != null || !ShipBridge.getCannons(ship).isEmpty()) {
                continue;
            }

            // Skip ships a player or another coach is aboard.
            boolean manned = false;
            for (Entity passenger : ship.getPassengers()) {
                if (passenger instanceof Player || passenger instanceof WagonCoachEntity) {
                    manned = true;
                }
            }
            if (manned) {
                continue;
            }

            // A ship with a hold is strongly preferred.
            double score = gangway - (ship instanceof Container ? 100.0 : 0.0);
            if (score < bestScore) {
                bestScore = score;
                best = ship;
            }
        }

        return best;
    }

    /**
     * Launch the ship item in the dock's wagon slot, or crew a ship moored at
     * the dock when the slot holds none, and board a coach onto her as captain.
     *
     * @return the boarded coach, or null if none was crewed
     */
    public static WagonCoachEntity deploy(ServerLevel level, BlockPos dock, CaravanDockBlockEntity be,
            DockRegistry.Record record, UUID owner, DockRegistry registry) {
        ItemStack stack = be.wagonSlot().getItem(0);
        if (!isShipItem(stack)) {
            Entity moored = findCargoShip(level, dock);
            if (moored == null) {
                tell(level, owner, Component.translatable("message.ixladex_ships.dock_no_ship"));
                return null;
            }

            // If no coach can be made, the moored ship is left as she was and the record is not
            // touched.
            WagonCoachEntity coach = boardCaptain(level, dock, moored, owner);
            if (coach == null) {
                return null;
            }
            postGuards(level, dock, be, coach, owner);

            record.operating = true;
            record.wagonId = coach.getUUID();
            registry.setDirty();
            NavalLog.log(moored, "sea trade: crewed at dock %s", dock.toShortString());
            tell(level, owner, Component.translatable("message.ixladex_ships.ship_crewed"));
            return coach;
        }

        // The launch spot is searched within LAUNCH_SEARCH (8), while the berth search uses 16.
        BlockPos spot = SeaRoute.nearestSailable(level, dock, LAUNCH_SEARCH);
        if (spot == null) {
            tell(level, owner, Component.translatable("message.ixladex_ships.dock_no_water"));
            return null;
        }

        // Point her away from the dock, towards the water.
        float yaw = NavalCommand.yawTowards(spot.getX() - dock.getX(), spot.getZ() - dock.getZ());

        // She is placed one block above the water cell, centred on it.
        Ship ship = ((ShipItemInvoker) stack.getItem()).ixladex$getShip(level, spot.getX() + 0.5, spot.getY() + 1.0, spot.getZ() + 0.5);
        if (ship == null) {
            return null;
        }

        ship.setVariant(((BoatItemAccessor) stack.getItem()).ixladex$type());
        ship.setYRot(yaw);
        // Setting the previous yaw too stops her from turning in from a default heading on her
        // first tick.
        ship.yRotO = yaw;

        // If the world refuses the ship, the item stays in the slot.
        if (!level.addFreshEntity(ship)) {
            return null;
        }

        WagonCoachEntity coach = boardCaptain(level, dock, ship, owner);
        if (coach == null) {
            // No captain: take the new ship back out of the world; the item stays in the slot.
            ship.discard();
            return null;
        }
        postGuards(level, dock, be, coach, owner);

        // The item is only taken from the slot once the ship is in the world and a captain is
        // aboard. Any earlier failure leaves it in place.
        be.wagonSlot().setItem(0, ItemStack.EMPTY);

        record.operating = true;
        record.wagonId = coach.getUUID();
        registry.setDirty();
        NavalLog.log(ship, "sea trade: launched from dock %s", dock.toShortString());
        tell(level, owner, Component.translatable("message.ixladex_ships.ship_launched"));
        return coach;
    }

    /**
     * Post guards from the inventory beside the dock and assign them to the coach.
     */
    private static void postGuards(ServerLevel level, BlockPos dock, CaravanDockBlockEntity be,
            WagonCoachEntity coach, UUID owner) {
        if (!HywGuards.present()) {
            return;
        }
        IItemHandler chest = be.neighborInventory();
        if (chest == null) {
            return;
        }
        for (HywGuards.Posted posted : HywGuards.postGuardsFromChest(level, chest, dock, owner, 10, true)) {
            coach.addGuard(posted.id(), posted.scroll());
        }
    }

    /**
     * Seat the coach's living guards: a siege engineer takes a spare warship at
     * the home dock as an escort, everyone else rides the cargo ship.
     */
    private static void boardGuards(ServerLevel level, WagonCoachEntity coach, Entity cargo) {
        BlockPos home = coach.home();
        // Iterates a snapshot of the guard list, so the loop does not walk the live list while
        // riders change.
        for (UUID id : List.copyOf(((WagonCoachAccessor) coach).ixladex$guardIds())) {
            if (!(level.getEntity(id) instanceof Mob guard) || !guard.isAlive()) {
                continue;
            }
            // Already aboard a hull we drive (the boat or an escort): leave them.
            Entity vehicle = guard.getVehicle();
            // A guard may ride a seat entity, not the hull, so the ship is resolved from the
            // vehicle.
            Entity aboard = vehicle == null ? null : ShipBridge.getShipOf(vehicle);
            if (aboard != null && (aboard == cargo || isEscort(aboard.getUUID()))) {
                continue;
            }
            // A siege engineer takes a spare warship at the dock as an escort;
            // everyone else (and any engineer without a free hull at the dock)
            // rides the cargo ship.
            if (guard instanceof SiegeEngineer && home != null) {
                Entity boat = findEscortBoat(level, home);
                // castOff, takeHelm and addEscort only run once the engineer is seated.
                if (boat != null && guard.startRiding(boat, true)) {
                    castOff(boat);
                    NavalCommand.takeHelm(boat, guard);
                    addEscort(level, coach, boat);
                    continue;
                }
            }
            // The result is not checked. A guard who cannot board stays where they are and is
            // tried again on the next 20-tick check.
            guard.startRiding(cargo, true);
        }
    }

    /**
     * The nearest spare warship at {@code dock}: uncontrolled, not an escort,
     * afloat, with cannons and cannonballs, and no engineer, player or coach aboard.
     */
    private static Entity findEscortBoat(ServerLevel level, BlockPos dock) {
        Vec3 quay = Vec3.atCenterOf(dock);
        Entity best = null;
        double bestRange = Double.MAX_VALUE;
        for (Entity ship : level.getEntities((Entity) null, new AABB(dock).inflate(40.0), ShipBridge::isShip)) {
            if (ShipControl.isControlled(ship.getUUID()) || isEscort(ship.getUUID())) {
                continue;
            }
            double gangway = hullDistance(ship, quay);
            // Nearer-than-best is tested before the condition lookups. On equal distance the hull
            // found first is kept.
            if (gangway > ESCORT_RANGE || gangway >= bestRange) {
                continue;
            }
            CompoundTag condition = ShipBridge.getCondition(ship);
            if (!condition.getBoolean("InWater") || condition.getBoolean("Sinking") || condition.getBoolean("Sunken")) {
                continue;
            }
            if (ShipBridge.getCannons(ship).isEmpty() || condition.getInt("CannonBalls") <= 0) {
                continue;
            }
            // An engineer already aboard has her; only an unmanned warship will do.
            if (NavalCommand.findEngineer(ship) != null) {
                continue;
            }
            boolean manned = false;
            for (Entity passenger : ship.getPassengers()) {
                if (passenger instanceof Player || passenger instanceof WagonCoachEntity) {
                    manned = true;
                }
            }
            if (manned) {
                continue;
            }
            best = ship;
            bestRange = gangway;
        }
        return best;
    }

    /** Record a warship in the coach's convoy as an escort and take control of her. */
    private static void addEscort(ServerLevel level, WagonCoachEntity coach, Entity boat) {
        Convoy convoy = CONVOYS.computeIfAbsent(coach.getUUID(), id -> new Convoy(id, level.dimension()));
        // Her mooring is where she lies when she joins, and that is where she is sent back to.
        convoy.escorts.add(new Escort(boat.getUUID(), boat.position(), boat.getYRot()));
        NavalLog.log(boat, "sea trade: engineer took her as escort %d", convoy.escorts.size());
        // Old orders are dropped before control is taken, so she does not keep acting on them.
        NavalCommand.clearOrders(boat.getUUID());
        ShipControl.control(boat.getUUID());
        SeaTradeData.markDirty(level.getServer());
    }

    /**
     * Spawn a coach at the ship, make the ship its wagon, seat it aboard and
     * give it the helm.
     */
    private static WagonCoachEntity boardCaptain(ServerLevel level, BlockPos dock, Entity ship, UUID owner) {
        WagonCoachEntity coach = (WagonCoachEntity) CaravansConvoys.WAGON_COACH.get().create(level);
        if (coach == null) {
            return null;
        }
        coach.moveTo(ship.getX(), ship.getY(), ship.getZ(), ship.getYRot(), 0.0F);
        coach.assign(owner, dock, level.random.nextInt(5));
        coach.setWagon(ship.getUUID());
        // A ship run is never a bandit run.
        coach.setBanditRun(false);
        level.addFreshEntity(coach);

        // Drop any leash before she sails.
        castOff(ship);
        coach.startRiding(ship, true);
        // She must be captained from her very first tick.
        NavalCommand.takeHelm(ship, coach);
        return coach;
    }

    /**
     * Drop a leash so the hull is not held by it.
     */
    private static void castOff(Entity ship) {
        if (ship instanceof Leashable leashable && leashable.isLeashed()) {
            // Per the vanilla Leashable signature, this tells clients and drops the lead as an
            // item.
            leashable.dropLeash(true, true);
        }
    }

    /** True if this ship already stands as an escort in any running convoy. */
    private static boolean isEscort(UUID ship) {
        for (Convoy convoy : CONVOYS.values()) {
            for (Escort escort : convoy.escorts) {
                if (escort.ship.equals(ship)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Distance from {@code point} to the nearest hull box, or to her position if nearer. */
    private static double hullDistance(Entity ship, Vec3 point) {
        // Clamping the point into each box gives that box's nearest point; a point inside a box
        // gives 0.
        double best = ship.position().distanceTo(point);
        for (AABB box : ShipBridge.getHullBoxes(ship)) {
            double x = Math.max(box.minX, Math.min(point.x, box.maxX));
            double y = Math.max(box.minY, Math.min(point.y, box.maxY));
            double z = Math.max(box.minZ, Math.min(point.z, box.maxZ));
            best = Math.min(best, point.distanceTo(new Vec3(x, y, z)));
        }
        return best;
    }

    // --------------------------------------------------------------------
    // The captain.
    // --------------------------------------------------------------------

    /**
     * Runs at the head of the coach's server tick: marks the ship as cargo while
     * a run is on, pauses the trip clock while she is hove to, and every 20
     * ticks re-seats the guards and reclaims the helm.
     */
    public static void beforeCoachTick(WagonCoachEntity coach) {
        Entity ship = cargoShip(coach);
        if (ship == null) {
            return;
        }

        Captain captain = CAPTAINS.computeIfAbsent(coach.getUUID(), id -> new Captain());
        // This is cleared before the coach's own tick. drive sets it, and afterCoachTick stops any
        // ship that was not steered in between.
        captain.drove = false;

        // While a run is on, her hull counts as cargo.
        if (((WagonCoachAccessor) coach).ixladex$phase() != 0) {
            ShipControl.markCargo(ship);
        }

        if (captain.holding) {
            // Hove to: the trip clock and the stuck counter do not run.
            WagonCoachAccessor run = (WagonCoachAccessor) coach;
            // While hove to, one tick comes off the trip clock each tick, never below zero, and
            // the stuck counter is held at zero.
            run.ixladex$setTripTicks(Math.max(0, run.ixladex$tripTicks() - 1));
            run.ixladex$setStuckTicks(0);
        }

        // helmCheck starts at zero, so the guards and helm are checked on a captain's first tick
        // and then every 20 ticks.
        if (--captain.helmCheck <= 0) {
            captain.helmCheck = 20;
            if (coach.level() instanceof ServerLevel level) {
                boardGuards(level, coach, ship);
            }

            // The helm is only reclaimed while the coach is actually riding this ship and no
            // player holds it.
            if (ShipBridge.getHelmsman(ship) != coach && !(ShipBridge.getHelmsman(ship) instanceof Player)
                    && coach.getVehicle() == ship) {
                NavalCommand.takeHelm(ship, coach);
            }
        }
    }

    /**
     * Runs after the coach's server tick: a ship her captain did not steer
     * this tick is stopped, unless a player has the helm.
     */
    public static void afterCoachTick(WagonCoachEntity coach) {
        // This uses get, not computeIfAbsent, so a coach that never had a captain is left alone.
        Captain captain = CAPTAINS.get(coach.getUUID());
        if (captain == null) {
            return;
        }
        if (coach.isRemoved()) {
            CAPTAINS.remove(coach.getUUID());
            return;
        }
        if (captain.drove) {
            return;
        }

        Entity ship = cargoShip(coach);
        if (ship != null && !(ShipBridge.getHelmsman(ship) instanceof Player)) {
            // A ship not steered this tick is stopped, so she does not keep running on the last
            // command.
            captain.helm.stop(ship);
        }
    }

    /**
     * Sail her one step towards {@code target}: heave to under threat, follow a
     * remembered route or plan one, and hand over to the coach on arrival.
     */
    public static void drive(WagonCoachEntity coach, ServerLevel level, Entity ship, BlockPos target) {
        Captain captain = CAPTAINS.computeIfAbsent(coach.getUUID(), id -> new Captain());
        // This is set before the player check. A player at the helm leaves the tick counted as
        // driven, so afterCoachTick does not stop the ship under them.
        captain.drove = true;

        if (ShipBridge.getHelmsman(ship) instanceof Player) {
            // A player has the helm.
            return;
        }

        CompoundTag condition = ShipBridge.getCondition(ship);
        if (condition.getBoolean("Sinking") || condition.getBoolean("Sunken")) {
            // The captain is forgotten before the coach is stranded, so a later tick starts a new
            // one.
            CAPTAINS.remove(coach.getUUID());
            NavalLog.log(ship, "sea trade: sinking, run stranded");
            ((WagonCoachAccessor) coach).ixladex$stranded(level);
            return;
        }

        // Heave to while an enemy is near or she was hit recently.
        LivingEntity foe = danger(level, coach, ship);
        boolean shot = ShipControl.underFire(ship, UNDER_FIRE_TICKS);
        if (foe != null || shot) {
            if (!captain.holding) {
                NavalLog.log(ship, "sea trade: heaving to, %s",
                        foe != null ? String.format("enemy %s %.0f away", foe.getName().getString(), foe.distanceTo(ship)) : "under fire");
            }
            captain.holding = true;
            captain.helm.stop(ship);
            if (foe != null) {
                // Send the escorts after the enemy.
                sendEscorts(level, coach, ship, foe);
            }
            return;
        }
        if (captain.holding) {
            NavalLog.log(ship, "sea trade: all clear, under way again");
            captain.holding = false;
            captain.helm.reset();
        }
        captain.holding = false;

        // Any change of target resets the whole run: track, route, search and the remembered route
        // being followed.
        if (captain.trackFor == null || !target.equals(captain.trackFor)) {
            // A new target: start a fresh track. trackRefloats is noted here so a
            // run in which the hull had to be re-floated is not remembered.
            captain.trackFor = target.immutable();
            captain.track.clear();
            captain.trackRefloats = captain.helm.refloats;
            captain.following = null;
            captain.route.clear();
            captain.search = null;
            captain.replan = 0;
        }
        // Walk the track: a point every TRACK_STEP blocks, so a dock-to-dock
        // line is stored cheaply and a detour grows the list.
        if (captain.track.isEmpty() || flat(captain.track.get(captain.track.size() - 1), ship.position()) >= TRACK_STEP) {
            captain.track.add(ship.position());
        }

        // Flat distance from her position to the dock's centre.
        double distance = flat(ship.position(), Vec3.atCenterOf(target));
        Vec3 berth = berth(captain, level, target);
        // She counts as arrived within 6 blocks of the berth, even when she is farther than
        // ARRIVE_RANGE from the dock itself.
        boolean alongside = berth != null && flat(ship.position(), berth) <= 6.0;
        if (distance <= ARRIVE_RANGE || alongside) {
            NavalLog.log(ship, "sea trade: arrived at %s (%.1f from dock, alongside %s)", target.toShortString(), distance, alongside);
            // She made the crossing: store the track, unless the helm had to
            // re-float her on the way.
            if (captain.helm.refloats == captain.trackRefloats && captain.track.size() >= 2) {
                captain.track.add(ship.position());
                SeaRoutes.remember(level, target, captain.track);
                NavalLog.log(ship, "sea trade: route to %s remembered (%d points)", target.toShortString(), captain.track.size());
            }
            captain.helm.stop(ship);
            captain.route.clear();
            captain.search = null;
            captain.following = null;
            captain.trackFor = null;
            captain.track.clear();
            ((WagonCoachAccessor) coach).ixladex$onArrival(level, ship, target);
            return;
        }

        // A stalled helm abandons the current route and search, and a new plan starts on this same
        // tick, because replan is zeroed.
        if (captain.helm.stalled) {
            if (captain.following != null) {
                NavalLog.log(ship, "sea trade: stuck on a remembered route, planning her own way");
                // The remembered route just walked her nowhere: report it, so stored
                // knowledge is advice, not a trap.
                SeaRoutes.stalledOn(level, target, captain.following);
                captain.following = null;
            }
            captain.route.clear();
            captain.search = null;
            captain.helm.stalled = false;
            captain.replan = 0;
        }

        // A remembered route ridden to its end: plan afresh.
        if (captain.route.isEmpty() && captain.following != null) {
            captain.following = null;
            captain.replan = 0;
        }

        // Plan her a way, aimed at the berth alongside when one is resolved,
        // else at the dock itself.
        boolean due = --captain.replan <= 0;
        boolean stale = captain.following == null && due;
        if (captain.search == null && (stale || (captain.route.isEmpty() && due))) {
            // A remembered route to this dock beats a fresh search.
            SeaRoutes.Pick pick = captain.route.isEmpty() ? SeaRoutes.find(level, target, ship.position()) : null;
            if (pick != null && !pick.rest().isEmpty()) {
                captain.route = pick.rest();
                captain.following = pick.route();
                NavalLog.log(ship, "sea trade: following a remembered route to %s, %d points", target.toShortString(), captain.route.size());
            } else {
                BlockPos goal = berth != null ? BlockPos.containing(berth) : target;
                // The goal tolerance is tighter (4) when aiming at the berth cell than at the dock
                // block (10). The helm's avoid set is passed in so stalled spots are kept out of
                // the search.
                captain.search = SeaRoute.start(level, ship.position(), goal, ROUTE_RADIUS, berth != null ? 4.0 : 10.0, Helm.clearance(ship), captain.helm.avoid);
            }
            captain.replan = REPLAN_TICKS;
        }
        if (captain.search != null && captain.search.step(SeaRoute.budget(level, SeaRoute.SHIP_BUDGET))) {
            captain.route = new ArrayList<>(captain.search.result());
            captain.following = null;
            captain.search = null;
            // An empty result means no way was found. The next attempt comes after 40 ticks
            // instead of REPLAN_TICKS. Until then she steers straight at the berth or dock.
            if (captain.route.isEmpty()) {
                // No route found: try again sooner.
                captain.replan = 40;
            }
            NavalLog.log(ship, "sea trade: route to %s planned, %d legs", target.toShortString(), captain.route.size());
        }

        // Drop the waypoints she has already sailed past.
        while (!captain.route.isEmpty() && flat(ship.position(), captain.route.get(0)) < 5.0) {
            captain.route.remove(0);
        }
        // With no route and no search she does not stop. She falls through and heads straight for
        // the berth or dock.
        if (captain.route.isEmpty() && captain.search != null) {
            // No route yet and none to steer by: lie still while the search runs.
            captain.helm.stop(ship);
            return;
        }
        // Without a route, head straight for the berth or the dock.
        Vec3 fallback = berth != null ? berth : Vec3.atBottomCenterOf(target);
        Vec3 aim = captain.route.isEmpty() ? fallback : captain.route.get(0);
        // The distance passed is to the dock's centre, not to the waypoint being aimed at.
        captain.helm.steerTo(ship, aim, distance);
    }

    /**
     * The enemy she should heave to for: whoever hit her recently, if alive and
     * within 96 blocks; otherwise the nearest enemy afloat within
     * {@link #DANGER_RANGE} as seen from her first living guard. Null if there is
     * none or no guard is alive.
     */
    private static LivingEntity danger(ServerLevel level, WagonCoachEntity coach, Entity ship) {
        UUID shooter = ShipControl.lastShooter(ship);
        // A shooter is followed up to 96 blocks, twice DANGER_RANGE, while the hit is recent.
        if (shooter != null && ShipControl.underFire(ship, UNDER_FIRE_TICKS)
                && level.getEntity(shooter) instanceof LivingEntity who
                && who.isAlive() && who.distanceTo(ship) <= 96.0) {
            return who;
        }
        LivingEntity watch = null;
        // The first living guard in list order is the lookout.
        for (UUID guard : ((WagonCoachAccessor) coach).ixladex$guardIds()) {
            if (level.getEntity(guard) instanceof LivingEntity hand && hand.isAlive()) {
                watch = hand;
                break;
            }
        }
        if (watch == null) {
            return null;
        }
        return NavalCommand.nearestEnemyAfloat(level, ship, watch, DANGER_RANGE);
    }

    /**
     * Send every escort without orders that is within {@link #ESCORT_LEASH} of
     * the cargo ship after {@code foe}.
     */
    private static void sendEscorts(ServerLevel level, WagonCoachEntity coach, Entity cargo, LivingEntity foe) {
        Convoy convoy = CONVOYS.get(coach.getUUID());
        if (convoy == null) {
            return;
        }
        for (Escort escort : convoy.escorts) {
            Entity boat = level.getEntity(escort.ship);
            // An escort already under orders is not re-tasked.
            if (boat == null || NavalCommand.hasOrder(boat)) {
                continue;
            }
            // Only escorts within the leash of the convoy.
            if (flat(boat.position(), cargo.position()) > ESCORT_LEASH) {
                continue;
            }
            NavalCommand.convoyAttack(boat, foe);
        }
    }

    // --------------------------------------------------------------------
    // The escort formation.
    // --------------------------------------------------------------------

    /**
     * The coach has just been dispatched: take the fit warships lying at its home
     * dock as escorts, up to the guard slot count, nearest first. Refused
     * warships are logged and reported to the owner.
     */
    public static void onDispatch(WagonCoachEntity coach) {
        if (!(coach.level() instanceof ServerLevel level)) {
            return;
        }
        Entity cargo = cargoShip(coach);
        if (cargo == null) {
            return;
        }
        BlockPos dock = coach.home();
        if (dock == null) {
            return;
        }

        Convoy convoy = CONVOYS.computeIfAbsent(coach.getUUID(), id -> new Convoy(id, level.dimension()));
        // A fresh run starts with an empty wake, so escorts are not sent along the previous run's
        // path.
        convoy.wake.clear();

        // The record may be null. In that case only the dock owner's engineers pass unfit.
        DockRegistry.Record record = DockRegistry.get(level).peek(dock);
        UUID owner = coach.getOwner();
        // The slot count includes escorts already added by engineers in boardGuards.
        int slots = Config.GUARD_SLOTS.get();
        Vec3 quay = Vec3.atCenterOf(dock);

        // Nearest first, until the slots are full.
        List<Entity> nearby = level.getEntities((Entity) null, new AABB(dock).inflate(40.0), ShipBridge::isShip);
        // Sorted by squared distance from the dock centre, not by hull distance.
        nearby.sort(Comparator.comparingDouble(e -> e.distanceToSqr(quay)));

        int joined = 0;
        List<String> refused = new ArrayList<>();
        for (Entity ship : nearby) {
            if (convoy.escorts.size() >= slots) {
                break;
            }
            if (ship == cargo || isEscort(ship.getUUID())) {
                continue;
            }
            if (hullDistance(ship, quay) > ESCORT_RANGE) {
                continue;
            }
            // Only refused warships are worth reporting.
            boolean warship = !ShipBridge.getCannons(ship).isEmpty() || NavalCommand.findEngineer(ship) != null;
            // unfit can seat an engineer standing on her deck as a side effect. That engineer
            // stays aboard even when the hull is then refused, for example over the owner or
            // whitelist check.
            String why = unfit(ship, owner, record);
            if (why != null) {
                if (warship) NavalLog.log(ship, "sea trade: not escorting, %s", why);
                if (warship) refused.add(ship.getName().getString() + " at " + ship.blockPosition().toShortString() + ": " + why);
                continue;
            }

            castOff(ship);
            convoy.escorts.add(new Escort(ship.getUUID(), ship.position(), ship.getYRot()));
            NavalLog.log(ship, "sea trade: joined as escort %d", convoy.escorts.size());
            // Drop any orders she had.
            NavalCommand.clearOrders(ship.getUUID());
            // Take control of her for the run.
            ShipControl.control(ship.getUUID());
            joined++;
        }

        if (joined > 0) {
            tell(level, owner, Component.translatable("message.ixladex_ships.escorts_joined", joined));
        }
        // Tell the owner about up to three refused warships.
        for (String line : refused.subList(0, Math.min(3, refused.size()))) {
            tell(level, owner, Component.translatable("message.ixladex_ships.escort_refused", line));
        }
        // A dispatch that gathered no escorts leaves no convoy behind.
        if (convoy.escorts.isEmpty()) {
            CONVOYS.remove(coach.getUUID());
        }
        SeaTradeData.markDirty(level.getServer());
    }

    /**
     * Why a hull cannot stand as an escort, or null if she will serve. She must
     * be afloat and not sinking, have no player at the helm, carry cannons and
     * cannonballs, and have a siege engineer aboard whose owner is the dock owner
     * or on the dock's whitelist.
     */
    private static String unfit(Entity ship, UUID owner, DockRegistry.Record record) {
        CompoundTag condition = ShipBridge.getCondition(ship);
        if (!condition.getBoolean("InWater")) {
            return "not afloat";
        }
        if (condition.getBoolean("Sinking") || condition.getBoolean("Sunken")) {
            return "sinking";
        }
        if (ShipBridge.getHelmsman(ship) instanceof Player) {
            return "a player is at the helm";
        }
        if (ShipBridge.getCannons(ship).isEmpty()) {
            return "no cannons fitted";
        }
        if (condition.getInt("CannonBalls") <= 0) {
            return "no cannonballs in the hold";
        }

        Entity engineer = NavalCommand.findEngineer(ship);
        if (engineer == null) {
            // No engineer seated: seat one standing on her deck.
            engineer = seatEngineerOnDeck(ship);
        }
        if (engineer == null) {
            return "no siege engineer aboard";
        }
        UUID crewOwner = engineer instanceof OwnableEntity ownable ? ownable.getOwnerUUID() : null;
        if (crewOwner == null) {
            return "her engineer has no owner";
        }
        // The engineer must answer to the dock owner or to someone on the dock's whitelist.
        if (!crewOwner.equals(owner) && (record == null || !record.whitelist.contains(crewOwner))) {
            return "her engineer belongs to someone not on this dock's whitelist";
        }
        return null;
    }

    /**
     * Seat the first idle siege engineer standing on the ship's hull boxes aboard
     * her, and return it; null if none could be seated.
     */
    private static Entity seatEngineerOnDeck(Entity ship) {
        for (AABB box : ShipBridge.getHullBoxes(ship)) {
            // The box is raised 2 blocks to catch engineers standing on deck. The ship herself and
            // any engineer already riding something are excluded.
            for (Entity e : ship.level().getEntities(ship, box.inflate(0.5, 2.0, 0.5),
                    e -> e instanceof SiegeEngineer && e.isAlive() && e.getVehicle() == null)) {
                if (e.startRiding(ship, true)) return e;
            }
        }
        return null;
    }

    // --------------------------------------------------------------------
    // Her escorts keep their stations, and the convoy follows her wake.
    // --------------------------------------------------------------------

    /**
     * Runs each server tick: keeps escorts on station in their cargo ship's wake
     * while the run is on, and brings them back to their moorings otherwise.
     */
    public static void onServerTick(ServerTickEvent.Post event) {
        MinecraftServer server = event.getServer();
        tickCounter++;
        boolean changed = false;

        Iterator<Convoy> convoys = CONVOYS.values().iterator();
        while (convoys.hasNext()) {
            Convoy convoy = convoys.next();
            // A convoy whose dimension is not loaded is skipped and kept as it stands.
            ServerLevel level = server.getLevel(convoy.dimension);
            if (level == null) {
                continue;
            }

            // If the coach is unloaded or gone, underway is false, so the escorts turn for home
            // and are released at their moorings. When the last one is released, the convoy is
            // removed.
            WagonCoachEntity coach = level.getEntity(convoy.coach) instanceof WagonCoachEntity c ? c : null;
            Entity cargo = coach == null ? null : cargoShip(coach);
            boolean underway = coach != null
                    && coach.isAlive() && !coach.isDerelict()
                    && cargo != null
                    && ((WagonCoachAccessor) coach).ixladex$phase() != 0;

            // The wake the escorts follow: the cargo-boat's recent path.
            if (cargo != null) {
                Vec3 last = convoy.wake.peekLast();
                // A wake point is kept only after she has moved more than 3 blocks, and at most 80
                // are held. So the wake reaches at least about 240 blocks back, and stations
                // farther than that collapse onto the oldest point.
                if (last == null || flat(last, cargo.position()) > 3.0) {
                    convoy.wake.addLast(cargo.position());
                    if (convoy.wake.size() > 80) {
                        convoy.wake.removeFirst();
                    }
                }
            }

            // Stations form up astern, each further back for the ships
            // already in line and the convoy's own hull.
            double lag = 0.0;
            double aheadRadius = cargo == null ? UNLOADED_RADIUS : NavalCommand.hullRadius(cargo);
            Iterator<Escort> escorts = convoy.escorts.iterator();
            while (escorts.hasNext()) {
                Escort escort = escorts.next();

                // An escort is kept only while ShipControl still holds her. Anything that releases
                // her elsewhere drops her here on the next tick, which is why onServerStarted must
                // take control of restored escorts again.
                if (!ShipControl.isControlled(escort.ship)) { // released elsewhere: no longer an escort
                    escorts.remove();
                    changed = true;
                    continue;
                }

                Entity ship = level.getEntity(escort.ship);
                if (ship == null) {
                    // Unloaded or gone. Its hull still takes up water in her wake.
                    lag += aheadRadius + GAP_SAIL + UNLOADED_RADIUS;
                    aheadRadius = UNLOADED_RADIUS;
                    continue;
                }

                // Keep the chunks around the escort loaded while she sails.
                if (tickCounter % 40 == 0) {
                    ChunkPos chunk = ship.chunkPosition();
                    level.getChunkSource().addRegionTicket(ESCORT_TICKET, chunk, 2, chunk);
                }

                CompoundTag condition = ShipBridge.getCondition(ship);
                Entity engineer = NavalCommand.findEngineer(ship);
                if (!ship.isAlive() || condition.getBoolean("Sinking") || condition.getBoolean("Sunken")
                        || engineer == null || ShipBridge.getHelmsman(ship) instanceof Player) {
                    // Gone, sinking, without an engineer, or taken by a player: she leaves the convoy.
                    NavalLog.log(ship, "sea trade: left the convoy (%s)",
                            !ship.isAlive() ? "gone" : engineer == null ? "no engineer"
                                    : ShipBridge.getHelmsman(ship) instanceof Player ? "player at helm" : "sinking");
                    ShipControl.release(escort.ship);
                    escorts.remove();
                    changed = true;
                    continue;
                }

                // Her engineer takes the helm.
                if (ShipBridge.getHelmsman(ship) != engineer) {
                    NavalCommand.takeHelm(ship, engineer);
                }

                double radius = NavalCommand.hullRadius(ship);
                double gap = minGap(ship);
                // Stations are stacked astern: each one lies the hull ahead's radius, plus her own
                // gap, plus her own radius further back. For example, a cargo radius of 5 and a
                // sailing escort of radius 3 give lag 18. An oared escort of radius 2 behind her
                // gives 18 + 3 + 5 + 2 = 28.
                lag += aheadRadius + gap + radius;
                aheadRadius = radius;

                // lag is added before the order check. Escorts astern of one that is off fighting
                // keep the same stations, and her slot stays open for her return.
                if (NavalCommand.hasOrder(ship)) {
                    // Let her carry out her order while the run is on and she is near the cargo ship; otherwise recall her.
                    if (underway && cargo != null && flat(ship.position(), cargo.position()) <= ESCORT_LEASH) {
                        continue;
                    }
                    NavalLog.log(ship, "sea trade: escort breaking off, back to the convoy");
                    NavalCommand.clearOrders(escort.ship);
                }

                if (underway) {
                    Vec3 target = station(convoy, cargo, lag);
                    double distance = flat(ship.position(), target);
                    // A station is held only while the gap ahead is clear: convoy
                    // ships must never grind hulls.
                    Entity crowding = crowding(level, convoy, cargo, ship, gap);
                    if (crowding != null) {
                        if (!escort.holding) NavalLog.log(ship, "sea trade: holding, within %.0f of %s", gap, crowding.getName().getString());
                        escort.holding = true;
                        escort.helm.stop(ship);
                        continue;
                    }
                    // She is on station within 3 blocks plus her own radius, and is stopped there.
                    if (distance < 3.0 + radius) {
                        if (escort.holding) NavalLog.log(ship, "sea trade: clear, on station");
                        escort.holding = false;
                        escort.helm.stop(ship);
                        continue;
                    }
                    if (escort.holding) NavalLog.log(ship, "sea trade: clear, rejoining station %.1f away", distance);
                    escort.holding = false;
                    escort.helm.steer(ship, target, distance);
                } else {
                    double distance = flat(ship.position(), escort.moor);
                    // She is released within 2 blocks plus her radius of the spot where she
                    // joined.
                    if (distance < 2.0 + radius) {
                        NavalLog.log(ship, "sea trade: back at her mooring, released");
                        escort.helm.stop(ship);
                        ShipControl.release(escort.ship);
                        escorts.remove();
                        changed = true;
                        continue;
                    }
                    // Plan a way home when her helm stalled, or every 100 ticks while she has no route.
                    if (escort.search == null && (escort.helm.stalled || (escort.route.isEmpty() && tickCounter % 100 == 0))) {
                        escort.search = SeaRoute.start(level, ship.position(), BlockPos.containing(escort.moor), ROUTE_RADIUS, 2.0, Helm.clearance(ship), escort.helm.avoid);
                        escort.helm.stalled = false;
                        // When no search could be started, the route is cleared and she heads
                        // straight for her mooring.
                        if (escort.search == null) {
                            escort.route.clear();
                        }
                    }
                    // The search runs across ticks.
                    if (escort.search != null && escort.search.step(SeaRoute.budget(level, SeaRoute.SHIP_BUDGET))) {
                        escort.route = new ArrayList<>(escort.search.result());
                        escort.search = null;
                    }
                    // Drop the waypoints she has already sailed past; same shape as the coach's own walker.
                    while (!escort.route.isEmpty() && flat(ship.position(), escort.route.get(0)) < 5.0) {
                        escort.route.remove(0);
                    }
                    if (escort.route.isEmpty() && escort.search != null) {
                        // Mid-search with nothing to steer by yet: hold her still, just as the coach does.
                        escort.helm.stop(ship);
                        continue;
                    }
                    Vec3 aim = escort.route.isEmpty() ? escort.moor : escort.route.get(0);
                    escort.helm.steerTo(ship, aim, distance);
                }
            }

            // A convoy stays while any escort remains or the run is still under way.
            if (convoy.escorts.isEmpty() && !underway) {
                convoys.remove();
                changed = true;
            }
        }

        if (changed) {
            SeaTradeData.markDirty(server);
        }
    }

    /**
     * The wake's point {@code lag} blocks back along the cargo-boat's path:
     * where she has been, not where she points.
     */
    private static Vec3 station(Convoy convoy, Entity cargo, double lag) {
        // Walks the wake from newest to oldest, counting from her present position. The first
        // point whose summed distance reaches lag is returned. With points 4 apart and lag 18,
        // that is the fifth point back (16, then 20).
        Vec3 previous = cargo.position();
        double travelled = 0.0;
        Iterator<Vec3> wake = convoy.wake.descendingIterator();
        while (wake.hasNext()) {
            Vec3 point = wake.next();
            travelled += flat(previous, point);
            if (travelled >= lag) {
                return point;
            }
            previous = point;
        }
        // The wake has not stretched that far yet: the oldest point we have
        // is as far back as we have been.
        return previous;
    }

    /**
     * The gap an escort holds to the hull ahead: smaller for oared ships.
     */
    private static double minGap(Entity ship) {
        // Either marker makes her oared.
        boolean oars = ship instanceof Paddleable || ShipBridge.getProfile(ship).getBoolean("HasOars");
        return oars ? GAP_OARS : GAP_SAIL;
    }

    /**
     * Another hull of the convoy ahead of {@code ship} and closer than {@code gap}: the cargo hull or another escort; null if none.
     */
    private static Entity crowding(ServerLevel level, Convoy convoy, Entity cargo, Entity ship, double gap) {
        List<Entity> others = new ArrayList<>();
        if (cargo != null) {
            others.add(cargo);
        }
        for (Escort other : convoy.escorts) {
            if (other.ship.equals(ship.getUUID())) {
                continue;
            }
            Entity e = level.getEntity(other.ship);
            if (e != null) {
                others.add(e);
            }
        }
        for (Entity other : others) {
            // Only a hull ahead of the bow counts: one astern or on the beam
            // is not in her way.
            double dx = other.getX() - ship.getX();
            double dz = other.getZ() - ship.getZ();
            // Only hulls within 90 degrees either side of her heading count as ahead.
            float bearing = Mth.wrapDegrees(NavalCommand.yawTowards(dx, dz) - ship.getYRot());
            if (Math.abs(bearing) > 90.0F) {
                continue;
            }
            // Measured between hull boxes, not centres.
            if (hullGap(ship, other) < gap) {
                return other;
            }
        }
        return null;
    }

    /**
     * The least horizontal gap between any hull boxes of two ships, zero where they overlap. A ship with no hull boxes yet counts as her bounding box.
     */
    private static double hullGap(Entity a, Entity b) {
        List<AABB> as = ShipBridge.getHullBoxes(a);
        List<AABB> bs = ShipBridge.getHullBoxes(b);
        if (as.isEmpty()) {
            as = List.of(a.getBoundingBox());
        }
        if (bs.isEmpty()) {
            bs = List.of(b.getBoundingBox());
        }
        double best = Double.MAX_VALUE;
        for (AABB x : as) {
            for (AABB y : bs) {
                // Per axis the gap is zero where the boxes overlap. For example, boxes 2 apart in
                // x that overlap in z give 2.
                double gx = Math.max(0.0, Math.max(x.minX - y.maxX, y.minX - x.maxX));
                double gz = Math.max(0.0, Math.max(x.minZ - y.maxZ, y.minZ - x.maxZ));
                best = Math.min(best, Math.sqrt(gx * gx + gz * gz));
            }
        }
        return best;
    }

    /**
     * Call the run off: put the ship back in the water at her home dock, the
     * escorts back at their moorings, and forget her captain.
     */
    static void bringHome(ServerLevel level, WagonCoachEntity coach, Entity ship, BlockPos home) {
        BlockPos water = SeaRoute.nearestSailable(level, home, 16);
        if (water != null) {
            // Keep her depth relative to the water surface she is on now.
            int surface = SeaRoute.surfaceY(level, ship.position());
            // surfaceY returns Integer.MIN_VALUE when there is no surface, and the draught is then
            // taken as 0. At Y 62.6 over a surface at 62, the draught is -0.4, and she is placed
            // 0.4 below water.Y + 1.
            double draught = surface == Integer.MIN_VALUE ? 0.0 : ship.getY() - (surface + 1.0);
            ship.teleportTo(water.getX() + 0.5, water.getY() + 1.0 + draught, water.getZ() + 0.5);
        }

        // The convoy is removed first, so the server tick no longer drives these escorts.
        Convoy convoy = CONVOYS.remove(coach.getUUID());
        if (convoy != null) {
            for (Escort escort : convoy.escorts) {
                NavalCommand.clearOrders(escort.ship);
                ShipControl.release(escort.ship);
                Entity boat = level.getEntity(escort.ship);
                if (boat != null) {
                    // Only loaded escorts are moved back. An unloaded one is released where she
                    // lies.
                    boat.teleportTo(escort.moor.x, escort.moor.y, escort.moor.z);
                    boat.setYRot(escort.moorYaw);
                    NavalLog.log(boat, "sea trade: run called off, back at her mooring");
                }
            }
        }
        CAPTAINS.remove(coach.getUUID());
        NavalLog.log(ship, "sea trade: run called off, back at %s", home.toShortString());
        SeaTradeData.markDirty(level.getServer());
    }

    // --------------------------------------------------------------------
    // Server lifecycle.
    // --------------------------------------------------------------------

    public static void onServerStarted(ServerStartedEvent event) {
        // Cleared before the load, so nothing from an earlier server in the same process is mixed
        // in.
        CONVOYS.clear();
        CAPTAINS.clear();
        SeaRoutes.clear();
        SeaTradeData.load(event.getServer());

        // Take control of the restored escorts again.
        for (Convoy convoy : CONVOYS.values()) {
            for (Escort escort : convoy.escorts) {
                ShipControl.control(escort.ship);
            }
        }
    }

    public static void onServerStopped(ServerStoppedEvent event) {
        CONVOYS.clear();
        CAPTAINS.clear();
        SeaRoutes.clear();
    }

    // --------------------------------------------------------------------
    // Helpers.
    // --------------------------------------------------------------------

    private static double flat(Vec3 a, Vec3 b) {
        double dx = a.x - b.x;
        double dz = a.z - b.z;
        return Math.sqrt(dx * dx + dz * dz);
    }

    private static void tell(ServerLevel level, UUID player, Component message) {
        // No owner or an owner who is offline gets no message.
        if (player == null) {
            return;
        }
        ServerPlayer online = level.getServer().getPlayerList().getPlayer(player);
        if (online != null) {
            online.displayClientMessage(message, false);
        }
    }
}
