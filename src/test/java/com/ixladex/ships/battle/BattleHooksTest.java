package com.ixladex.ships.battle;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talhanation.smallships.world.entity.ship.Ship;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ChunkMap;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.ServerHost;
import ydmsama.hundred_years_war.main.entity.entities.BaseCombatEntity;
import ydmsama.hundred_years_war.main.utils.FreecamTrackingHelper;

/** Job 4: the battle hooks on HYW units in the running server, switched by /crownfallships battle. */
public class BattleHooksTest {
    /** HYW soldiers (tracked 10 chunks, synced every 3 ticks) and Small Ships (20 chunks). */
    public static final EntityType<BaseCombatEntity> UNIT = new EntityType<>(BaseCombatEntity::new,
            MobCategory.CREATURE, EntityDimensions.scalable(0.6F, 1.8F), 10, 3);
    public static final EntityType<Ship> SHIP = new EntityType<>(Ship::new, MobCategory.MISC,
            EntityDimensions.scalable(3F, 1.5F), 20, 3);
    static final EntityType<PathfinderMob> MOB = new EntityType<>((t, l) -> new PathfinderMob(t, l) {},
            MobCategory.CREATURE, EntityDimensions.scalable(0.6F, 1.8F), 10, 3);

    @TempDir
    Path game;
    ServerHost host;
    ServerLevel level;

    public static <T extends Entity> T spawn(EntityType<T> type, ServerLevel level, double x, double z) {
        T e = type.create(level);
        e.moveTo(x, 64, z, 0, 0);
        level.addFreshEntity(e);
        return e;
    }

    public static BaseCombatEntity unit(ServerLevel level, UUID owner, double x, double z) {
        BaseCombatEntity u = spawn(UNIT, level, x, z);
        u.setOwnerUUID(owner);
        return u;
    }

    void start() {
        host = ServerHost.start(game);
        level = host.server.overworld();
    }

    @AfterEach
    void stop() {
        host.stop();
    }

    /** A crowd (units of two owners, a player, a boat, a wide ship) pushed for 5 ticks; positions relative to x0. */
    List<Vec3> crowd(double x0) {
        List<Entity> all = new ArrayList<>();
        UUID a = UUID.randomUUID(), b = UUID.randomUUID();
        double[][] at = {{0, 0}, {0.4, 0.1}, {0.2, 0.5}, {-0.3, 0.3}, {0.9, 0.9}, {1.3, -0.2}, {-1.1, 0}, {5, 5}};
        for (int i = 0; i < at.length; i++) all.add(unit(level, i % 2 == 0 ? a : b, x0 + at[i][0], at[i][1]));
        all.add(host.join("Pusher" + (int) x0, x0 + 0.5, 64, -0.4));
        all.add(spawn(EntityType.BOAT, level, x0 - 0.8, -0.9));
        all.add(spawn(SHIP, level, x0 + 2.5, 0.5));
        host.tick(5);
        List<Vec3> out = new ArrayList<>();
        for (Entity e : all) out.add(e.position().subtract(x0, 0, 0));
        return out;
    }

    @Test
    void fastPushPushesTheNeighboursVanillaWouldAndCrammingFollowsTheRule() {
        start();
        List<Vec3> vanilla = crowd(0);
        host.command("crownfallships battle fastPush true");
        List<Vec3> fast = crowd(100);
        for (int i = 0; i < vanilla.size(); i++) {
            assertTrue(vanilla.get(i).distanceTo(fast.get(i)) < 1e-9, i + ": " + vanilla.get(i) + " vs " + fast.get(i));
        }
        assertTrue(vanilla.get(0).distanceTo(new Vec3(0, 64, 0)) > 0.01, "the crowd was pushed");
        // Six units on one spot have five neighbours each: rule 6 spares them, rule 5 crams them.
        GameRules.IntegerValue rule = host.server.getGameRules().getRule(GameRules.RULE_MAX_ENTITY_CRAMMING);
        for (int cramming : new int[] {6, 5}) {
            rule.set(cramming);
            List<BaseCombatEntity> stack = new ArrayList<>();
            for (int i = 0; i < 6; i++) stack.add(unit(level, null, 200 + cramming * 10, 0));
            host.tick(60);
            for (BaseCombatEntity u : stack) assertEquals(cramming == 6, u.getHealth() == 20F, "cramming " + cramming);
        }
    }

    @Test
    void softAllyPushShovesAnAlliedPairOnceATick() {
        start();
        host.command("crownfallships battle fastPush true");
        host.command("crownfallships battle softAllyPush true");
        UUID owner = UUID.randomUUID();
        BaseCombatEntity ally = unit(level, owner, 0, 0);
        BaseCombatEntity ally2 = unit(level, owner, 0.3, 0);
        BaseCombatEntity foe = unit(level, owner, 50, 0);
        unit(level, UUID.randomUUID(), 50.3, 0);
        host.tick(1);
        // Each shove moves both 0.05 apart: the allied pair once (by the lower id), foes twice.
        assertEquals(-0.05, ally.getDeltaMovement().x, 1e-9);
        assertEquals(0.35, ally2.getX(), 1e-9);
        assertEquals(-0.10, foe.getDeltaMovement().x, 1e-9);
    }

