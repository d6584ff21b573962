package com.ixladex.ships.naval;

import com.talhanation.smallships.api.ShipBridge;
import com.talhanation.smallships.world.entity.ship.abilities.Cannonable;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.EntityLeaveLevelEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import ydmsama.hundred_years_war.main.army.ArmyManager;
import ydmsama.hundred_years_war.main.entity.entities.BaseCombatEntity;
import ydmsama.hundred_years_war.main.entity.pathing.MarchFormationManager;
import ydmsama.hundred_years_war.main.entity.utils.FormationManager;
import ydmsama.hundred_years_war.main.entity.utils.PathingTaskManagerRegistry;
import ydmsama.hundred_years_war.main.entity.utils.SiegeEngineer;
import ydmsama.hundred_years_war.main.selection.SelectionSystem;
import ydmsama.hundred_years_war.main.utils.BlockTargetingHelper;
import ydmsama.hundred_years_war.main.utils.ServerRelationHelper;

/**
 * Naval commands and the shared waypoint autopilot.
 *
 * <p>Selected ships sail to clicked positions in order, attack ordered
 * targets with guns or by ramming, and the crew engineer fires broadsides on
 * its own at enemies abeam. Land units can be ordered aboard a clicked ship.
 *
 * <p>All state is server side.
 */
public final class NavalCommand {
    /**
     * This is the least distance at which a waypoint counts as reached. The hull radius raises it.
     */
    private static final double ARRIVE_DISTANCE = 3.0;
    /**
     * Distance within which a stalled ship counts as beached when its waypoint
     * is on land.
     */
    private static final double BEACH_DISTANCE = 10.0;
    /** Ticks without measurable progress before a ship counts as stuck. */
    private static final int STALL_TICKS = 120;
    /** How often the ship's actual turning is re-measured. */
    private static final int TURN_CHECK_TICKS = 30;
    /**
     * This is how long a stalled ship backs off astern.
     */
    private static final int REVERSE_TICKS = 60;
    /** Stalls the pilot absorbs before giving up and reporting the ship aground. */
    private static final int MAX_RECOVERIES = 5;
    /** Minimum ticks between sail key presses. */
    private static final int SAIL_KEY_COOLDOWN = 20;
    /** Reach of the broadside target search. */
    private static final double BROADSIDE_RANGE = 64.0;
    /** Nearest horizontal distance from the guns at which a target is fired on. */
    private static final double BROADSIDE_MIN_RANGE = 5.0;
    /** Maximum off beam bearing at which guns will bear. */
    private static final float BROADSIDE_ARC = 10.0f;
    private static final float ENGAGE_TOLERANCE = 4.0f;
    /** Largest turn rate, in degrees of yaw a tick, at which the guns fire. */
    private static final float STEADY_RATE = 0.4f;
    private static final int FUZE_TICKS = 15;
    /** Fastest turn rate the rudder asks for, degrees of yaw a tick. */
    private static final float MAX_TURN_RATE = 2.5f;
    /** Distance at which an armed ship stops closing and holds its broadside. */
    private static final double GUN_RANGE = 26.0;
    /** Ticks between broadside checks. */
    private static final int BROADSIDE_INTERVAL = 20;

    private NavalCommand() {}

    /**
     * Orders are keyed by dimension and UUID together.
     */
    private record Key(ResourceKey<Level> dimension, UUID ship) {}

    private record Waypoint(Vec3 pos, boolean land) {}

    /** A queue of destinations or a direct order to attack a particular entity. */
    private static final class Order {
        final Deque<Waypoint> waypoints = new ArrayDeque<>();
        /**
         * This is the player to notify. It is null for convoy orders.
         */
        UUID owner;
        /** Nearest approach reached so far on the current leg. */
        double bestDistance = Double.MAX_VALUE;
        int stallTicks;
        /** Ticks before the sail key may be pressed again. */
        int sailKeyCooldown;
        int reverseTicks;
        int recoveries;
        int turnCheckTicks;
        /** Yaw at the last turn check; NaN until first measured. */
        float turnCheckYaw = Float.NaN;
        /** Whether a rudder key was pressed last tick. */
        boolean rudderHeld;
        /** Entity to attack, or null for a move order. */
        UUID attackTarget;
        /** Beam chosen to face the target; null until first chosen. */
        Boolean attackStarboard;
        /** Ticks the helm is still held neutral. */
        int holdTicks;

        /**
         * This leaves the waypoints, recoveries and reverse count alone.
         */
        void resetProgress() {
            bestDistance = Double.MAX_VALUE;
            stallTicks = 0;
            turnCheckTicks = 0;
            turnCheckYaw = Float.NaN;
        }
    }

    /**
     * Pilot state for an idle engagement: the target, which beam faces it, and
     * how long the helm stays neutral.
     */
    private static final class Engagement {
        UUID target;
        Boolean starboard;
        int sailKeyCooldown;
        /** Ticks still wanted at neutral, to let the turn rate die. */
        int holdTicks;
    }

    /**
     * Insertion order sets the order in which ships are sailed each tick.
     */
    private static final Map<Key, Order> ORDERS = new LinkedHashMap<>();
    private static final Map<Key, Engagement> ENGAGEMENTS = new HashMap<>();
    /**
     * These are the ships known per dimension, kept by the join and leave handlers.
     */
    private static final Map<ResourceKey<Level>, Set<UUID>> SHIPS = new HashMap<>();
    /** Yaw last tick and the resulting turn rate, per ship. */
    private static final Map<UUID, Float> LAST_YAW = new HashMap<>();
    private static final Map<UUID, Float> YAW_RATE = new HashMap<>();
    private static int tickCounter;

    /** Horizontal slack around a hull for a click on water. */
    private static final double CLICK_SLOP = 1.5;

    // ---------------------------------------------------------------------
    // Order entry
    // ---------------------------------------------------------------------

