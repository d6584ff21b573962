package com.ixladex.ships.mixin.seatrade;

import net.minecraft.world.entity.vehicle.Boat;
import net.minecraft.world.item.BoatItem;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Reads the vanilla boat type carried by a boat item.
 */
@Mixin(value = BoatItem.class, remap = false)
public interface BoatItemAccessor {

    /**
     * With remap off, "type" must be the field's name in the running game.
     */
    @Accessor("type")
    Boat.Type ixladex$type();
}
