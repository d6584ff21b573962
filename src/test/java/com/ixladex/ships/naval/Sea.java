/*
 * Builds the world for naval tests: the constructor starts a server host in the given directory
 * and gives the overworld water below y 63 and air from y 63 up, so entities placed at y 63 sit on
 * the surface. Three entity types are built once in static fields and shared by every instance,
 * and ship and unit create entities through them into this one level. Owners US and THEM are
 * random ids, fixed for the JVM's run.
 */
package com.ixladex.ships.naval;

import com.talhanation.smallships.world.entity.ship.Ship;

import java.nio.file.Path;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;

import standin.ServerHost;
import ydmsama.hundred_years_war.main.entity.entities.BaseCombatEntity;
import ydmsama.hundred_years_war.main.entity.utils.SiegeEngineer;

/** Test world: open sea below y 63, armed ships with an engineer aboard, and HYW units. */
public final class Sea {
    static final UUID US = UUID.randomUUID(), THEM = UUID.randomUUID();
    static final EntityType<Ship> SHIP = new EntityType<>(Ship::new, MobCategory.MISC, EntityDimensions.scalable(3f, 1.5f), 10, 3);
    static final EntityType<Unit> UNIT = new EntityType<>(Unit::new, MobCategory.MISC, EntityDimensions.scalable(0.6f, 1.8f), 10, 3);
    static final EntityType<Engineer> ENGINEER = new EntityType<>(Engineer::new, MobCategory.MISC, EntityDimensions.scalable(0.6f, 1.8f), 10, 3);

    final ServerHost host;
    final ServerLevel level;

    Sea(Path dir) {
        host = ServerHost.start(dir);
        level = host.server.overworld();
        level.terrain = p -> (p.getY() < 63 ? Blocks.WATER : Blocks.AIR).defaultBlockState();
    }

    /** A ship at (x, 63, z) heading yaw; armed ships carry a gun a side, 10 balls and our engineer. */
    Ship ship(double x, double z, float yaw, boolean armed) {
        Ship s = SHIP.create(level);
        s.moveTo(x, 63, z, yaw, 0);
        level.addFreshEntity(s);
        if (armed) {
            // The two guns differ only in the sign of the middle argument, 1.2 or -1.2, which puts
            // one on each side.
            s.cannons.add(new Ship.Cannon(0, 1.2, 0.8));
            s.cannons.add(new Ship.Cannon(0, -1.2, 0.8));
            s.cannonBalls = 10;
            Engineer e = ENGINEER.create(level);
            e.setOwnerUUID(US);
            // The engineer joins the level before boarding and boards with force set; it is owned
            // by US even on a ship meant for another side.
            level.addFreshEntity(e);
            e.startRiding(s, true);
        }
        return s;
    }

    <T extends BaseCombatEntity> T unit(EntityType<T> type, UUID owner, double x, double z) {
        T u = type.create(level);
        u.setOwnerUUID(owner);
        u.moveTo(x, 63, z, 0, 0);
        level.addFreshEntity(u);
        return u;
    }

    public static class Unit extends BaseCombatEntity {
        public Unit(EntityType<? extends Unit> type, Level level) {
            super(type, level);
        }
    }

    public static final class Engineer extends Unit implements SiegeEngineer {
        public Engineer(EntityType<Engineer> type, Level level) {
            super(type, level);
        }
    }
}