    /**
     * Orders the selected ships towards the clicked block and moves the
     * selected land units there as well. With no ship selected, a click on a
     * ship orders the land units aboard it.
     *
     * @return true when the order was handled here
     */
    public static boolean handleMoveOrder(ServerPlayer player, HitResult hit,
                                          boolean queue, boolean formation) {
        if (!(hit instanceof BlockHitResult blockHit)) return false;
        // A miss still carries a block position, so it is accepted.
        if (hit.getType() != HitResult.Type.BLOCK && hit.getType() != HitResult.Type.MISS) return false;

        SelectionSystem.Selection selection = SelectionSystem.getSelection(player);
        if (selection == null) return false;
        selection.refreshEntities();

        // The map is used as an ordered set, so each ship is ordered once however many selected
        // units ride it.
        Map<Entity, Boolean> ships = new LinkedHashMap<>();
        List<BaseCombatEntity> landUnits = new ArrayList<>();
        for (BaseCombatEntity unit : selection.getEntities()) {
            Entity vehicle = unit.getVehicle();
            Entity ship = vehicle == null ? null : ShipBridge.getShipOf(vehicle);
            if (ship != null) ships.put(ship, Boolean.TRUE);
            else landUnits.add(unit);
        }
        if (ships.isEmpty()) {
            // No ship selected: a click on a ship is a boarding order.
            Entity ship = shipAtClick(player.serverLevel(), blockHit.getLocation());
            if (ship == null || landUnits.isEmpty()) return false;
            board(player, landUnits, ship, queue);
            return true;
        }

        ServerLevel level = player.serverLevel();
        BlockPos clicked = BlockTargetingHelper.resolveCommandTargetPos(level, blockHit);
        // A waypoint not on water is marked land, which lets a stalled ship count as beached near
        // it.
        Waypoint target = new Waypoint(Vec3.atBottomCenterOf(clicked), !isWater(level, clicked));

        for (Entity ship : ships.keySet()) order(player, ship, target, queue);

        if (!landUnits.isEmpty()) {
            // Without queue, existing tasks are dropped before the new move.
            if (!queue) PathingTaskManagerRegistry.getInstance().clearTasksForEntities(landUnits);
            for (BaseCombatEntity unit : landUnits) unit.clearPatrolPoints();
            if (formation) FormationManager.formByFormationGroupsAtTarget(landUnits, clicked, player.getYRot());
            else FormationManager.moveByFormationGroups(landUnits, clicked, 1, queue);
        }
        return true;
    }

    /**
     * The ship whose hull covers the clicked point, if any, the nearest one
     * when several do. On water the hull boxes are widened a little.
     */
    private static Entity shipAtClick(ServerLevel level, Vec3 click) {
        Entity best = null;
        double bestDistance = Double.MAX_VALUE;
        AABB search = new AABB(click, click).inflate(16.0);
        for (Entity ship : level.getEntities((Entity) null, search, ShipBridge::isShip)) {
            if (!ship.isAlive()) continue;
            // Only ships from 24 below to 4 above the click count.
            if (click.y < ship.getY() - 24.0 || click.y > ship.getY() + 4.0) continue;
            boolean water = isWater(level, BlockPos.containing(click));
            for (AABB box : ShipBridge.getHullBoxes(ship)) {
                double slop = water ? CLICK_SLOP : 0.0;
                AABB sloppy = box.inflate(slop, 0.0, slop);
                if (click.x < sloppy.minX || click.x > sloppy.maxX
                        || click.z < sloppy.minZ || click.z > sloppy.maxZ) continue;
                // The distance is horizontal, measured at the ship's height.
                double d = ship.position().distanceToSqr(click.x, ship.getY(), click.z);
                if (d < bestDistance) {
                    bestDistance = d;
                    best = ship;
                }
                // Once one box matches, the rest of this ship's boxes add nothing, since the
                // distance is to the ship.
                break;
            }
        }
        return best;
    }

    private static void board(ServerPlayer player, List<BaseCombatEntity> units, Entity ship, boolean queue) {
        List<BaseCombatEntity> boarders = new ArrayList<>(units);
        boarders.removeIf(u -> u == null || !u.isAlive() || u.level() != player.level()
                || !ServerRelationHelper.hasControlOver(player, u));
        if (boarders.isEmpty()) return;

        // Only the units the follow order took are put under temporary control.
        List<BaseCombatEntity> taken = MarchFormationManager.followTarget(player, boarders, ship, queue);
        ArmyManager.get(player.server).beginTemporaryControl(player, taken);
        for (BaseCombatEntity unit : taken) {
            MarchFormationManager.issueOrdinaryFollow(unit, ship, queue);
        }
        if (NavalLog.on()) NavalLog.event(player.getUUID(),
                "board " + taken.size() + " -> " + ship.getUUID());
    }

    /**
     * true when the clicked spot is afloat. The click lands on or just above
     * the surface, so a short column around it is checked.
     */
    private static boolean isWater(Level level, BlockPos pos) {
        // This checks two blocks below, the clicked block and one above.
        for (int dy = -2; dy <= 1; dy++) {
            if (level.getFluidState(pos.above(dy)).is(FluidTags.WATER)) return true;
        }
        return false;
    }

    private static void order(ServerPlayer player, Entity ship, Waypoint target, boolean queue) {
        if (findEngineer(ship) == null) {
            player.displayClientMessage(Component.translatable("message.ixladex_ships.no_engineer"), true);
            return;
        }
        Entity helm = ShipBridge.getHelmsman(ship);
        if (helm instanceof Player && helm != player) {
            // Another player is at the helm. Their steering comes first.
            player.displayClientMessage(Component.translatable("message.ixladex_ships.helm_taken"), true);
            return;
        }
        if (Convoys.isControlled(ship.getUUID())) {
            // The ship is steered by a convoy.
            player.displayClientMessage(Component.translatable("message.ixladex_ships.on_convoy"), true);
            return;
        }

        Key key = new Key(ship.level().dimension(), ship.getUUID());
        // A move order ends any idle engagement.
        ENGAGEMENTS.remove(key);
        Order order = ORDERS.computeIfAbsent(key, k -> new Order());
        // A queued order appends to the queue. A new order replaces it, ends any attack and clears
        // the astern and recovery state.
        if (!queue) {
            order.waypoints.clear();
            order.attackTarget = null;
            order.reverseTicks = 0;
            order.recoveries = 0;
        }
        order.waypoints.add(target);
        // The latest player to order the ship gets its messages.
        order.owner = player.getUUID();
        // The stall measure restarts on every order, queued or not.
        order.resetProgress();

        NavalLog.log(ship, "move order from %s to %s (%s, %d queued)",
            player.getName().getString(), target, queue ? "queued" : "new", order.waypoints.size());
        player.displayClientMessage(order.waypoints.size() > 1
                ? Component.translatable("message.ixladex_ships.waypoint_added", order.waypoints.size())
                : Component.translatable("message.ixladex_ships.underway"), true);
    }

