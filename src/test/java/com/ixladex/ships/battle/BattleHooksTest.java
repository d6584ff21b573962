/*
 * Spawns Hundred Years War combat units, Small Ships ships and a plain mob in a fresh server,
 * switches each battle hook by console command and checks its effect. fastPush must move entities
 * exactly as vanilla pushing does and keep entity cramming. softAllyPush shoves a pair of units
 * with one owner once a tick instead of twice. sightCacheTicks runs a unit's line-of-sight checks
 * one tick in N, farSyncMultiplier thins position updates for units far from every player and
 * freecam camera, and unitTrackingRange widens who tracks units and ships. The static spawn
 * helpers are also used by the command test.
 */
package com.ixladex.ships.battle;

import static org.junit.jupiter.api.Assertions.*;

import com.talhanation.smallships.world.entity.ship.Ship;

import java.nio.file.Path;
import java.util.*;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.*;
import net.minecraft.world.entity.*;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.ServerHost;
import ydmsama.hundred_years_war.main.entity.entities.BaseCombatEntity;
import ydmsama.hundred_years_war.main.utils.FreecamTrackingHelper;

/** Job 4: the battle hooks on HYW units, switched by /crownfallships battle. */
public class BattleHooksTest {
    /** HYW soldiers (tracked 10 chunks), Small Ships (20 chunks), a plain mob. */
    public static final EntityType<BaseCombatEntity> UNIT = new EntityType<>(BaseCombatEntity::new,
            MobCategory.CREATURE, EntityDimensions.scalable(0.6F, 1.8F), 10, 3);
    public static final EntityType<Ship> SHIP = new EntityType<>(Ship::new, MobCategory.MISC,
            EntityDimensions.scalable(3F, 1.5F), 20, 3);
    /**
     * Same size and tracking range as a unit but not a combat unit, so the sight cache must leave
     * it alone.
     */
    static final EntityType<PathfinderMob> MOB = new EntityType<>((t, l) -> new PathfinderMob(t, l) {},
            MobCategory.CREATURE, UNIT.getDimensions(), 10, 3);

    @TempDir
    Path game;
    ServerHost host;
    ServerLevel level;

    /**
     * Places the entity at height 64 with zero yaw and pitch before adding it to the level.
     */
    public static <T extends Entity> T spawn(EntityType<T> type, ServerLevel level, double x, double z) {
        T e = type.create(level);
        e.moveTo(x, 64, z, 0, 0);
        level.addFreshEntity(e);
        return e;
    }

    /**
     * A null owner leaves the unit without an owner. Units given the same UUID are treated as
     * allies in the soft-push test.
     */
    public static BaseCombatEntity unit(ServerLevel level, UUID owner, double x, double z) {
        BaseCombatEntity u = spawn(UNIT, level, x, z);
        u.setOwnerUUID(owner);
        return u;
    }

    /**
     * Each setting is sent as one battle subcommand, such as "fastPush true", before the test body
     * runs.
     */
    void start(String... settings) {
        host = ServerHost.start(game);
        level = host.server.overworld();
        for (String s : settings) host.command("crownfallships battle " + s);
    }

    @AfterEach
    void stop() {
        host.stop();
    }

    /** Units, a player, a boat and a wide ship pushed for 5 ticks; positions from x0. */
    List<Vec3> crowd(double x0) {
        List<Entity> all = new ArrayList<>();
        // Pairs of x and z offsets for seven units, packed close enough to overlap and push one
        // another.
        double[] at = {0, 0, 0.4, 0.1, 0.2, 0.5, -0.3, 0.3, 0.9, 0.9, 1.3, -0.2, -1.1, 0};
        for (int i = 0; i < at.length; i += 2) all.add(unit(level, null, x0 + at[i], at[i + 1]));
        all.add(host.join("Pusher" + x0, x0 + 0.5, 64, -0.4));
        all.add(spawn(EntityType.BOAT, level, x0 - 0.8, -0.9));
        all.add(spawn(SHIP, level, x0 + 2.5, 0.5));
        host.tick(5);
        // Positions are shifted back by x0, so a crowd built at 100 can be compared point by point
        // with one built at 0.
        return all.stream().map(e -> e.position().subtract(x0, 0, 0)).toList();
    }

    @Test
    void fastPushPushesWhomVanillaWouldAndCrammingFollowsTheRule() {
        start();
        List<Vec3> vanilla = crowd(0);
        host.command("crownfallships battle fastPush true");
        List<Vec3> fast = crowd(100);
        // Every entity, including the player, boat and ship, must end within 1e-9 of where it
        // ended under vanilla pushing.
        for (int i = 0; i < vanilla.size(); i++) assertTrue(vanilla.get(i).distanceTo(fast.get(i)) < 1e-9, "" + i);
        // Six units on one spot have five neighbours each: rule 6 spares them, rule 5 crams them.
        for (int cramming : new int[] {6, 5}) {
            host.server.getGameRules().getRule(GameRules.RULE_MAX_ENTITY_CRAMMING).set(cramming);
            List<BaseCombatEntity> stack = new ArrayList<>();
            // Each pass stacks six units on its own spot, x 260 for rule 6 and x 250 for rule 5,
            // well apart from the other pass.
            for (int i = 0; i < 6; i++) stack.add(unit(level, null, 200 + cramming * 10, 0));
            host.tick(60);
            // Full health after 60 ticks means the unit took no cramming damage.
            for (BaseCombatEntity u : stack) assertEquals(cramming == 6, u.getHealth() == 20F, "" + cramming);
        }
    }