    /** Ticks 40 times, walling the line of sight whenever the observer's cached answer says clear. */
    int sightResets(Mob observer, Entity target, BlockPos wall) {
        boolean seen = observer.getSensing().hasLineOfSight(target);
        int resets = 0;
        for (int i = 0; i < 40; i++) {
            level.setBlock(wall, (seen ? Blocks.STONE : Blocks.AIR).defaultBlockState(), 3);
            host.tick(1);
            boolean now = observer.getSensing().hasLineOfSight(target);
            if (now != seen) resets++;
            seen = now;
        }
        return resets;
    }

    @Test
    void sightCacheRunsAUnitsSensingOneTickInN() {
        start();
        host.command("crownfallships battle sightCacheTicks 4");
        BaseCombatEntity unit = unit(level, null, 0.5, 0.5);
        Mob mob = spawn(MOB, level, 10.5, 0.5);
        assertEquals(10, sightResets(unit, spawn(UNIT, level, 0.5, 6.5), new BlockPos(0, 65, 3)));
        assertEquals(40, sightResets(mob, spawn(UNIT, level, 10.5, 6.5), new BlockPos(10, 65, 3)));
    }

    @Test
    void farSyncSlowsOnlyUnitsWithNoPlayerOrCameraNear() {
        start();
        ServerPlayer player = host.join("FarSyncViewer", 0, 64, 0);
        FreecamTrackingHelper.setTrackingPosition(player, new Vec3(1000, 80, 0));
        try {
            host.command("crownfallships battle farSyncMultiplier 4");
            List<BaseCombatEntity> units = List.of(unit(level, null, 20, 0), unit(level, null, 1010, 0),
                    unit(level, null, 500, 0));
            ChunkMap map = level.getChunkSource().chunkMap;
            int[] before = units.stream().mapToInt(u -> map.getTracked(u).serverEntity().updatesSent).toArray();
            for (int t = 0; t < 60; t++) {
                for (BaseCombatEntity u : units) u.setPos(u.getX() + 0.1, 64, 0);
                host.tick(1);
            }
            int[] sent = new int[3];
            for (int i = 0; i < 3; i++) sent[i] = map.getTracked(units.get(i)).serverEntity().updatesSent - before[i];
            // Every 3 ticks near the player or the camera, every 12 far from both.
            assertEquals(List.of(20, 20, 5), List.of(sent[0], sent[1], sent[2]));
        } finally {
            FreecamTrackingHelper.setTrackingPosition(player, null);
        }
    }

    @Test
    void unitTrackingRangeRaisesUnitsAndShipsForRtsOrAllPlayersUpToTheViewDistance() {
        start();
        ChunkMap map = level.getChunkSource().chunkMap;
        map.viewDistance = 32;
        ServerPlayer walker = host.join("TrackWalker", 0, 64, 0);
        ServerPlayer rts = host.join("TrackRts", 0, 64, 0);
        FreecamTrackingHelper.setTrackingPosition(rts, new Vec3(100, 120, 0));
        try {
            Entity unit = unit(level, null, 200, 0);
            Entity ship = spawn(SHIP, level, 400, 0);
            Entity boat = spawn(EntityType.BOAT, level, 0, 200);
            Object[][] steps = {
                    {"unitTrackingRange 0", Set.of(), Set.of()},
                    {"unitTrackingRange 480", Set.of(rts), Set.of(rts)},
                    {"unitTrackingRtsOnly false", Set.of(walker, rts), Set.of(walker, rts)},
                    // At or below an entity's own range (units 160, ships 320) nothing changes.
                    {"unitTrackingRange 320", Set.of(walker, rts), Set.of()},
                    {"unitTrackingRange 160", Set.of(), Set.of()},
            };
            for (Object[] step : steps) {
                host.command("crownfallships battle " + step[0]);
                host.tick(1);
                assertEquals(step[1], map.getTracked(unit).seenBy, step[0] + ": unit");
                assertEquals(step[2], map.getTracked(ship).seenBy, step[0] + ": ship");
                assertEquals(Set.of(), map.getTracked(boat).seenBy, step[0] + ": boat");
            }
            // The player's view distance still caps it.
            host.command("crownfallships battle unitTrackingRange 480");
            map.viewDistance = 10;
            host.tick(1);
            assertEquals(Set.of(), map.getTracked(unit).seenBy);
        } finally {
            FreecamTrackingHelper.setTrackingPosition(rts, null);
        }
    }
}