    // ---------------------------------------------------------------------
    // Ship context
    // ---------------------------------------------------------------------

    public static void onEntityJoin(EntityJoinLevelEvent event) {
        if (event.getLevel().isClientSide() || !ShipBridge.isShip(event.getEntity())) return;
        SHIPS.computeIfAbsent(event.getLevel().dimension(), d -> new HashSet<>())
                .add(event.getEntity().getUUID());
    }

    public static void onEntityLeave(EntityLeaveLevelEvent event) {
        if (event.getLevel().isClientSide() || !ShipBridge.isShip(event.getEntity())) return;
        ResourceKey<Level> dimension = event.getLevel().dimension();
        Set<UUID> ships = SHIPS.get(dimension);
        if (ships != null) ships.remove(event.getEntity().getUUID());
        // All per-ship state goes with the ship.
        NavalLog.forget(event.getEntity().getUUID());
        Key key = new Key(dimension, event.getEntity().getUUID());
        ORDERS.remove(key);
        ENGAGEMENTS.remove(key);
        LAST_YAW.remove(event.getEntity().getUUID());
        YAW_RATE.remove(event.getEntity().getUUID());
    }

    public static void onServerStopped(ServerStoppedEvent event) {
        ORDERS.clear();
        ENGAGEMENTS.clear();
        SHIPS.clear();
        LAST_YAW.clear();
        YAW_RATE.clear();
    }

    // ---------------------------------------------------------------------
    // Ticking
    // ---------------------------------------------------------------------

    public static void onServerTick(ServerTickEvent.Post event) {
        MinecraftServer server = event.getServer();
        tickCounter++;

        // Turn rates, before either pilot reads them.
        for (Map.Entry<ResourceKey<Level>, Set<UUID>> entry : SHIPS.entrySet()) {
            ServerLevel level = server.getLevel(entry.getKey());
            if (level == null) continue;
            for (UUID id : entry.getValue()) {
                Entity ship = level.getEntity(id);
                if (ship == null) continue;
                float yaw = ship.getYRot();
                Float last = LAST_YAW.put(id, yaw);
                // The wrap keeps a crossing of the yaw seam small: last 350 and now 10 gives +20,
                // not -340. A ship's first tick reads 0.
                YAW_RATE.put(id, last == null ? 0f : Mth.wrapDegrees(yaw - last));
            }
        }

        // Orders are removed through the iterator while the loop walks the map.
        Iterator<Map.Entry<Key, Order>> orders = ORDERS.entrySet().iterator();
        while (orders.hasNext()) {
            Map.Entry<Key, Order> entry = orders.next();
            Entity ship = resolve(server, entry.getKey());
            // A ship that is unloaded or dead loses its order.
            if (ship == null || !ship.isAlive()) {
                orders.remove();
                continue;
            }
            if (sail(server, ship, entry.getValue())) orders.remove();
        }

        // Idle engagements yield to orders and convoys; an ended one lets go
        // of the keys if our engineer is at the helm.
        for (Iterator<Map.Entry<Key, Engagement>> it = ENGAGEMENTS.entrySet().iterator(); it.hasNext();) {
            Map.Entry<Key, Engagement> entry = it.next();
            Entity ship = resolve(server, entry.getKey());
            // The || short-circuits, so engage runs only for ships that are present, alive,
            // without an order and outside a convoy. An order or a convoy therefore ends the
            // engagement at once.
            if (ship == null || !ship.isAlive() || ORDERS.containsKey(entry.getKey())
                    || Convoys.isControlled(entry.getKey().ship())
                    || !engage(ship, entry.getValue())) {
                // The keys are released only when the engineer holds the helm, so a player or a
                // convoy pilot keeps its own keys.
                if (ship != null && ShipBridge.getHelmsman(ship) instanceof SiegeEngineer) {
                    NavalLog.keys(ship, false, false, false, false, "idle");
                }
                it.remove();
            }
        }

        if (tickCounter % BROADSIDE_INTERVAL == 0) {
            for (Map.Entry<ResourceKey<Level>, Set<UUID>> entry : SHIPS.entrySet()) {
                ServerLevel level = server.getLevel(entry.getKey());
                if (level == null) continue;
                // A snapshot is iterated, because the join and leave handlers change this set.
                for (UUID id : List.copyOf(entry.getValue())) {
                    Entity ship = level.getEntity(id);
                    if (ship != null && ship.isAlive()) broadside(level, ship);
                }
            }
        }
    }

    /** Sets a ship to attack a target on behalf of a convoy escort. */
    public static void convoyAttack(Entity ship, LivingEntity target) {
        Key key = new Key(ship.level().dimension(), ship.getUUID());
        ENGAGEMENTS.remove(key);
        // A convoy attack replaces any order, including queued waypoints, and has no owner to
        // notify.
        Order order = new Order();
        order.attackTarget = target.getUUID();
        ORDERS.put(key, order);
        NavalLog.log(ship, "convoy escort: attacking %s", target.getName().getString());
    }

    /** Whether this ship has a pending move or attack order. */
    public static boolean hasOrder(Entity ship) {
        return ORDERS.containsKey(new Key(ship.level().dimension(), ship.getUUID()));
    }

    /** Nearest enemy of {@code near} within range that is aboard a ship. */
    public static LivingEntity nearestEnemyAfloat(ServerLevel level, Entity ship, LivingEntity near, double range) {
        LivingEntity best = null;
        double bestDistance = Double.MAX_VALUE;
        List<LivingEntity> found = level.getEntitiesOfClass(LivingEntity.class,
                ship.getBoundingBox().inflate(range),
                e -> isTarget(near, ship, e));
        for (LivingEntity e : found) {
            Entity vehicle = e.getVehicle();
            // Only entities riding part of a ship count.
            if (vehicle == null || ShipBridge.getShipOf(vehicle) == null) continue;
            double d = e.distanceToSqr(ship);
            if (d < bestDistance) {
                bestDistance = d;
                best = e;
            }
        }
        return best;
    }

