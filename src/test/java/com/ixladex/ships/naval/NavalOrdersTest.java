/*
 * Gives naval orders the way a player would, through Hundred Years War move, attack-move and
 * target packets for the selected soldiers, and checks how the autopilot sails ships whose
 * engineer holds the helm. The cases are queued waypoints, arrival, replacing an order, refusals,
 * beaching, backing off when stuck, boarding a clicked ship, broadside attacks and ramming, and
 * who may take the helm. Each test has a fresh Sea with a strip of land and a player whose
 * selection is cleared before and after. Replies are read in the order the player received them,
 * as translation keys with the mod's prefix removed.
 */
package com.ixladex.ships.naval;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talhanation.smallships.api.ShipBridge;
import com.talhanation.smallships.world.entity.ship.Ship;
import com.warborn.caravansconvoys.CaravansConvoys;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.ServerHost;
import ydmsama.hundred_years_war.main.army.ArmyManager;
import ydmsama.hundred_years_war.main.entity.entities.BaseCombatEntity;
import ydmsama.hundred_years_war.main.entity.goals.FollowEntityGoal;
import ydmsama.hundred_years_war.main.entity.utils.PathingTaskManagerRegistry;
import ydmsama.hundred_years_war.main.network.PacketContext;
import ydmsama.hundred_years_war.main.network.packets.MoveAttackCommandPacket;
import ydmsama.hundred_years_war.main.network.packets.MoveCommandPacket;
import ydmsama.hundred_years_war.main.network.packets.TargetUpdatePacket;
import ydmsama.hundred_years_war.main.selection.SelectionSystem;

/** Jobs 5, 6, 7 and 9: naval orders given through HYW's order packets, sailed by the autopilot. */
class NavalOrdersTest {
    /**
     * Stripped from each translation key so the expected reply lists can use short names.
     */
    static final String M = "message.ixladex_ships.";
    Sea sea;
    ServerHost host;
    ServerLevel level;
    ServerPlayer player;
    List<BaseCombatEntity> selected;

    @BeforeEach
    void start(@TempDir Path dir) {
        sea = new Sea(dir);
        host = sea.host;
        level = sea.level;
        // Sea west of x 60, a strip of land to y 63 from x 60 to 80, sea again beyond.
        level.terrain = p -> (p.getX() >= 60 && p.getX() < 80 ? p.getY() < 64 ? Blocks.STONE : Blocks.AIR
                : p.getY() < 63 ? Blocks.WATER : Blocks.AIR).defaultBlockState();
        player = host.join("Admiral", 0, 64, 0);
        // Soldiers added to this list are the ones the packets below give orders to.
        selected = SelectionSystem.getSelection(player).getEntities();
        selected.clear();
    }

    @AfterEach
    void stop() {
        selected.clear();
        host.stop();
    }

    /** A ship with our engineer at the helm (unless a rider is given first) and a selected soldier of ours aboard. */
    Ship crewed(double x, double z, float yaw, Entity... first) {
        // The ship is unarmed. Riders passed in sit down before the engineer, which is how a
        // player, soldier or coach ends up at the helm in the refusal and helm tests.
        Ship ship = sea.ship(x, z, yaw, false);
        for (Entity e : first) e.startRiding(ship, true);
        sea.unit(Sea.ENGINEER, player.getUUID(), x, z).startRiding(ship, true);
        return board(ship);
    }

    Ship board(Ship ship) {
        BaseCombatEntity soldier = sea.unit(Sea.UNIT, player.getUUID(), ship.getX(), ship.getZ());
        // An order reaches a ship through a selected soldier aboard, so a ship with this soldier
        // but no engineer is refused.
        soldier.startRiding(ship, true);
        selected.add(soldier);
        return ship;
    }

    void move(double x, double z, boolean queue) {
        // Aims at the block at y 62, just below the sea surface at 63, as if the player clicked on
        // water.
        move(BlockPos.containing(x, 62, z), queue);
    }

