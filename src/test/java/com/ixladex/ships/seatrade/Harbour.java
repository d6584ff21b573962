/*
 * Sets up the shared world for the sea-trade tests. The constructor starts a server host in the
 * given directory, shapes the terrain into a flooded stone basin with a stone island in its
 * middle, and joins a player beside dock A whose UUID serves as the owner. Entity types are put in
 * the global entity registry under fixed ids when the class loads. Helpers spawn ships, warships
 * and units at y 63, drive a dock through startOperation, and tick until a condition holds. Others
 * read back coach phase, the player's messages and horizontal distance to a block.
 */
package com.ixladex.ships.seatrade;

import com.ixladex.ships.mixin.seatrade.WagonCoachAccessor;
import com.ixladex.ships.naval.Sea.Engineer;
import com.ixladex.ships.naval.Sea.Unit;
import com.talhanation.smallships.world.entity.ship.ContainerShip;
import com.talhanation.smallships.world.entity.ship.Ship;
import com.talhanation.smallships.world.item.ShipItem;
import com.warborn.caravansconvoys.block.CaravanDockBlockEntity;
import com.warborn.caravansconvoys.entity.WagonCoachEntity;
import com.warborn.caravansconvoys.trade.DockRegistry;

import java.nio.file.Path;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.vehicle.Boat;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;

import standin.ServerHost;
import ydmsama.hundred_years_war.main.entity.entities.BaseCombatEntity;

/** Test world: a sea (x within 40, z within 24) round an island (x within 6, z within 10), docks A west, B east. */
final class Harbour {
    /**
     * Both docks stand on the centre line z 0, three blocks past the water's edge at x 40 and -40.
     */
    static final BlockPos A = new BlockPos(-43, 63, 0), B = new BlockPos(43, 63, 0);
    static final EntityType<Ship> SHIP = type("smallships:brigg", Ship::new, 3f);
    static final EntityType<Unit> UNIT = type("hundred_years_war:unit", Unit::new, 0.6f);
    static final EntityType<Engineer> ENGINEER = type("hundred_years_war:engineer", Engineer::new, 0.6f);
    static final ShipItem COG_ITEM = new ShipItem(type("smallships:cog", ContainerShip::new, 3f), Boat.Type.OAK, new Item.Properties());

    final ServerHost host;
    final ServerLevel level;
    final ServerPlayer owner;
    final UUID us;

    Harbour(Path dir) {
        host = ServerHost.start(dir);
        level = host.server.overworld();
        level.terrain = p -> {
            // Bounds are inclusive: x 20, z 0 is sea, x 3, z 5 is island, and x 41 is outside the
            // basin.
            boolean sea = Math.abs(p.getX()) <= 40 && Math.abs(p.getZ()) <= 24 && !(Math.abs(p.getX()) <= 6 && Math.abs(p.getZ()) <= 10);
            // Air from y 63 up; sea columns hold water from y 51 to 62 over stone, and all other
            // columns are stone up to 62, so island and shore are land level with the surface.
            return (p.getY() > 62 ? Blocks.AIR : sea && p.getY() > 50 ? Blocks.WATER : Blocks.STONE).defaultBlockState();
        };
        owner = host.join("Trader", -45, 63, 0);
        us = owner.getUUID();
    }

    /**
     * Registered under the given id so that entities of the type can be loaded back from saved
     * data by that id; only the width varies, and the height is always 1.5.
     */
    static <T extends Entity> EntityType<T> type(String id, EntityType.EntityFactory<T> f, float w) {
        return Registry.register(BuiltInRegistries.ENTITY_TYPE, ResourceLocation.parse(id),
                new EntityType<>(f, MobCategory.MISC, EntityDimensions.scalable(w, 1.5f), 10, 3));
    }

    /** The dock's coach after startOperation with the stack in its wagon slot, or null. */
    WagonCoachEntity operate(CaravanDockBlockEntity dock, ItemStack slot) {
        dock.wagonSlot().setItem(0, slot);
        DockRegistry registry = DockRegistry.get(level);
        // A refused operation returns before the registry entry is read, so callers must handle
        // null.
        if (!registry.startOperation(level, dock.getBlockPos(), dock, owner)) return null;
        return (WagonCoachEntity) level.getEntity(registry.peek(dock.getBlockPos()).wagonId);
    }

    /** A cog launched at A, her coach aboard. */
    WagonCoachEntity launch() {
        return operate(new CaravanDockBlockEntity(A), new ItemStack(COG_ITEM));
    }

    Ship ship(double x, double z, float yaw) {
        Ship s = SHIP.create(level);
        s.moveTo(x, 63, z, yaw, 0);
        level.addFreshEntity(s);
        return s;
    }

    /** A ship with a gun a side, 10 balls, and an engineer of {@code crew} aboard (none if null). */
    Ship warship(double x, double z, UUID crew) {
        Ship s = ship(x, z, 0);
        s.cannons.add(new Ship.Cannon(0, 1.2, 0.8));
        s.cannons.add(new Ship.Cannon(0, -1.2, 0.8));
        s.cannonBalls = 10;
        // With null crew the ship is armed but has no engineer; otherwise the engineer is spawned
        // at the ship's spot and boards it.
        if (crew != null) unit(ENGINEER, crew, x, z).startRiding(s, true);
        return s;
    }

    <T extends BaseCombatEntity> T unit(EntityType<T> type, UUID owner, double x, double z) {
        T u = type.create(level);
        u.setOwnerUUID(owner);
        u.moveTo(x, 63, z, 0, 0);
        level.addFreshEntity(u);
        return u;
    }

    /** Ticks until done holds, at most max ticks. */
    boolean tickUntil(int max, BooleanSupplier done) {
        // done is checked before each tick, so nothing ticks if it already holds; with max 0 this
        // only reports the current value.
        for (int i = 0; i < max && !done.getAsBoolean(); i++) host.tick(1);
        return done.getAsBoolean();
    }

    static int phase(WagonCoachEntity coach) {
        return ((WagonCoachAccessor) coach).ixladex$phase();
    }

    List<String> told() {
        return owner.messages.stream().map(Component::getString).toList();
    }

    static double flat(Entity e, BlockPos p) {
        // Horizontal distance to the block's centre, with y ignored: an entity at x -30.5, z 0.5
        // is 12 from A.
        return Math.hypot(e.getX() - p.getX() - 0.5, e.getZ() - p.getZ() - 0.5);
    }
}