    public static void clearOrders(UUID ship) {
        // This clears the ship in every dimension.
        ORDERS.keySet().removeIf(k -> k.ship().equals(ship));
        ENGAGEMENTS.keySet().removeIf(k -> k.ship().equals(ship));
    }

    private static Entity resolve(MinecraftServer server, Key key) {
        ServerLevel level = server.getLevel(key.dimension());
        return level == null ? null : level.getEntity(key.ship());
    }

    // ---------------------------------------------------------------------
    // Autopilot
    // ---------------------------------------------------------------------

    /**
     * Advances one ship towards its target.
     *
     * @return true when its order should be forgotten
     */
    private static boolean sail(MinecraftServer server, Entity ship, Order order) {
        Entity engineer = findEngineer(ship);
        if (engineer == null) {
            stop(ship);
            notify(server, order, "message.ixladex_ships.no_engineer");
            return true;
        }
        Entity helm = ShipBridge.getHelmsman(ship);
        // A player at the helm drops the order without a message.
        if (helm instanceof Player) return true; // a player is steering now
        if (helm != engineer && !takeHelm(ship, engineer)) {
            stop(ship);
            notify(server, order, "message.ixladex_ships.helm_taken");
            return true;
        }

        CompoundTag condition = ShipBridge.getCondition(ship);
        if (condition.getBoolean("Sinking") || condition.getBoolean("Sunken")
                || condition.getBoolean("Leashed") || condition.getBoolean("Locked")
                || condition.getBoolean("DockyardWork")) {
            stop(ship);
            return true;
        }

        Waypoint target;
        double remaining;
        float turn;
        // Set when a ship without usable guns closes to ram.
        boolean ramming = false;
        if (order.attackTarget != null) {
            // The cast holds because orders are only sailed from the server tick.
            Entity raw = ((ServerLevel) ship.level()).getEntity(order.attackTarget);
            if (!(raw instanceof LivingEntity victim) || !victim.isAlive()) {
                stop(ship);
                notify(server, order, "message.ixladex_ships.target_gone");
                return true;
            }
            Entity vehicle = raw.getVehicle();
            Entity otherShip = vehicle == null ? null : ShipBridge.getShipOf(vehicle);
            // When the victim rides a ship, that ship is the target.
            Entity hull = otherShip != null ? otherShip : raw;
            target = new Waypoint(hull.position(), false);
            remaining = Math.sqrt(sq(hull.getX() - ship.getX()) + sq(hull.getZ() - ship.getZ()));
            // A ship that is armed and within GUN_RANGE holds its broadside and keeps the order.
            // Beyond that it closes like a move.
            if (ShipBridge.getCannons(ship).isEmpty() || condition.getInt("CannonBalls") <= 0) {
                // No guns, or an empty magazine: the ship rams instead.
                ramming = true;
            } else if (remaining <= GUN_RANGE) {
                holdBroadside(ship, hull, order);
                return false;
            }
            // A ramming course steers for where the target will be about ten
            // ticks on.
            if (ramming) {
                // The lead is ten ticks of the target hull's current horizontal motion.
                Vec3 motion = hull.getDeltaMovement().scale(10);
                target = new Waypoint(hull.position().add(motion.x, 0, motion.z), false);
            }
        } else {
            target = order.waypoints.peek();
            if (target == null) {
                stop(ship);
                return true;
            }
        }
        double dx = target.pos().x - ship.getX();
        double dz = target.pos().z - ship.getZ();
        remaining = Math.sqrt(dx * dx + dz * dz);
        turn = Mth.wrapDegrees(yawTowards(dx, dz) - ship.getYRot());

        // This check comes before arrival, so a ship out of water never reports arriving. It
        // always drops the order.
        if (!condition.getBoolean("InWater")) {
            stop(ship);
            notify(server, order,
                    target.land() ? "message.ixladex_ships.beached" : "message.ixladex_ships.aground");
            return true;
        }

        // Attack orders never arrive. They end when the target is gone, the ship is out of water,
        // or the ship gives up aground.
        if (order.attackTarget == null) {
            // A waypoint counts as reached within the hull's radius, or a
            // little beyond it once the ship has passed it.
            double arrive = Math.max(ARRIVE_DISTANCE, hullRadius(ship));
            // The || splits the test in two: within arrive, or within arrive + 8 with the waypoint
            // more than 90 degrees off the bow. With a hull radius of 5, a waypoint 10 blocks
            // astern counts as reached.
            if (remaining < arrive
                    || remaining < arrive + 8.0 && Math.abs(turn) > 90f) return nextWaypoint(server, ship, order);
        }

        if (order.reverseTicks > 0) {
            order.reverseTicks--;
            // The sail key's cooldown runs down here too, or the sails could not be furled.
            if (order.sailKeyCooldown > 0) order.sailKeyCooldown--;
            // Backing off a stall: furl the sails and go astern.
            int sail = ShipBridge.getSailState(ship);
            if (sail > 0) pressSailKey(ship, order);
            int rudderBack = Math.abs(turn) > 30f ? rudder(ship, turn) : 0;
            // The ship goes astern only once the sails read furled. The rudder is used only when
            // more than 30 degrees off.
            NavalLog.keys(ship, false, sail == 0, rudderBack < 0, rudderBack > 0, "move/astern");
            // When the reverse runs out, the stall measure restarts, so the astern time does not
            // count as a stall.
            if (order.reverseTicks == 0) order.resetProgress();
            return false;
        }

        boolean stalled = false;
        // Progress must beat the best approach by more than a block to count. Otherwise stallTicks
        // counts up, and after 120 ticks the ship is stalled.
        if (remaining < order.bestDistance - 1.0) {
            order.bestDistance = remaining;
            order.stallTicks = 0;
        } else if (++order.stallTicks > STALL_TICKS) {
            stalled = true;
        }

        // A ship that holds the rudder over but does not turn is stuck too.
        if (Float.isNaN(order.turnCheckYaw)) {
            order.turnCheckYaw = ship.getYRot();
            order.turnCheckTicks = 0;
        } else if (++order.turnCheckTicks >= TURN_CHECK_TICKS) {
            float changed = Math.abs(Mth.wrapDegrees(ship.getYRot() - order.turnCheckYaw));
            // Over 30 ticks, a rudder held for a turn of more than 15 degrees that moved the yaw
            // less than 2 degrees also counts as a stall.
            if (order.rudderHeld && Math.abs(turn) > 15f && changed < 2f) {
                stalled = true;
            }
            order.turnCheckYaw = ship.getYRot();
            order.turnCheckTicks = 0;
        }

        if (stalled && ramming && remaining < 12.0) {
            // Close to a ram target, keep at it rather than backing off.
            stalled = false;
            order.resetProgress();
        }
        if (stalled) {
            // Stuck close to a land waypoint: the ship has reached the shore.
            if (target.land() && remaining < BEACH_DISTANCE) {
                stop(ship);
                notify(server, order, "message.ixladex_ships.beached");
                order.waypoints.poll();
                // The next leg starts with a fresh stall measure and recovery count.
                order.resetProgress();
                order.recoveries = 0;
                return order.waypoints.isEmpty();
            }
            // The sixth stall on a leg gives up. The count is reset only by a new leg or a new
            // non-queued order.
            if (++order.recoveries > MAX_RECOVERIES) {
                stop(ship);
                notify(server, order, "message.ixladex_ships.aground");
                return true;
            }
            order.reverseTicks = REVERSE_TICKS;
            return false;
        }

        int rudderWant = rudder(ship, turn);
        boolean steerRight = rudderWant > 0;
        boolean steerLeft = rudderWant < 0;
        order.rudderHeld = steerRight || steerLeft;

        // Sail wanted for the remaining distance.
        int desired;
        // Sail steps down with distance. For example, 30 blocks wants 3 and 8 blocks wants 1.
        if (remaining > 40) desired = 4;
        else if (remaining > 24) desired = 3;
        else if (remaining > 12) desired = 2;
        else if (remaining > 6) desired = 1;
        else desired = 0;

        if (ramming) desired = 4;

        // Sail comes in for a sharp turn, and all the way for a pivot.
        boolean pivoting = Math.abs(turn) > 100.0f;
        if (pivoting) {
            if (desired > 0) desired = 0;
        } else if (Math.abs(turn) > 60.0f && desired > 1) {
            desired = 1;
        }

        boolean throttleForward = false;
        boolean throttleBackward = false;
        // The cooldown counts down here and while going astern. pressSailKey presses only at
        // zero and then waits 20 ticks.
        if (order.sailKeyCooldown > 0) order.sailKeyCooldown--;

        boolean hasSails = ShipBridge.getProfile(ship).getBoolean("HasSails");
        if (hasSails) {
            int current = ShipBridge.getSailState(ship);
            if (desired == 0) {
                if (current > 0) pressSailKey(ship, order);
                // With the sails furled the ship still creeps forward on the throttle, unless it
                // is pivoting or more than 35 degrees off.
                throttleForward = !pivoting && Math.abs(turn) < 35f;
            } else if (current == 0) {
                pressSailKey(ship, order);
            } else if (current < desired) {
                throttleForward = true;
            } else if (current > desired) {
                throttleBackward = true;
            }
        } else {
            // Without sails the ship drives forward unless the target is behind.
            throttleForward = Math.abs(turn) < 90f;
        }

        NavalLog.keys(ship, throttleForward, throttleBackward, steerLeft, steerRight,
                order.attackTarget != null ? "attack" : "move");
        return false;
    }