    void move(BlockPos pos, boolean queue) {
        // The hit is the block's centre on its up face; the second flag is always false here.
        MoveCommandPacket.handle(new MoveCommandPacket(new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false),
                queue, false), new PacketContext(player));
    }

    List<String> messages() {
        // Expects every chat line to be a translatable component.
        return player.messages.stream().map(c -> ((MutableComponent) c).getKey().replace(M, "")).toList();
    }

    static double flat(Entity s, double x, double z) {
        return Math.hypot(s.getX() - x, s.getZ() - z);
    }

    /** Ticks until none of the ships has an order, at most n ticks. */
    void sail(int n, Ship... ships) {
        // Stops early once no listed ship has an order left.
        for (int t = 0; t < n && java.util.Arrays.stream(ships).anyMatch(NavalCommand::hasOrder); t++) host.tick(1);
    }

    @Test
    void moveOrderSailsTheShipsThroughTheQueuedPointsAndTheLandUnitsMarch() {
        Ship a = crewed(0, 0, 0), b = crewed(10, 0, 0);
        BaseCombatEntity walker = sea.unit(Sea.UNIT, player.getUUID(), 70, 0);
        selected.add(walker);
        // A fresh move to (0, 50) followed by a queued attack-move to (40, 40). Each ship replies
        // underway then waypoint_added, and the walker on land gets two pathing tasks.
        move(0, 50, false);
        BlockPos second = new BlockPos(40, 62, 40); // queued as an attack-move: the same naval order
        MoveAttackCommandPacket.handle(new MoveAttackCommandPacket(new BlockHitResult(Vec3.atCenterOf(second),
                Direction.UP, second, false), true, false), new PacketContext(player));
        assertEquals(List.of("underway", "underway", "waypoint_added", "waypoint_added"), messages());
        assertEquals(2, PathingTaskManagerRegistry.getInstance().getTasks(walker).size());
        double nearFirst = 99;
        for (int t = 0; t < 2000 && (NavalCommand.hasOrder(a) || NavalCommand.hasOrder(b)); t++) {
            host.tick(1);
            // Records how close ship a came to the first point's block centre, to show it was
            // reached before the second.
            nearFirst = Math.min(nearFirst, flat(a, 0.5, 50.5));
        }
        // Sixty more ticks let the ships lose way after their orders end, before speed and sail
        // are checked.
        host.tick(60);
        assertTrue(nearFirst < 6, "the first point is sailed first: " + nearFirst);
        assertTrue(flat(a, 40.5, 40.5) < 6 && flat(b, 40.5, 40.5) < 6, a + " " + b);
        assertTrue(a.speed == 0 && b.speed == 0 && a.sailState == 0);
        assertEquals(List.of("arrived", "arrived"), messages().subList(4, 6));
        assertTrue(flat(walker, 40.5, 40.5) < 3, "the land unit marched through its tasks: " + walker);
    }

    @Test
    void arrivalAsternAndAReplacingOrderDropsTheQueue() {
        Ship ship = crewed(0, 0, 0);
        move(0, -10, false); // 10 blocks astern: within the hull radius plus 8, so reached at once
        host.tick(1);
        assertFalse(NavalCommand.hasOrder(ship));
        move(0, 12, false); // 12 ahead is not
        host.tick(1);
        assertTrue(NavalCommand.hasOrder(ship));
        // A queued point followed by a fresh order. The fresh order drops the queue, so the ship
        // never goes past z 14 toward z 40.
        move(0, 40, true);
        move(-20, 10, false);
        double furthest = 0;
        for (int t = 0; t < 1500 && NavalCommand.hasOrder(ship); t++) {
            host.tick(1);
            furthest = Math.max(furthest, ship.getZ());
        }
        assertEquals(List.of("underway", "arrived", "underway", "waypoint_added", "underway", "arrived"), messages());
        assertTrue(furthest < 14 && flat(ship, -19.5, 10.5) < 6, furthest + " " + ship);
    }

    @Test
    void orderRefusedWithoutEngineerWithAnotherPlayerAtTheHelmOrUnderConvoy() {
        // Four ships are ordered at once: one with no engineer, one with a player seated at the
        // helm first, one under convoy control, and one that gets underway.
        board(sea.ship(0, 0, 0, false));
        crewed(0, 20, 0, host.join("Rival", 0, 64, 20));
        Ship convoy = crewed(0, 40, 0);
        Ship lost = crewed(20, 0, 0);
        ShipControl.control(convoy.getUUID());
        try {
            move(20, 40, false);
        } finally {
            ShipControl.release(convoy.getUUID());
        }
        assertEquals(List.of("no_engineer", "helm_taken", "on_convoy", "underway"), messages());
        // Discarding the engineer of the ship underway makes the next ticks report no_engineer and
        // drop her order.
        NavalCommand.findEngineer(lost).discard();
        host.tick(2);
        assertEquals("no_engineer", messages().get(4));
        assertFalse(NavalCommand.hasOrder(lost));
    }

    @Test
    void stallNearLandIsBeachedAndAStuckShipBacksOffThenReportsAground() {
        // Faces east and sails to the strip's edge at x 62, with a queued leg back to z -60.
        Ship shore = crewed(45, -30, -90);
        move(BlockPos.containing(62, 63, -30), false);
        move(45, -60, true); // the next leg starts afresh from the beach
        selected.clear();
        // Must cross the land strip to reach x 100, so she gets stuck against it.
        Ship stuck = crewed(45, 30, -90);
        move(100, 30, false); // sea beyond the strip of land
        selected.clear();
        // Accepted as underway, then reported aground after the first tick because she starts on
        // land.
        Ship dry = crewed(70, 0, 90); // on land: not InWater
        move(40, 0, false);
        selected.clear();
        Ship slow = crewed(0, 60, 90); // pivots so slowly that she is judged stalled just after setting sail
        slow.maxTurnRate = 0.75f;
        move(40, 60, false);
        host.tick(1);
        assertEquals(List.of("underway", "waypoint_added", "underway", "underway", "underway", "aground"), messages());
        // Each flag records whether that ship ever went astern, with negative speed; the slow ship
        // counts only in its first 200 ticks.
        boolean astern = false, shoreAstern = false, slowAstern = false;
        for (int t = 0; t < 3000 && NavalCommand.hasOrder(stuck); t++) {
            host.tick(1);
            astern |= stuck.speed < 0;
            shoreAstern |= shore.speed < 0;
            slowAstern |= slow.speed < 0 && t < 200;
        }
        // The shore ship is beached, two arrivals follow, and the stuck ship finally reports
        // aground.
        assertEquals(List.of("beached", "arrived", "arrived", "aground"), messages().subList(6, 10));
        assertTrue(astern && stuck.getX() < 57 && flat(shore, 45.5, -59.5) < 6, "backed off the shore: " + stuck);
        assertFalse(shoreAstern, "a beached ship sails her next leg without backing off");
        assertTrue(slowAstern, "furled her sails and backed off the stall");
        assertFalse(NavalCommand.hasOrder(shore) || NavalCommand.hasOrder(dry));
    }

    @Test
    void moveOrderClickedOnAShipSendsTheLandUnitsAboardWithinHullRadiusPlusTwoAndAHalf() {
        Ship ship = sea.ship(50, 0, 0, false);
        BaseCombatEntity mine = sea.unit(Sea.UNIT, player.getUUID(), 66, 3);
        BaseCombatEntity theirs = sea.unit(Sea.UNIT, Sea.THEM, 66, -3);
        selected.addAll(List.of(mine, theirs));
        // The click lands on the hull at (51, 63, 2), which turns the move into a boarding order,
        // and it applies only to the player's own unit.
        MoveCommandPacket.handle(new MoveCommandPacket(new BlockHitResult(new Vec3(51, 63, 2),
                Direction.UP, new BlockPos(51, 62, 2), false), false, false), new PacketContext(player));
        assertNull(theirs.getFollowGoal());
        // The player takes temporary control of the unit that is boarding.
        assertEquals(player.getUUID(), ArmyManager.get(host.server).getTemporaryController(mine));
        host.tick(200);
        assertSame(ship, mine.getVehicle());
        assertNull(theirs.getVehicle());
        // Yaw 0: the hull runs 8 along z, so the reach is 4 + 2.5 across, 3 up or down.
        FollowEntityGoal goal = new FollowEntityGoal(theirs, ship, false);
        // Each row is an offset across from the hull centre, an offset up or down, and 1 if in
        // range. 6.4 is inside 4 + 2.5 = 6.5 and 6.6 is not; 3 up or down is inside and 3.2 is
        // not.
        double[][] spots = {{6.4, 0, 1}, {6.6, 0, 0}, {2, 3, 1}, {2, -3, 1}, {2, 3.2, 0}, {2, -3.2, 0}};
        for (double[] s : spots) {
            theirs.setPos(50 + s[0], 63 + s[1], 0);
            assertEquals(s[2] == 1, goal.isInRidingRange(theirs, ship), java.util.Arrays.toString(s));
        }
    }

    @Test
    void attackOrderHoldsABroadsideRamsWhenUnarmedAndLeavesUnitsOnFootToHyw() {
        Ship enemyShip = sea.ship(0, 70, 90, false);
        BaseCombatEntity enemy = sea.unit(Sea.UNIT, Sea.THEM, 0, 70);
        enemy.startRiding(enemyShip, true);
        enemy.invulnerableTime = Integer.MAX_VALUE; // the gunship's broadsides must not end the order
        Ship gunship = board(sea.ship(0, 0, 0, true));
        ((BaseCombatEntity) NavalCommand.findEngineer(gunship)).setOwnerUUID(player.getUUID()); // the Admiral's own gunners
        Ship rammer = crewed(30, 0, 0);
        BaseCombatEntity foot = sea.unit(Sea.UNIT, player.getUUID(), 90, 0);
        selected.add(foot);
        // Targeting the enemy aboard her ship: the gunship replies attacking and the unarmed ship
        // replies ramming, while the soldier on foot is given the target as HYW would.
        TargetUpdatePacket.handle(new TargetUpdatePacket(enemy.getUUID(), false), new PacketContext(player));
        assertEquals(List.of("attacking", "ramming"), messages());
        assertSame(enemy, foot.getTarget());
        // The soldier aboard the gunship gets no target of its own.
        assertNull(selected.get(0).getTarget());
        boolean held = false;
        double rammed = 99;
        for (int t = 0; t < 800; t++) {
            host.tick(1);
            double d = flat(gunship, 0, 70);
            // The angle between the gunship's heading and the bearing to the enemy; close to 90
            // means the enemy lies abeam.
            float beam = Math.abs(net.minecraft.util.Mth.wrapDegrees(NavalCommand.yawTowards(-gunship.getX(), 70 - gunship.getZ()) - gunship.getYRot()));
            // Counts only while the order is still live, 10 to 26 blocks off, and within 10
            // degrees of abeam.
            held |= d <= 26 && d > 10 && Math.abs(beam - 90) < 10 && NavalCommand.hasOrder(gunship);
            rammed = Math.min(rammed, flat(rammer, 0, 70));
        }
        assertTrue(held, "held a broadside within gun range: " + gunship);
        assertTrue(rammed < 4, "rammed: " + rammed);
        // Leaves only the gunship's soldier selected, so the new move goes to her alone.
        selected.subList(1, selected.size()).clear(); // the gunship's soldier alone
        move(-40, 0, false); // a new move order ends the attack
        sail(1500, gunship);
        assertTrue(flat(gunship, -39.5, 0.5) < 6, "left the enemy for the new point: " + gunship);
        enemy.discard();
        host.tick(1);
        // Removing the enemy ends the remaining attack with target_gone, after the gunship's
        // underway and arrived replies.
        assertEquals(List.of("underway", "arrived", "target_gone"), messages().subList(2, 5));
    }

    @Test
    void engineersAndCoachesMayTakeTheHelmUnlessTheShipIsInDockyardWorkSinkingOrSunk() {
        Ship ship = crewed(0, 0, 0);
        Entity engineer = NavalCommand.findEngineer(ship);
        // The engineer holds the helm only while the ship has no dockyard work and is neither
        // sinking nor sunk; any one of these flags clears it.
        assertSame(engineer, ShipBridge.getHelmsman(ship));
        ship.dockyardWork = true;
        assertNull(ShipBridge.getHelmsman(ship));
        ship.dockyardWork = false;
        ship.sinking = true;
        assertNull(ShipBridge.getHelmsman(ship));
        ship.sinking = false;
        ship.sunken = true;
        assertNull(ShipBridge.getHelmsman(ship));
        // A soldier seated before the engineer leaves the ship with no helmsman.
        Ship manned = crewed(20, 0, 0, sea.unit(Sea.UNIT, player.getUUID(), 20, 0));
        assertNull(ShipBridge.getHelmsman(manned));
        // A wagon coach seated first is accepted as the helmsman.
        Entity coach = CaravansConvoys.WAGON_COACH.get().create(level);
        level.addFreshEntity(coach);
        Ship led = crewed(40, 0, 0, coach);
        assertSame(coach, ShipBridge.getHelmsman(led));
    }
}
