/*
 * Exposes ShipItem's own getShip factory, so code outside the item can build a Ship for a level at
 * given x, y and z coordinates.
 */
package com.ixladex.ships.mixin.seatrade;

import com.talhanation.smallships.world.entity.ship.Ship;
import com.talhanation.smallships.world.item.ShipItem;

import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

/**
 * Calls the ship item's own ship factory.
 */
@Mixin(value = ShipItem.class, remap = false)
public interface ShipItemInvoker {

    @Invoker("getShip")
    Ship ixladex$getShip(Level level, double x, double y, double z);
}