    private static boolean nextWaypoint(MinecraftServer server, Entity ship, Order order) {
        order.waypoints.poll();
        order.resetProgress();
        order.recoveries = 0;
        if (order.waypoints.isEmpty()) {
            stop(ship);
            notify(server, order, "message.ixladex_ships.arrived");
            return true;
        }
        return false;
    }

    /** Yaw that points a ship along a horizontal delta. */
    public static float yawTowards(double dx, double dz) {
        // The yaw convention has 0 facing +Z and 90 facing -X. For example, dx = 0, dz = 1 gives
        // 0, and dx = -1, dz = 0 gives 90.
        return (float) Math.toDegrees(Mth.atan2(-dx, dz));
    }

    private static void pressSailKey(Entity ship, Order order) {
        if (order.sailKeyCooldown > 0) return;
        NavalLog.sailKey(ship, "move");
        order.sailKeyCooldown = SAIL_KEY_COOLDOWN;
    }

    /** Releases all keys and presses the sail key once if sails are set. */
    public static void stop(Entity ship) {
        NavalLog.keys(ship, false, false, false, false, "stop");
        // This press ignores the order's cooldown.
        if (ShipBridge.getSailState(ship) > 0) NavalLog.sailKey(ship, "stop");
    }

    /**
     * Seats the engineer in the first unblocked driver seat.
     *
     * @return false when there is no such seat or someone else occupies it
     */
    public static boolean takeHelm(Entity ship, Entity engineer) {
        // Only the first unblocked driver seat is tried. If someone else sits there, no other seat
        // is considered.
        for (Tag tag : ShipBridge.getSeats(ship)) {
            CompoundTag seat = (CompoundTag) tag;
            if (!"DRIVER".equals(seat.getString("Type")) || seat.getBoolean("Blocked")) continue;
            if (seat.hasUUID("Occupant") && !seat.getUUID("Occupant").equals(engineer.getUUID())) {
                return false; // someone else's seat
            }
            return ShipBridge.takeSeat(ship, engineer, seat.getInt("Id"));
        }
        return false;
    }

    /** The living crew engineer aboard, preferring the helmsman, or null. */
    public static Entity findEngineer(Entity ship) {
        Entity helm = ShipBridge.getHelmsman(ship);
        // The helmsman is preferred so an engineer already steering keeps the helm.
        if (helm instanceof SiegeEngineer && helm.isAlive()) return helm;
        for (Entity passenger : ship.getPassengers()) {
            if (passenger instanceof SiegeEngineer && passenger.isAlive()) return passenger;
        }
        return null;
    }

