package com.talhanation.smallships.world.entity.ship.abilities;

import com.talhanation.smallships.world.entity.ship.Ship;

import net.minecraft.world.entity.LivingEntity;

/** Stand-in for Small Ships' Cannonable: a ship that carries guns. */
public interface Cannonable {
    /** Whether the ship's powder store holds fine grain powder, which throws the shot faster. */
    default boolean hasFineGrainPowder(LivingEntity gunner) {
        return this instanceof Ship ship && ship.fineGrainPowder > 0;
    }
}