    @Test
    void softAllyPushShovesAnAlliedPairOnceATick() {
        start("fastPush true", "softAllyPush true");
        UUID owner = UUID.randomUUID();
        BaseCombatEntity ally = unit(level, owner, 0, 0), ally2 = unit(level, owner, 0.3, 0);
        // This unit has the allies' owner but stands 50 blocks away. The unit beside it has a
        // different random owner, so this pair are foes.
        BaseCombatEntity foe = unit(level, owner, 50, 0);
        unit(level, UUID.randomUUID(), 50.3, 0);
        host.tick(1);
        // A shove moves both 0.05 apart: allies once (by the lower id), foes twice.
        assertEquals(-0.05, ally.getDeltaMovement().x, 1e-9);
        assertEquals(0.35, ally2.getX(), 1e-9);
        assertEquals(-0.10, foe.getDeltaMovement().x, 1e-9);
    }

    /** Ticks 40 times, walling the sight line whenever the cached answer says clear. */
    int sightResets(Mob observer, double x) {
        // The target stands at z 6.5 and the observer at z 0.5, so the wall block at z 3, height
        // 65, lies on the sight line between them.
        Entity target = spawn(UNIT, level, x, 6.5);
        BlockPos wall = BlockPos.containing(x, 65, 3);
        boolean seen = observer.getSensing().hasLineOfSight(target);
        int resets = 0;
        for (int i = 0; i < 40; i++) {
            // The wall is placed when the last answer was clear and removed when it was blocked,
            // so a check that runs every tick flips its answer every tick.
            level.setBlock(wall, (seen ? Blocks.STONE : Blocks.AIR).defaultBlockState(), 3);
            host.tick(1);
            // seen is updated inside the comparison, and each change of answer counts as one
            // reset.
            if (seen != (seen = observer.getSensing().hasLineOfSight(target))) resets++;
        }
        return resets;
    }

    @Test
    void sightCacheRunsAUnitsSensingOneTickInN() {
        start("sightCacheTicks 4");
        // With sightCacheTicks 4 the unit's answer can change only on 40 / 4 = 10 ticks, while the
        // plain mob, which is not cached, flips on all 40.
        assertEquals(10, sightResets(unit(level, null, 0.5, 0.5), 0.5));
        assertEquals(40, sightResets(spawn(MOB, level, 10.5, 0.5), 10.5));
    }

    @Test
    void farSyncSlowsOnlyUnitsWithNoPlayerOrCameraNear() {
        start("farSyncMultiplier 4");
        ServerPlayer player = host.join("FarSyncViewer", 0, 64, 0);
        // The camera is placed 1000 blocks east, so a unit near it counts as watched even though
        // the player stands at the origin.
        FreecamTrackingHelper.setTrackingPosition(player, new Vec3(1000, 80, 0));
        List<Integer> sent = new ArrayList<>();
        // Units at x 20 (near the player), 1010 (near the camera) and 500 (near neither).
        for (double x : new double[] {20, 1010, 500}) {
            BaseCombatEntity u = unit(level, null, x, 0);
            ServerEntity sync = level.getChunkSource().chunkMap.getTracked(u).serverEntity();
            int before = sync.updatesSent;
            for (int t = 0; t < 60; t++) {
                // Moving the unit every tick gives the tracker a change to send on each of its
                // updates.
                u.setPos(u.getX() + 0.1, 64, 0);
                host.tick(1);
            }
            // Over 60 ticks, one update every 3 ticks gives 20 and one every 12 gives 5.
            sent.add(sync.updatesSent - before);
        }
        FreecamTrackingHelper.setTrackingPosition(player, null);
        // Every 3 ticks near a player or camera, else 12.
        assertEquals(List.of(20, 20, 5), sent);
    }

    @Test
    void unitTrackingRangeRaisesUnitsAndShipsForRtsOrAllUpToViewDistance() {
        start();
        ChunkMap map = level.getChunkSource().chunkMap;
        // A view distance of 32 chunks leaves room for the 480-block range; the cap is tested in
        // the last step.
        map.viewDistance = 32;
        ServerPlayer walker = host.join("TrackWalker", 0, 64, 0), rts = host.join("TrackRts", 0, 64, 0);
        // Only this player has a freecam position, so it is the only one treated as an RTS player.
        FreecamTrackingHelper.setTrackingPosition(rts, new Vec3(100, 120, 0));
        // The unit is 200 blocks east, the ship 400 east and the vanilla boat 200 south. All are
        // beyond their own tracking ranges of 160 and 320 blocks from the players at the origin,
        // and the boat must never be raised.
        Entity unit = unit(level, null, 200, 0), ship = spawn(SHIP, level, 400, 0), boat = spawn(EntityType.BOAT, level, 0, 200);
        Object[][] steps = {{"unitTrackingRange 0", Set.of(), Set.of()}, {"unitTrackingRange 480", Set.of(rts), Set.of(rts)},
                {"unitTrackingRtsOnly false", Set.of(walker, rts), Set.of(walker, rts)},
                // At or below an entity's own range (units 160, ships 320) nothing changes.
                {"unitTrackingRange 320", Set.of(walker, rts), Set.of()}, {"unitTrackingRange 160", Set.of(), Set.of()},
                // The view distance caps it.
                {"unitTrackingRange 480", Set.of(), Set.of()}};
        for (Object[] step : steps) {
            // Dropping the view distance to 10 chunks, which is 160 blocks, caps the range below
            // the unit's 200 blocks.
            if (step == steps[5]) map.viewDistance = 10;
            host.command("crownfallships battle " + step[0]);
            host.tick(1);
            // After one tick under the new setting, compares who tracks the unit, the ship and the
            // boat.
            assertEquals(List.of(step[1], step[2], Set.of()), List.of(map.getTracked(unit).seenBy,
                    map.getTracked(ship).seenBy, map.getTracked(boat).seenBy), (String) step[0]);
        }
        FreecamTrackingHelper.setTrackingPosition(rts, null);
    }
}