    private static void notify(MinecraftServer server, Order order, String key) {
        if (NavalLog.on()) NavalLog.event(order.owner, key);
        // The event is logged even for ownerless orders, such as those from convoyAttack.
        if (order.owner == null) return;
        ServerPlayer player = server.getPlayerList().getPlayer(order.owner);
        if (player != null) {
            player.displayClientMessage(Component.translatable(key), true);
        }
    }

    // ---------------------------------------------------------------------
    // Broadsides
    // ---------------------------------------------------------------------

    private static void broadside(ServerLevel level, Entity ship) {
        if (Convoys.isCargo(ship)) return; // cargo ships do not fire broadsides
        Entity engineer = findEngineer(ship);
        if (!(engineer instanceof LivingEntity gunner)) return;
        ListTag cannons = ShipBridge.getCannons(ship);
        if (cannons.isEmpty()) return;
        CompoundTag condition = ShipBridge.getCondition(ship);
        if (condition.getInt("CannonBalls") <= 0
                || condition.getBoolean("Sinking") || condition.getBoolean("Sunken")) return;

        List<LivingEntity> enemies = level.getEntitiesOfClass(LivingEntity.class,
                ship.getBoundingBox().inflate(BROADSIDE_RANGE),
                e -> isTarget(gunner, ship, e));

        // An ordered attack target is fired on first when in range.
        Key navalKey = new Key(level.dimension(), ship.getUUID());
        Order assigned = ORDERS.get(navalKey);
        LivingEntity assignedTarget = assigned != null && assigned.attackTarget != null
                && level.getEntity(assigned.attackTarget) instanceof LivingEntity assignedLiving
                && assignedLiving.isAlive() ? assignedLiving : null;
        if (assignedTarget != null) enemies.remove(assignedTarget);

        if (enemies.isEmpty() && assignedTarget == null) {
            ENGAGEMENTS.remove(navalKey);
            return;
        }
        enemies.sort(Comparator.comparingDouble(e -> e.distanceToSqr(ship)));
        // The ordered target goes to the front only within BROADSIDE_RANGE. Farther away it is
        // left out entirely, since it was removed above.
        if (assignedTarget != null && assignedTarget.distanceToSqr(ship) <= BROADSIDE_RANGE * BROADSIDE_RANGE) {
            enemies.add(0, assignedTarget);
        }

        boolean portReady = condition.getInt("PortReady") > 0;
        boolean starReady = condition.getInt("StarboardReady") > 0;
        // A side that is not ready counts as already fired this round.
        boolean portUsed = !portReady;
        boolean starUsed = !starReady;
        boolean abeam = false;
        boolean steady = Math.abs(yawRate(ship)) <= STEADY_RATE;
        // Fine grain powder fires faster shot, which the pitch solver must know.
        float speedMult = ship instanceof Cannonable fg && fg.hasFineGrainPowder(gunner) ? 1.5f : 1.0f;

        for (LivingEntity enemy : enemies) {
            Bearing bearing = bearing(ship, enemy.getX(), enemy.getZ());
            // abeam is set even when the ship is not steady, so an idle ship with an enemy abeam
            // does not turn away after another one.
            if (Math.abs(bearing.offBeam) > BROADSIDE_ARC) continue;
            abeam = true;

            // Fire only while the ship holds steady, and once per ready side.
            if (!steady) continue;
            if (bearing.starboard ? starUsed : portUsed) continue;
            Vec3 muzzle = muzzle(cannons, bearing.starboard, ship);
            // Aim at the target's middle.
            double targetY = enemy.getY() + enemy.getBbHeight() * 0.5;
            // Range is measured horizontally from the muzzles.
            double range = Math.sqrt(sq(enemy.getX() - muzzle.x) + sq(enemy.getZ() - muzzle.z));
            if (range < BROADSIDE_MIN_RANGE) continue;
            float pitch = Ballistics.solvePitch(range, targetY - muzzle.y, speedMult);
            if (Float.isNaN(pitch)) continue;

            // Lead a moving target, or the ship that carries it, by the fuze delay plus
            // the flight time of the solution just found.
            Vec3 motion = enemy.getRootVehicle().getDeltaMovement();
            // Lead time is the fuze delay plus the flight time of the solution found just above,
            // so this read must follow that solvePitch call. For example, a 25 tick flight against
            // a target moving 0.2 blocks a tick leads it by (15 + 25) * 0.2 = 8 blocks.
            double ticks = FUZE_TICKS + Ballistics.lastFlightTicks();
            double leadX = enemy.getX() + motion.x * ticks;
            double leadZ = enemy.getZ() + motion.z * ticks;

            // The led point must still be abeam on the same side.
            Bearing led = bearing(ship, leadX, leadZ);
            if (led.starboard != bearing.starboard || Math.abs(led.offBeam) > BROADSIDE_ARC) continue;
            range = Math.sqrt(sq(leadX - muzzle.x) + sq(leadZ - muzzle.z));
            // The pitch is solved again for the led range, and the led point must still clear the
            // minimum arc test above.
            pitch = Ballistics.solvePitch(range, targetY - muzzle.y, speedMult);
            if (Float.isNaN(pitch)) continue;

            ShipBridge.setBroadsideAim(ship, bearing.starboard, pitch, led.offBeam);

            NavalLog.log(ship, "broadside %s at %s, range %.1f, pitch %.1f, off beam %.1f",
                    bearing.starboard ? "starboard" : "port", enemy.getName().getString(),
                    range, pitch, led.offBeam);
            ShipBridge.fireBroadside(ship, gunner, bearing.starboard);

            if (bearing.starboard) starUsed = true;
            else portUsed = true;
            if (portUsed && starUsed) break;
        }

        // With nothing abeam, an idle ship turns a beam onto the nearest
        // enemy, unless it has an order, a convoy or a player at the helm.
        if (!abeam && !ORDERS.containsKey(navalKey) && !Convoys.isControlled(ship.getUUID())
                && !(ShipBridge.getHelmsman(ship) instanceof Player)) {
            Engagement engagement = ENGAGEMENTS.computeIfAbsent(navalKey, k -> new Engagement());
            // The list can only be empty here when an ordered attack target was removed from it
            // and lies beyond 64 blocks, and then the ship has an order and this branch is
            // skipped, so get(0) always finds an entry.
            UUID nearest = enemies.get(0).getUUID();
            if (!nearest.equals(engagement.target)) {
                engagement.target = nearest;
                // Clearing the side makes engage pick the nearer beam again for the new target.
                engagement.starboard = null; // a fresh enemy, a new side
            }
        }
    }

