package com.talhanation.smallships.world.entity.ship.abilities;

/** Stand-in for com.talhanation.smallships.world.entity.ship.abilities.Cannonable. */
public interface Cannonable {
}
