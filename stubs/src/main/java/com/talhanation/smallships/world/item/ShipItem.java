package com.talhanation.smallships.world.item;

import com.talhanation.smallships.world.entity.ship.Ship;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.vehicle.Boat;
import net.minecraft.world.item.BoatItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;

/**
 * Stand-in for Small Ships' ShipItem: the item of one ship type and wood. ShipItemInvoker calls
 * its ship factory getShip(Level, double, double, double).
 */
public class ShipItem extends BoatItem {
    private final EntityType<? extends Ship> shipType;

    public ShipItem(EntityType<? extends Ship> shipType, Boat.Type type, Item.Properties properties) {
        super(false, type, properties);
        this.shipType = shipType;
    }

    /** A new ship at the spot, not yet added to the level; null if the type makes none. */
    protected Ship getShip(Level level, double x, double y, double z) {
        Ship ship = shipType.create(level);
        if (ship != null) ship.moveTo(x, y, z, 0.0F, 0.0F);
        return ship;
    }
}