    /**
     * Half the widest horizontal extent of the hull boxes, or half the
     * bounding box width when there are none.
     */
    public static double hullRadius(Entity ship) {
        double minX = Double.MAX_VALUE;
        double minZ = Double.MAX_VALUE;
        double maxX = -Double.MAX_VALUE;
        double maxZ = -Double.MAX_VALUE;
        for (AABB box : ShipBridge.getHullBoxes(ship)) {
            minX = Math.min(minX, box.minX);
            minZ = Math.min(minZ, box.minZ);
            maxX = Math.max(maxX, box.maxX);
            maxZ = Math.max(maxZ, box.maxZ);
        }
        // With no hull boxes the minimum stays above the maximum, so the entity width is used.
        if (minX > maxX) return ship.getBbWidth() * 0.5;
        return Math.max(maxX - minX, maxZ - minZ) * 0.5;
    }

    /**
     * Rudder key for a turn, chosen by comparing the current turn rate with
     * the rate wanted for the remaining angle: 1 right, -1 left, 0 none.
     */
    public static int rudder(Entity ship, float turn) {
        float rate = yawRate(ship);
        float off = Math.abs(turn);
        // Within 2 degrees and nearly still, no key is pressed at all.
        if (off < 2f && Math.abs(rate) < 0.3f) return 0;
        // The wanted rate is 0.12 degrees a tick per degree off, clamped to between 0.4 and 2.5.
        // At 10 off it is 1.2, at 30 off it is 2.5, and at 2 off it is 0.4.
        float wanted = Math.signum(turn) * Math.min(MAX_TURN_RATE, Math.max(0.4f, off * 0.12f));
        float gap = wanted - rate;
        // A band of 0.25 either side of the wanted rate presses no key, so the rudder does not
        // chatter.
        if (gap > 0.25f) return 1;
        if (gap < -0.25f) return -1;
        return 0;
    }

    /**
     * Keeps a ship beam-on to its attack target within gun range, with the
     * sails coming in.
     */
    private static void holdBroadside(Entity ship, Entity target, Order order) {
        if (order.sailKeyCooldown > 0) order.sailKeyCooldown--;
        if (ShipBridge.getSailState(ship) > 0 && order.sailKeyCooldown == 0) {
            NavalLog.sailKey(ship, "broadside-hold");
            order.sailKeyCooldown = SAIL_KEY_COOLDOWN;
        }
        float toTarget = yawTowards(target.getX() - ship.getX(), target.getZ() - ship.getZ());
        // The starboard beam faces the target when the heading is toTarget - 90, and the port beam
        // when it is toTarget + 90. Each value is the yaw still to turn.
        float starboard = Mth.wrapDegrees(toTarget - 90f - ship.getYRot());
        float port = Mth.wrapDegrees(toTarget + 90f - ship.getYRot());
        if (order.attackStarboard == null) order.attackStarboard = Math.abs(starboard) < Math.abs(port);
        float turn = order.attackStarboard ? starboard : port;
        int rudder = steadyHelm(ship, turn, order.holdTicks);
        // A result of 2 presses neither rudder key but restarts the 60 tick hold.
        order.holdTicks = rudder == 2 ? 60 : Math.max(0, order.holdTicks - 1);
        NavalLog.keys(ship, false, false, rudder == -1, rudder == 1, "broadside-hold");
    }

    /**
     * Rudder for holding a bearing: 2 when settled on it, 0 while still held
     * neutral close to it, otherwise the rudder key for the turn.
     */
    private static int steadyHelm(Entity ship, float turn, int holdTicks) {
        float off = Math.abs(turn);
        // Settled means within 8 degrees and turning slower than 0.3 a tick. Both callers then
        // hold the helm neutral for 60 ticks while the swing dies.
        if (off < 8f && Math.abs(yawRate(ship)) < 0.3f) return 2;
        if (holdTicks > 0 && off < 20f) return 0;
        return rudder(ship, turn);
    }

    /**
     * A player order to attack one entity with the selected ships.
     *
     * @return the units not aboard a ship, for the caller to order on land;
     *         all units when none are aboard or the target is not living
     */
    public static List<BaseCombatEntity> handleAttackOrder(ServerPlayer player,
                                                           List<BaseCombatEntity> units, Entity victim, boolean queue) {
        if (!(victim instanceof LivingEntity) || units.isEmpty()) return units;

        Map<Entity, Boolean> ships = new LinkedHashMap<>();
        List<BaseCombatEntity> foot = new ArrayList<>();
        for (BaseCombatEntity unit : units) {
            Entity vehicle = unit.getVehicle();
            Entity ship = vehicle == null ? null : ShipBridge.getShipOf(vehicle);
            if (ship != null) ships.put(ship, Boolean.TRUE);
            else foot.add(unit);
        }
        if (ships.isEmpty()) return units;

        Entity victimVehicle = victim.getVehicle();
        Entity victimShip = victimVehicle == null ? null : ShipBridge.getShipOf(victimVehicle);

        for (Entity ship : ships.keySet()) {
            if (ship == victimShip) continue; // the target is aboard this very ship
            if (findEngineer(ship) == null) {
                player.displayClientMessage(Component.translatable("message.ixladex_ships.no_engineer"), true);
                continue;
            }
            Entity helm = ShipBridge.getHelmsman(ship);
            if (helm instanceof Player && helm != player) {
                player.displayClientMessage(Component.translatable("message.ixladex_ships.helm_taken"), true);
                continue;
            }
            if (Convoys.isControlled(ship.getUUID())) {
                player.displayClientMessage(Component.translatable("message.ixladex_ships.on_convoy"), true);
                continue;
            }
            Key key = new Key(ship.level().dimension(), ship.getUUID());
            ENGAGEMENTS.remove(key);
            // A player attack order also replaces any waypoints and is never queued behind them.
            Order order = new Order();
            order.attackTarget = victim.getUUID();
            order.owner = player.getUUID();
            ORDERS.put(key, order);
            // Ships without cannons or shot ram instead.
            boolean armed = !ShipBridge.getCannons(ship).isEmpty()
                    && ShipBridge.getCondition(ship).getInt("CannonBalls") > 0;
            NavalLog.log(ship, "attack order from %s on %s: %s",
                    player.getName().getString(), victim.getName().getString(), armed ? "guns" : "ram");
            player.displayClientMessage(Component.translatable(armed
                    ? "message.ixladex_ships.attacking" : "message.ixladex_ships.ramming"), true);
        }
        return foot;
    }

