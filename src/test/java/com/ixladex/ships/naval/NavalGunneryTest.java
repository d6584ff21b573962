/*
 * Tests Small Ships gunnery in a Sea fixture. Ballistics pitch solutions are checked against real
 * cannonball flights, and a gunship's engineer must fire its ready broadside at a moving target.
 * It must hold fire while the hull swings or nothing is abeam, and spare creative, spectator,
 * friendly and own-crew targets. The test also covers the escort combat hooks and the grace period
 * that spares a ship marked as cargo. A fresh Sea is built for each test and its server stopped
 * after. An armed ship stays at 10 cannonballs when nothing is fired, so each shot shows as a
 * drop.
 */
package com.ixladex.ships.naval;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixladex.ships.naval.Sea.Unit;
import com.talhanation.smallships.api.ShipBridge;
import com.talhanation.smallships.world.entity.projectile.CannonBallEntity;
import com.talhanation.smallships.world.entity.ship.Ship;
import com.warborn.caravansconvoys.api.CaravansApi;
import com.warborn.caravansconvoys.api.CargoShips;
import com.warborn.caravansconvoys.api.EscortCombat;

import java.nio.file.Path;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 8, 10 and 11: broadsides, escort combat hooks, cargo ships spared; and the rules they rest on. */
class NavalGunneryTest {
    @TempDir
    Path dir;
    Sea sea;

    /**
     * A unit whose travel applies the given motion directly as a move, so a target set walking
     * keeps that velocity for the engineer to lead.
     */
    static final class Walker extends Unit {
        Walker(EntityType<Walker> type, Level level) {
            super(type, level);
        }

        @Override
        public void travel(Vec3 motion) {
            move(MoverType.SELF, motion); // a steady pace
        }
    }

    static final EntityType<Walker> WALKER = new EntityType<>(Walker::new, MobCategory.MISC, EntityDimensions.scalable(0.6f, 1.8f), 10, 3);

    @AfterEach
    void stop() {
        sea.host.stop();
    }

    @Test
    void ballisticsLandsTheShotItSolves() {
        sea = new Sea(dir);
        // Each shot is a horizontal distance and a height difference. The ball starts at 80.9
        // minus the difference, so a shot of -1 starts at 81.9, above the target at 80.
        double[][] shots = {{8, -1}, {30, 0.5}, {55, -4}};
        for (int i = 0; i < shots.length; i++) {
            float pitch = Ballistics.solvePitch(shots[i][0], shots[i][1], 1f);
            // The flight time from the last solve sets exactly how many ticks to run before
            // checking for the hit.
            int flight = Ballistics.lastFlightTicks();
            // Targets are spaced 10 blocks apart along z, so each ball can only meet its own.
            Unit target = sea.unit(Sea.UNIT, Sea.THEM, shots[i][0], 10 * i);
            target.setPos(shots[i][0], 80, 10 * i);
            CannonBallEntity ball = new CannonBallEntity(CannonBallEntity.TYPE, sea.level);
            ball.setPos(0, 80.9 - shots[i][1], 10 * i);
            // The speed is the cannon speed times the ball speed, and the pitch splits it into a
            // forward x part and an upward y part.
            double rad = Math.toRadians(pitch), v = ShipBridge.CANNON_SPEED * ShipBridge.BALL_SPEED;
            ball.setDeltaMovement(v * Math.cos(rad), v * Math.sin(rad), 0);
            sea.level.addFreshEntity(ball);
            sea.host.tick(flight);
            assertTrue(target.getHealth() < 20 && ball.isRemoved(), "shot " + i + " at pitch " + pitch);
        }
    }

    @Test
    void engineerFiresTheReadySideAtAnEnemyAbeam() {
        sea = new Sea(dir);
        Ship ship = sea.ship(0, 0, 0, true);
        Walker enemy = sea.unit(WALKER, Sea.THEM, -25, -4);
        enemy.setDeltaMovement(0, 0, 0.1); // walking forward along her starboard side: she must lead him
        sea.host.tick(20);
        // After 20 ticks exactly one ball is gone: the starboard side is reloading until a later
        // tick, while the port side is still ready.
        assertEquals(9, ship.cannonBalls);
        assertTrue(ship.starboardReadyAt > sea.level.getGameTime() && ship.portReadyAt <= sea.level.getGameTime());
        sea.host.tick(45);
        assertTrue(enemy.getHealth() < 20);
        // A soldier aboard a ship passing under half sail off her port beam: led by his ship's way.
        Ship raider = sea.ship(25, -4, 0, false);
        Unit crew = sea.unit(Sea.UNIT, Sea.THEM, 25, -4);
        ShipBridge.takeSeat(raider, crew, 1);
        raider.sailState = 2;
        raider.speed = 0.175f;
        // Ticks until the soldier or the raider is hurt, for at most 60 ticks.
        for (int i = 0; i < 60 && crew.getHealth() == 20 && raider.damage == 0; i++) sea.host.tick(1);
        assertTrue(ship.cannonBalls < 9 && (crew.getHealth() < 20 || raider.damage > 0));
    }

    @Test
    void gunsHoldWhileSwingingOrOffTheArcAndAnIdleShipTurnsABeamOn() {
        sea = new Sea(dir);
        Ship ship = sea.ship(0, 0, 0, true);
        Unit enemy = sea.unit(Sea.UNIT, Sea.THEM, -20, 0);
        for (int i = 0; i < 20; i++) {
            // Swinging the yaw by one degree each way every tick keeps the hull turning, and no
            // ball may be fired during those 20 ticks.
            ship.setYRot(i % 2 == 0 ? 1 : -1);
            sea.host.tick(1);
        }
        assertEquals(10, ship.cannonBalls);
        // 12 degrees forward of the starboard beam: not abeam, so she turns left to bring it on,
        // unless a convoy has her.
        ship.setYRot(0);
        // Puts the enemy 20 blocks away, 12 degrees forward of the beam: x = -20 cos 12 ≈ -19.56
        // and z = 20 sin 12 ≈ 4.16.
        enemy.setPos(-20 * Math.cos(Math.toRadians(12)), 63, 20 * Math.sin(Math.toRadians(12)));
        // While a convoy controls the ship she neither turns nor fires. Once released, she must
        // press left within 21 ticks.
        ShipControl.control(ship.getUUID());
        sea.host.tick(21);
        assertFalse(ship.leftKey || ship.rightKey);
        ShipControl.release(ship.getUUID());
        for (int i = 0; i < 21 && !ship.leftKey; i++) sea.host.tick(1);
        assertTrue(ship.leftKey && !ship.rightKey);
        assertEquals(10, ship.cannonBalls);
    }

    @Test
    void creativeSpectatorFriendAndCrewAreNeverFiredOn() {
        sea = new Sea(dir);
        Ship ship = sea.ship(0, 0, 0, true);
        // Creative and spectator players, a friendly unit at -25 and an enemy sitting in the
        // ship's own seat 3 are all in reach. None of them may draw a shot or a turn.
        ServerPlayer creative = sea.host.join("Creative", -15, 63, 0), spectator = sea.host.join("Spectator", -20, 63, 0);
        creative.setGameMode(GameType.CREATIVE);
        spectator.setGameMode(GameType.SPECTATOR);
        sea.unit(Sea.UNIT, Sea.US, -25, 0);
        assertTrue(ShipBridge.takeSeat(ship, sea.unit(Sea.UNIT, Sea.THEM, 0, 0), 3));
        sea.host.tick(21);
        assertEquals(10, ship.cannonBalls);
        assertFalse(ship.leftKey || ship.rightKey);
    }

    @Test
    void escortCombatHooksFindAttackAndClear() {
        sea = new Sea(dir);
        EscortCombat hooks = CaravansApi.escortCombat();
        Ship escort = sea.ship(0, 0, 0, true), raider = sea.ship(0, 40, 0, false);
        Unit afloat = sea.unit(Sea.UNIT, Sea.THEM, 0, 40);
        ShipBridge.takeSeat(raider, afloat, 1);
        // This ashore enemy is nearer, and the afloat search must pass over it.
        sea.unit(Sea.UNIT, Sea.THEM, 0, -12); // nearer, but ashore
        // The armed ship's first passenger is its gunner, who does the search.
        LivingEntity gunner = (LivingEntity) escort.getPassengers().get(0);
        assertSame(afloat, hooks.nearestEnemyAfloat(sea.level, escort, gunner, 64));
        hooks.attack(escort, afloat);
        assertTrue(hooks.hasOrder(escort));
        sea.host.tick(3);
        // Three ticks after the attack order, the escort has sails set.
        assertTrue(escort.sailState > 0);
        // Within gun range off her starboard beam, she holds her broadside and fires.
        Vec3 abeam = escort.toWorld(0, 20, 0);
        raider.setYRot(escort.getYRot());
        raider.teleportTo(abeam.x, 63, abeam.z);
        sea.host.tick(60);
        assertTrue(escort.cannonBalls < 10);
        hooks.clearOrders(escort.getUUID());
        assertFalse(hooks.hasOrder(escort));
    }

    @Test
    void cannonballSparesACargoShipWithinItsGraceAndHurtsAfter() {
        sea = new Sea(dir);
        // The cargo ship lies 20 blocks out on the gunship's starboard side with yaw -90, crewed
        // by an enemy.
        Ship gunship = sea.ship(0, 0, 0, true), cargo = sea.ship(-20, 0, -90, false);
        Unit crew = sea.unit(Sea.UNIT, Sea.THEM, -20, 0);
        ShipBridge.takeSeat(cargo, crew, 3); // on her bow, nearest the guns: the ball meets him first
        // Waits for the first shot, so the mark lands while that ball is in flight and it is the
        // one spared.
        for (int i = 0; i < 20 && gunship.cannonBalls == 10; i++) sea.host.tick(1);
        ShipControl.markCargo(cargo);
        long marked = sea.level.getGameTime();
        sea.host.tick(30);
        assertEquals(9, gunship.cannonBalls);
        assertTrue(crew.getHealth() == 20 && cargo.damage == 0);
        // No ball is left anywhere in the area, so the spared one was removed rather than left
        // flying.
        assertTrue(sea.level.getEntitiesOfClass(CannonBallEntity.class, new AABB(-99, 0, -99, 99, 99, 99)).isEmpty());
        assertEquals(gunship.getPassengers().get(0).getUUID(), ShipControl.lastShooter(cargo));
        // The spared shot still counts against the cargo ship, and its shooter is recorded.
        assertEquals(1, CargoShips.shotsAt(cargo.getUUID()));
        // Cargo for 40 ticks after the mark, then fair game.
        sea.host.tick((int) (marked + 40 - sea.level.getGameTime()));
        assertTrue(Convoys.isCargo(cargo));
        sea.host.tick(1);
        assertFalse(Convoys.isCargo(cargo));
        // Once the grace is over, a second ball is fired and it hurts the crew.
        sea.host.tick(120);
        assertEquals(8, gunship.cannonBalls);
        assertTrue(crew.getHealth() < 20);
    }
}