    /** Current turn rate of {@code ship}, degrees of yaw a tick. */
    public static float yawRateOf(Entity ship) {
        return yawRate(ship);
    }

    private static float yawRate(Entity ship) {
        Float rate = YAW_RATE.get(ship.getUUID());
        return rate == null ? 0f : rate;
    }

    /**
     * Steers an idle ship to bring one beam onto its engagement target.
     *
     * @return false when the engagement should end
     */
    private static boolean engage(Entity ship, Engagement engagement) {
        if (!(ship.level() instanceof ServerLevel level)) return false;
        Entity raw = level.getEntity(engagement.target);
        if (!(raw instanceof LivingEntity victim) || !victim.isAlive()) return false;

        // 6144 is a squared distance, about 78 blocks.
        if (ship.distanceToSqr(raw) > 6144.0) return false;

        Entity engineer = findEngineer(ship);
        if (engineer == null) return false;
        Entity helm = ShipBridge.getHelmsman(ship);
        if (helm instanceof Player) return false;
        if (helm != engineer && !takeHelm(ship, engineer)) return false;

        // An engagement ends when the ship cannot make way.
        if (!ShipBridge.canMakeWay(ship)) return false;

        float toTarget = yawTowards(raw.getX() - ship.getX(), raw.getZ() - ship.getZ());
        float starboard = Mth.wrapDegrees(toTarget - 90f - ship.getYRot());
        float port = Mth.wrapDegrees(toTarget + 90f - ship.getYRot());

        if (engagement.starboard == null) {
            // The nearer beam is chosen once, so the ship does not swing from
            // one side to the other as the target moves.
            engagement.starboard = Math.abs(starboard) < Math.abs(port);
        }

        float turn = engagement.starboard ? starboard : port;

        if (engagement.sailKeyCooldown > 0) engagement.sailKeyCooldown--;
        if (ShipBridge.getSailState(ship) > 0 && engagement.sailKeyCooldown == 0) {
            NavalLog.sailKey(ship, "engage");
            engagement.sailKeyCooldown = SAIL_KEY_COOLDOWN;
        }

        int rudder = steadyHelm(ship, turn, engagement.holdTicks);
        engagement.holdTicks = rudder == 2 ? 60 : Math.max(0, engagement.holdTicks - 1);
        NavalLog.keys(ship, false, false, rudder == -1, rudder == 1, "engage");
        return true;
    }

    private record Bearing(boolean starboard, float offBeam) {
    }

    /** The side a point lies on and its angle forward of the beam, in degrees. */
    private static Bearing bearing(Entity ship, double x, double z) {
        // The forward vector matches yawTowards, and starboard is forward turned a quarter to the
        // right. At yaw 0, forward is +Z and starboard is -X.
        float radians = ship.getYRot() * Mth.DEG_TO_RAD;
        double forwardX = -Mth.sin(radians);
        double forwardZ = Mth.cos(radians);
        double starboardX = -Mth.cos(radians);
        double starboardZ = -Mth.sin(radians);
        double toX = x - ship.getX();
        double toZ = z - ship.getZ();
        double side = toX * starboardX + toZ * starboardZ;
        double ahead = toX * forwardX + toZ * forwardZ;
        // The result runs from -90 to 90: 0 is square abeam, positive is forward of the beam,
        // negative is aft. A point 10 blocks out and 1 ahead is about 5.7 degrees, inside the 10
        // degree arc.
        return new Bearing(side > 0.0, (float) Math.toDegrees(Math.atan2(ahead, Math.abs(side))));
    }

    /**
     * Whether an entity is worth firing on: a living, non-creative player or
     * combat unit, not the gunner, not aboard this ship, and an enemy of the
     * gunner.
     */
    private static boolean isTarget(LivingEntity gunner, Entity ship, LivingEntity e) {
        if (!e.isAlive() || e == gunner || e.isSpectator()) return false;
        if (e instanceof Player p && p.isCreative()) return false;
        if (!(e instanceof Player) && !(e instanceof BaseCombatEntity)) return false;
        // Never fire on those aboard this ship.
        Entity vehicle = e.getVehicle();
        if (vehicle != null && ShipBridge.getShipOf(vehicle) == ship) return false;
        return ServerRelationHelper.isEnemyRelation(gunner, e);
    }

    /**
     * Mean position of a side's muzzles, so we aim from the centre of the bank
     * rather than the first gun of it.
     */
    private static Vec3 muzzle(ListTag cannons, boolean starboard, Entity ship) {
        double x = 0.0;
        double y = 0.0;
        double z = 0.0;
        int n = 0;
        for (Tag tag : cannons) {
            CompoundTag cannon = (CompoundTag) tag;
            // Guns are split by their Starboard flag.
            if (cannon.getBoolean("Starboard") != starboard) continue;
            x += cannon.getDouble("X");
            y += cannon.getDouble("Y");
            z += cannon.getDouble("Z");
            n++;
        }
        // When a side has no guns, aiming starts from one block above the ship.
        if (n == 0) return ship.position().add(0, 1, 0);
        return new Vec3(x / n, y / n, z / n);
    }

    private static double sq(double v) {
        return v * v;
    }
}
